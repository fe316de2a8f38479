/*
 * Backs the 5x2 weather widget with the same flow as the 4x2 provider, but its actions carry a
 * _5x2 suffix and its toggle uses its own Config fields. Per-id drawing and deletion go through
 * Widget5x2.getInstance. CHANGE_CITY_5x2 advances the shared city or opens WelcomeActivity when
 * none is stored, and UPDATE_WEATHER_5x2 asks UpdateHandler for a weather fetch. CHANGE_STATE_5x2
 * flips the 5x2 display state, then every placed 5x2 widget is redrawn through onUpdate.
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

public class WidgetProvider5x2 extends WidgetProvider{
	
	private final static String TAG = "WidgetProvider5x2";
	@Override
	public void update(Context context, int appWidgetId) {
		Log.i(TAG, "update");
		// getInstance gives one Widget5x2 per widget id, so update acts only on this id.
		Widget5x2 widget5x2 = Widget5x2.getInstance(context, appWidgetId);
		widget5x2.update();
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		UmengCustomEvent.addWidget(context, "5x2_paper");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Sent once per callback with the "5x2_paper" tag, then each removed id has its instance
		// deleted.
		UmengCustomEvent.deleteWidget(context, "5x2_paper");
		for(int i : appWidgetIds){
			Log.v(TAG, "Widget deleted: " + i);
			Widget5x2 widget_5x2 = Widget5x2.getInstance(context, i);
			widget_5x2.delete();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive keeps the standard widget broadcasts routed to their callbacks, and the
		// custom actions are matched afterwards.
		super.onReceive(context, intent);
		Log.v(TAG, "onReceive:" + intent.getAction());
		if(intent.getAction().equals("CHANGE_CITY_5x2"))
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
				// Wraps to the first city after the last: with 2 cities and index 1, (1 + 1) % 2
				// gives 0.
				i = (i + 1) % citySize;
				Config.getConfig().setCity(Config.getConfig().dataList.get(i).cityId);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// Redraws all placed 5x2 widgets, because the selected city is shared in Config.
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider5x2.class));
				onUpdate(context,appWidgetManager,appWidgetIds);
			}
		} else if (intent.getAction().equals("UPDATE_WEATHER_5x2")) {
			
			if(!App.hasNetwork()){
				// The toast only warns of no network; updateWeather below is still called. The
				// post to the main looper builds the toast on the main thread.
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
			
		} else if (intent.getAction().equals("CHANGE_STATE_5x2")) {
			// Reads and saves the 5x2 state apart from the 4x2 one. 0 turns into 1 and any nonzero
			// value turns into 0, so the saved value is 0 or 1.
			int result = Config.getConfig().getState_5x2() != 0 ? 0 : 1;
			Config.getConfig().saveWidget5x2State(result);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider5x2.class));
			// Every 5x2 instance is redrawn so all of them pick up the new state.
			onUpdate(context,appWidgetManager,appWidgetIds);
		}
	}

}
