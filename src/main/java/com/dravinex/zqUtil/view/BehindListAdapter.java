/*
 * Binds the list of weather cities to rows. Each row shows the city name, truncated if long, a
 * locate icon for the auto-located entry, and, when data exists, the current temperature in the
 * configured unit with a weather icon. Rows are recycled through convertView, with views cached in
 * a ViewHolder in the tag. notifyDataSetChanged(list) swaps the backing list before refreshing.
 * ICONS maps a weather type index to a blue drawable.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;

import java.util.List;

public class BehindListAdapter extends BaseAdapter {

	private List<WeatherData> mList;
	private Context mContext;
	
	private LayoutInflater inflater;
	
	public BehindListAdapter(Context context, List<WeatherData> mlist) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mList = mlist;
	}
	
	/**
	 * Keeps the given list reference as the new backing list, then tells observers to rebind.
	 */
	public void notifyDataSetChanged(List<WeatherData> mlist) {
		mList = mlist;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and looks up child views only when there is no recycled row. Otherwise the
		// holder comes back from the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.behind_list_item, parent, false);
			holder = new ViewHolder();
			holder.cityText = (TextView) convertView.findViewById(R.id.item_city);
			holder.locatIcon = (ImageView) convertView.findViewById(R.id.item_locat_icon);
			holder.tText = (FontText)convertView.findViewById(R.id.item_T);
			holder.weatherIcon = (ImageView)convertView.findViewById(R.id.item_weather);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WeatherData data = mList.get(position);
		// For the auto-locate entry, a null relCity means there is no location yet. The text then
		// shows "locating" or "locate failed", depending on UpdateHandler.
		if(data.isAutoLocate()){
			if(data.relCity != null){
				String checkCity = data.relCity;
				// Names longer than 15 characters are cut to their first 15 characters plus "...",
				// so a 20-character name is shown as 18 characters.
				if(checkCity.length() > 15){
					checkCity = checkCity.substring(0, 15) + "...";
				}
				holder.locatIcon.setVisibility(View.VISIBLE);
				holder.cityText.setText(checkCity);
			}else{
				holder.locatIcon.setVisibility(View.INVISIBLE);
				if(UpdateHandler.getSelf().isLocating()){
					holder.cityText.setText(R.string.main_city_locating);
				}else{
					holder.cityText.setText(R.string.main_city_locate_failed);
				}
			}
		}else{
			// Entries that are not auto-located are dereferenced directly, so their relCity must
			// be non-null.
			String checkCity = mList.get(position).relCity;
			if(checkCity.length() > 15){
				checkCity = checkCity.substring(0, 15) + "...";
			}
			holder.cityText.setText(checkCity);
			holder.locatIcon.setVisibility(View.INVISIBLE);
		}
		// A temperature of 9999 counts as "no reading". Visibility is set in both branches so a
		// recycled row never keeps the previous city's temperature or icon.
		if(data.hasData && data.getCurrentTemperature() != 9999){
			holder.tText.setVisibility(View.VISIBLE);
			holder.weatherIcon.setVisibility(View.VISIBLE);
			holder.tText.setText(Config.getConfig().changeTemp(data.getCurrentTemperature()) + mContext.getString(R.string.degree_unit));
			// Indexes ICONS directly with the value of getWeatherType(0).
			holder.weatherIcon.setImageResource(ICONS[data.getWeatherType(0)]);
		}else{
			holder.tText.setVisibility(View.INVISIBLE);
			holder.weatherIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

    // blue weather icons, indexed by weather type
    static final int[] ICONS = {
            R.drawable.icon_sunny_blue,
            R.drawable.icon_sunny_night_blue,
            R.drawable.icon_cloudy_day_blue,
            R.drawable.icon_cloudy_night_blue,
            R.drawable.icon_rainy_light_blue,
            R.drawable.icon_rainy_middle_blue,
            R.drawable.icon_rainy_heavy_blue,
            R.drawable.icon_rainy_snow_blue,
            R.drawable.icon_rainy_thunder_blue,
            R.drawable.icon_snow_light_blue,
            R.drawable.icon_snow_heavy_blue,
            R.drawable.icon_fog_blue,
            R.drawable.icon_sand_storm_blue,
            R.drawable.icon_overcast_blue
    };

    /**
     * Codes at or past the table's end fall back to the first icon. For example, 14 returns
     * ICONS[0].
     */
    public static final int getWeatherIcon(int weatherCode) {
        if (weatherCode < ICONS.length) {
            return ICONS[weatherCode];
        }
        return ICONS[0];
    }
 	
	private static class ViewHolder {
		private TextView cityText;
		private ImageView locatIcon;
		private FontText tText;
		private ImageView weatherIcon;
	}
	
	
}
