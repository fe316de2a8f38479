/*
 * Backs the 4x2 weather widget with the same per-id update and delete flow as the 4x1 provider,
 * using unsuffixed action names and one extra action. CHANGE_CITY cycles Config to the next stored
 * city, or opens WelcomeActivity when none is stored. UPDATE_WEATHER requests a new fetch from
 * UpdateHandler, and CHANGE_STATE flips a display flag held in Config. The city and state actions
 * both finish by redrawing every placed 4x2 widget through onUpdate.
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

public class WidgetProvider4x2 extends WidgetProvider{
	private static final String TAG = "WidgetProvider4x2";
	
	@Override
	public void update(Context context, int appWidgetId) {
		Log.i(TAG, "update");
		// Each widget id has its own Widget4x2 from getInstance, so one id's redraw leaves the
		// others alone.
		Widget4x2 widget4x2 = Widget4x2.getInstance(context, appWidgetId);
		widget4x2.update();
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		UmengCustomEvent.addWidget(context, "4x2_paper");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Sent once per callback with the "4x2_paper" tag, however many ids are removed.
		UmengCustomEvent.deleteWidget(context, "4x2_paper");
		for(int i : appWidgetIds){
			Log.v(TAG, "Widget deleted: " + i);
			Widget4x2 widget_4x2 = Widget4x2.getInstance(context, i);
			widget_4x2.delete();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super first keeps the framework's standard widget broadcasts working before the
		// custom actions are checked.
		super.onReceive(context, intent);
		Log.v(TAG, "onReceive:" + intent.getAction());
		if(intent.getAction().equals("CHANGE_CITY"))
		{
			int citySize = Config.getConfig().dataList.size();
			if (citySize <= 0) {
				// No city configured yet: open the app to add one
				Intent i = new Intent(context, WelcomeActivity.class);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.putExtra("enterAddWidget", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(i);
			} else {
				int i = Config.getConfig().getCurCityIndex();
				// Cycles through the list: with 4 cities and index 3, (3 + 1) % 4 is 0. An index
				// of -1 would also give 0.
				i = (i + 1) % citySize;
				Config.getConfig().setCity(Config.getConfig().dataList.get(i).cityId);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// All placed 4x2 widgets are redrawn, since the chosen city is shared state in
				// Config.
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2.class));
				onUpdate(context,appWidgetManager,appWidgetIds);
			}
		} else if (intent.getAction().equals("UPDATE_WEATHER")) {
			if(!App.hasNetwork()){
				// Warns only; the update request below still goes out. The toast is posted to the
				// main looper so it is built on the main thread.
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
			
		} else if (intent.getAction().equals("CHANGE_STATE")) {
			// Toggles the flag: 0 becomes 1, and any nonzero value, for example 2, becomes 0, so
			// the saved value is always 0 or 1.
			int result = Config.getConfig().getState() != 0 ? 0 : 1;
			Config.getConfig().saveWidgetState(result);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Every 4x2 instance is redrawn so all of them show the new state.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider4x2.class));
			onUpdate(context,appWidgetManager,appWidgetIds);
		}
	}

}
