/*
 * Receives the 2x1 widget's platform callbacks and its two click broadcasts. Updates and deletions
 * go through the Widget2x1 cache. CHANGE_CITY_2x1 moves the selected city to the next saved one
 * and redraws every 2x1 widget, or opens the app when no city is saved. UPDATE_WEATHER_2x1 marks
 * the update state and asks UpdateHandler to fetch the weather.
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
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.activity.WelcomeActivity;

public class WidgetProvider2x1 extends WidgetProvider {

    private static final String TAG = "WidgetProvider2x1";

    @Override
    public void update(Context context, int widgetId) {
        Log.i(TAG, "update");

        // Reuses the cached object for this id, or creates and caches one.
        Widget2x1 widget2x1 = Widget2x1.getInstance(context, widgetId);
        widget2x1.update();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Reports the add event to the custom-event tracker with the size label.
        UmengCustomEvent.addWidget(context, "2x1");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        UmengCustomEvent.deleteWidget(context, "2x1");
        // getInstance may create a Widget2x1 here only so that delete() can drop the id from the
        // cache.
        for (int id : appWidgetIds) {
            Log.v(TAG, "Widget deleted: " + id);
            Widget2x1 widget2x1 = Widget2x1.getInstance(context, id);
            widget2x1.delete();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base runs first, so its own actions and the platform callbacks are handled before
        // the 2x1 actions.
        super.onReceive(context, intent);
        Log.v(TAG, "onReceive:" + intent.getAction());
        if (intent.getAction().equals("CHANGE_CITY_2x1")) {
            int size = Config.getConfig().dataList.size();
            // With no saved cities there is nothing to cycle through, so the app opens instead.
            if (size != 0) {
                int index = Config.getConfig().getCurCityIndex();

                // The index wraps around. With three cities, index 2 becomes 0.
                index = (index + 1) % size;

                WeatherData cityWeatherData = Config.getConfig().dataList.get(index);
                // The new city is saved before the redraw, because each Widget2x1.update() reads
                // its data from Config.
                Config.getConfig().setCity(cityWeatherData.cityId);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider2x1.class));
                this.onUpdate(context, appWidgetManager, appWidgetIds);
            } else {
                Intent intentToMainActivity = new Intent(context, WelcomeActivity.class);
                intentToMainActivity.addCategory(Intent.CATEGORY_LAUNCHER);
                intentToMainActivity.putExtra("enterAddWidget", true);
                intentToMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intentToMainActivity);
            }
        } else if(intent.getAction().equals("UPDATE_WEATHER_2x1")) {
            // Without a network, a toast is posted to the main looper, but the update below still
            // runs.
            if(!App.hasNetwork()){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), App.getContext().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // State 1 makes setUpdate hide the update button and show the progress bar, or the
            // weather icon when no update is running.
            Config.getConfig().saveWidget2x1UpdateState(1);
            UpdateHandler.getSelf().updateWeather();
        }
    }
}
