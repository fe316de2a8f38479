/*
 * Builds the 2x1 widget. It fills the layout with a background, a shortened city name, update
 * controls and a short description, and draws the maximum temperature from digit drawables. Taps
 * are wired to open WelcomeActivity from the board, and to send CHANGE_CITY_2x1 and
 * UPDATE_WEATHER_2x1 broadcasts, which WidgetProvider2x1 handles. Instances are shared per widget
 * id through the base class cache.
 */
package com.dravinex.zqWeatherEn.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.activity.WelcomeActivity;

public class Widget2x1 extends Widget {

    private static final String TAG = "Widget2x1";

    public Widget2x1(Context context, int id) {
        super(context, id);
        // The super constructor has already cached this object before layoutId is set here.
        layoutId = getLayoutId("widget_2x1");
    }

    /**
     * The lookup runs under a lock on the shared cache. If the cache holds a widget of another
     * size for this id, that entry is removed and a Widget2x1 replaces it, so the cast below
     * cannot fail.
     */
    public static Widget2x1 getInstance(Context context, int id) {
        synchronized (Widget.widgets) {
            Widget widget = Widget.widgets.get(id);
            if (widget == null) {
                widget = new Widget2x1(context, id);
            } else if (!(widget instanceof Widget2x1)) {
                Log.e(TAG, "getInstance ClassCastException");
                widget.delete();
                widget = new Widget2x1(context, id);
            }
            return (Widget2x1) widget;
        }
    }

    @Override
    public RemoteViews getRemoteViews() {
        // super returns null when layoutId is 0, and then nothing is filled.
        RemoteViews remoteViews = super.getRemoteViews();
        if (remoteViews != null) {
            populateData(remoteViews);
        }
        return remoteViews;
    }

    private void populateData(RemoteViews remoteViews) {
        Log.v(TAG, "populateData");

        // Each setter only queues actions on the RemoteViews. Nothing reaches the screen until
        // update(RemoteViews) pushes them.
        setBackground(remoteViews);
        setCity(remoteViews);
        setUpdate(remoteViews);
        setWeatherInfo(remoteViews);

        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("enterAddWidget", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching pending intent and refreshes
        // its extras.
        PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(getId("widget_board"), launchIntent);


        // A city tap moves to the next saved city, as handled in WidgetProvider2x1.onReceive.
        Intent modIntent = new Intent("CHANGE_CITY_2x1");
        PendingIntent modPintent = PendingIntent.getBroadcast(context, 0, modIntent, 0);
        remoteViews.setOnClickPendingIntent(getId("widget_city"), modPintent);


        // This broadcast sets the update state to 1 and starts a weather refresh in the provider.
        Intent updateIntent = new Intent("UPDATE_WEATHER_2x1");
        PendingIntent updatePintent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
        remoteViews.setOnClickPendingIntent(getId("widget_update_icon"), updatePintent);
    }

    @Override
    protected void setCity(RemoteViews remoteViews) {

        if (data != null) {
            remoteViews.setViewVisibility(getId("widget_city"), View.VISIBLE);
            if (data.relCity != null) {
                // Long names are cut to four characters. "Shanghai" shows as "Shan...", while the
                // fallback city name is shown uncut.
                setText(remoteViews, getId("widget_city"), data.relCity.length() > 4 ? data.relCity.substring(0,4) + "..." : data.relCity);
            } else {
                setText(remoteViews, getId("widget_city"), data.city);
            }
        } else {
            remoteViews.setViewVisibility(getId("widget_city"), View.INVISIBLE);
            setText(remoteViews, getId("widget_city"), "");
        }
    }

    /**
     * The temperature is drawn as images named with a prefix plus a digit, and style 0 uses the
     * black set. For -12, the minus is shown, the tens digit uses "widget_t_1" and the units digit
     * uses "widget_t_2". For 5, the tens digit is hidden.
     */
    private void setWeatherInfo(RemoteViews remoteViews) {
        if (data != null && data.hasData) {
            remoteViews.setViewVisibility(getId("current_temp"), View.VISIBLE);
            remoteViews.setViewVisibility(getId("widget_weather_text"), View.VISIBLE);
            setText(remoteViews, getId("widget_weather_text"), data.getShortDescription());
            setImageBitmap(remoteViews, getId("widget_weather_icon"), "widget_w_" + data.getType());

            String widgetPrefix = "widget_t_";
            if(Config.getConfig().getStyle() == 0) {
                widgetPrefix = "widget_t_black_";
            }
            // getMaxTemperature() must return an integer string for Integer.valueOf to parse.
            int temp  = Integer.valueOf(data.getMaxTemperature());
            if (temp < 0) {
                remoteViews.setViewVisibility(getId("widget_t_minus"), View.VISIBLE);
                temp = -temp;
            } else {
                remoteViews.setViewVisibility(getId("widget_t_minus"), View.GONE);
            }
            // The tens digit is hidden for magnitudes 0–9. The minus drawable is set on every
            // pass, and its visibility alone decides whether it shows.
            if (temp / 10 == 0) {
                remoteViews.setViewVisibility(getId("widget_t_tens"), View.GONE);
            } else {
                remoteViews.setViewVisibility(getId("widget_t_tens"), View.VISIBLE);
                setImageBitmap(remoteViews, getId("widget_t_tens"), widgetPrefix + temp / 10);
            }

            setImageBitmap(remoteViews, getId("widget_t_minus"), widgetPrefix + "minus");
            setImageBitmap(remoteViews, getId("widget_t_unit"), widgetPrefix + temp % 10);
            setImageBitmap(remoteViews, getId("widget_t_degree"), widgetPrefix + "degree");
        } else {
            // Without data the whole temperature group is hidden but keeps its space, the text is
            // removed, and the "na" icon is shown.
            remoteViews.setViewVisibility(getId("current_temp"), View.INVISIBLE);
            remoteViews.setViewVisibility(getId("widget_weather_text"), View.GONE);
            setImageBitmap(remoteViews, getId("widget_weather_icon"), "widget_w_na");
        }
    }
}
