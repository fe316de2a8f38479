/*
 * Supplies city rows for a picker. Unless auto-locate data is enabled in Config, the list starts
 * with an auto-locate entry whose key is "1". Selection is tracked as integer city keys in
 * selectedItem, and selected rows use the selected colour state list. The visibility flag switches
 * row text between left-aligned and centred. Each getView call inflates a fresh row.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.model.City;

import java.util.ArrayList;
import java.util.List;

public class CityPickAdapter extends BaseAdapter {
	private List<City> citys = null;
	private Context context;
	private int[] selectedItem = null;
	private ColorStateList normal, selected;
	private Config config;
	private boolean isVisible = false;

	public CityPickAdapter(Context ctx) {
		citys = new ArrayList<City>();
		context = ctx;
		config = Config.getConfig();
		normal = context.getResources().getColorStateList(
				R.color.selector_behind_list_item_city_bg);
		selected = context.getResources().getColorStateList(
				R.color.selector_behind_list_item_city_selected_bg);
	}

	/**
	 * The array is stored as given. Its values are compared against city keys, not against list
	 * positions.
	 */
	public final void setSelectedItem(int[] arrayList) {
		selectedItem = arrayList;
	}

	public final void setItemVisible(boolean _visible) {
		isVisible = _visible;
	}

	public boolean isItemVisible() {
		return isVisible;
	}

	public void removeAll() {
		citys.clear();
	}

	/**
	 * Always clears first. A null or empty array leaves only the optional auto-locate entry.
	 */
	public void setData(City[] location) {
		removeAll();
		if (!config.getAutoLocateData()) {
			// Key "1" marks the auto-locate entry, and getView shows only its name.
			citys.add(new City(String.valueOf(1),context.getString(R.string.auto_locate)));
		}
		if (location != null) {
			if(location.length>0){
				for (int i = 0; i < location.length; i++) {
					citys.add(location[i]);
				}
			}
		}
	}

	/**
	 * A linear scan. A null or empty selection means nothing is selected.
	 */
	public boolean isSelectedItem(int _index) {
		if (selectedItem != null && selectedItem.length > 0) {
			for (int i : selectedItem) {
				if (i == _index) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Ignores convertView and inflates a new row on every call.
		View rl = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.city_item, null);
		LinearLayout cl = (LinearLayout) rl.findViewById(R.id.city_layout);
		TextView view = (TextView) rl.findViewById(R.id.city_item_city);
		TextView view_id = (TextView) rl.findViewById(R.id.city_id);
		
		City city = (City) getItem(position);
		if(city != null){
			Log.i("search", "key:--"+city.getKey()+"%%%name:---"+city.getName());
			view_id.setText(city.getKey());
			if(city.getKey().equals("1")){
				view.setText(city.getName());
			}else{
				// setText--- name-prov-country
				view.setText(String.format("%1$s-%2$s-%3$s",city.getName(),city.getProv(),city.getCountry()));
			}
			view.setVisibility(View.VISIBLE);
		}
		ColorStateList csl;
		// The key is read back from view_id and parsed with Integer.valueOf, so keys must be
		// decimal integer text.
		if (selectedItem != null && isSelectedItem(Integer.valueOf(view_id.getText().toString()))) {
			csl = selected;
		} else {
			csl = normal;
		}
		view.setTextColor(csl);
		// The visible flag set by CityPickGridView.setAdapter left-aligns rows. Otherwise they are
		// centred.
		if (isItemVisible()) {
			cl.setGravity(Gravity.LEFT);
		} else {
			cl.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		return rl;
	}
}
