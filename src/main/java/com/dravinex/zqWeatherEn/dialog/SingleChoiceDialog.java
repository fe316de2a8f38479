/*
 * Shows a list of strings as radio-button rows; tapping a row selects it and closes the dialog.
 * The list view and the data come from the abstract selector base. initData attaches the adapter
 * and the click handling, then sizes the container to fit up to five rows. Callers read or preset
 * the choice through getSelectItem and setSelectItem.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravinex.zqWeatherEn.R;

import java.util.List;

public class SingleChoiceDialog extends AbstractSelectorDialog {

	private SingleChoiceAdapter<String> mSingleChoiceAdapter;

	public SingleChoiceDialog(Context context, List<String> list) {
		super(context, list);
		// The constructor without a flag leaves the rows enabled.
		initData(true);
	}

	public SingleChoiceDialog(Context context, List<String> list, boolean isEnable) {
		super(context, list);
		initData(isEnable);
	}

	protected void initData(boolean isEnable) {
		mSingleChoiceAdapter = new SingleChoiceAdapter<String>(mContext, mList,
				R.drawable.selector_radiobutton, isEnable);
		mListView.setAdapter(mSingleChoiceAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected skips the refresh but still dismisses.
				if (position != mSingleChoiceAdapter.getSelectItem()) {
					mSingleChoiceAdapter.setSelectItem(position);
					mSingleChoiceAdapter.notifyDataSetChanged();
				}
				dismiss();
			}
		});
		
		// Runs after setAdapter because setHeight measures the rows through the list's adapter.
		setHeight(mListView);
	}
	
	public int getSelectItem() {
		return mSingleChoiceAdapter.getSelectItem();
	}
	
	public void setSelectItem(int position) {
		mSingleChoiceAdapter.setSelectItem(position);
		mSingleChoiceAdapter.notifyDataSetChanged();
	}
	
	private void setHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		// Rows beyond the fifth are not measured, so the container never grows past five rows.
		int cnt = 5;
		if (adapter != null) {
			if (adapter.getCount() <= 5) {
				cnt = adapter.getCount();
			}
			for (int i = 0; i < cnt; i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			totalHeight += 10;
			LinearLayout listParent = (LinearLayout)findViewById(R.id.list_parent);
			ViewGroup.LayoutParams params = listParent.getLayoutParams();
			// Example: three 48 px rows with a 1 px divider give 144 + 10 + 2 = 156 px. An empty
			// list gives 10 minus one divider height.
			params.height = totalHeight + listView.getDividerHeight() * (cnt - 1);
			listParent.setLayoutParams(params);
		}
	}
}
