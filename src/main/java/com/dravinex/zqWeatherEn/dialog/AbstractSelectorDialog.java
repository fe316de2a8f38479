/*
 * Base for list-picking dialogs that builds its content in code as a white vertical `LinearLayout`
 * holding a single ListView. Subclasses keep the options in `mList` and attach an adapter to
 * `mListView`.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravinex.zqWeatherEn.R;

import java.util.List;

/**
 * 选择对话框的基类：内容为id为list_parent的LinearLayout，其中只有一个ListView，
 * 子类给mListView设置适配器。
 */
public abstract class AbstractSelectorDialog extends Dialog {

	protected Context mContext;
	protected List<String> mList;
	protected ListView mListView;

	public AbstractSelectorDialog(Context context, List<String> list) {
		super(context, R.style.Theme_dialog);
		mContext = context;
		mList = list;
		// Must come before `setContentView`; Android rejects window feature requests after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout listParent = new LinearLayout(context);
		// The `list_parent` id lets subclasses or callers find the container with `findViewById`.
		listParent.setId(R.id.list_parent);
		listParent.setOrientation(LinearLayout.VERTICAL);
		listParent.setBackgroundColor(Color.WHITE);
		mListView = new ListView(context);
		listParent.addView(mListView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The window takes the full width but wraps its height, so short lists give a short
		// dialog.
		setContentView(listParent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}
}
