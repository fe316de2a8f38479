/*
 * Backs the 4x1 home-screen weather widget. Drawing and teardown for each widget id go through the
 * Widget4x1 instance fetched for that id, while onReceive handles two custom broadcasts.
 * CHANGE_CITY_4x1 steps the shared Config to the next stored city and redraws every placed 4x1
 * widget, or opens WelcomeActivity when no city is stored. UPDATE_WEATHER_4x1 asks UpdateHandler
 * for a fresh weather fetch.
 */
package com.dravinex.zqWeatherEn.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.activity.WelcomeActivity;

public class WidgetProvider4x1 extends WidgetProvider{
	private static final String TAG = "WidgetProvider4x1";
	
	@Override
	public void update(Context context, int appWidgetId) {
		Log.i(TAG, "update");
		// Each widget id maps to its own Widget4x1 through getInstance, so a redraw touches only
		// that id's instance.
		Widget4x1 widget4x1 = Widget4x1.getInstance(context, appWidgetId);
		widget4x1.update();
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		UmengCustomEvent.addWidget(context, "4x1");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// The event is sent once per callback with the "4x1" tag, however many ids are removed,
		// and then each id has its own instance deleted.
		UmengCustomEvent.deleteWidget(context, "4x1");
		for(int i : appWidgetIds){
			Log.v(TAG, "Widget deleted: " + i);
			Widget4x1 widget_4x1 = Widget4x1.getInstance(context, i);
			widget_4x1.delete();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive runs first so the standard widget broadcasts still reach onUpdate,
		// onDeleted and onEnabled; only the custom actions are handled below.
		super.onReceive(context, intent);
		Log.v(TAG, "onReceive:" + intent.getAction());
		if(intent.getAction().equals("CHANGE_CITY_4x1"))
		{
			int citySize = Config.getConfig().dataList.size();
			if (citySize == 0) {
				// No city configured yet: open the app to add one
				Intent i = new Intent(context, WelcomeActivity.class);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.putExtra("enterAddWidget", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(i);
			} else {
				int i = Config.getConfig().getCurCityIndex();
				// Wraps around the stored list: with 3 cities and current index 2, (2 + 1) % 3
				// gives 0, the first city.
				i = (i + 1) % citySize;
				Config.getConfig().setCity(Config.getConfig().dataList.get(i).cityId);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// Fetches every placed 4x1 widget, because the city is held in the shared Config
				// and all instances must show the change.
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x1.class));
				onUpdate(context,appWidgetManager,appWidgetIds);
			}
		} else if (intent.getAction().equals("UPDATE_WEATHER_4x1")) {
			if(!App.hasNetwork()){
				// This only warns, and the refresh request below is still sent. Posting to the
				// main looper builds the toast on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(App.getContext(), App.getContext().getString(R.string.no_network), 
								Toast.LENGTH_SHORT).show();
					}
				});
			} 
		    Config.getConfig().saveWidget2x1UpdateState(1);
			UpdateHandler.getSelf().updateWeather();
		}
	}

}
