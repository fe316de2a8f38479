/*
 * Builds the 4x1 widget in the same way as the 2x1. It also adds the weekday, date and lunar date,
 * colors the city underline, and shows the current temperature instead of the maximum. The minimum
 * width of the weather text is sized to the temperature's digit count and sign, so the text lines
 * up beside the digit images. Tap targets broadcast the CHANGE_CITY_4x1 and UPDATE_WEATHER_4x1
 * actions, or open WelcomeActivity from the board.
 */
package com.dravinex.zqWeatherEn.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.activity.WelcomeActivity;

public class Widget4x1 extends Widget {

    private static final String TAG = "Widget4x1";

    public Widget4x1(Context context, int id) {
        super(context, id);
        // Resolved by name, so a missing "widget_4x1" layout leaves layoutId at 0 and
        // getRemoteViews() returns null.
        layoutId = getLayoutId("widget_4x1");
    }

    @Override
    public RemoteViews getRemoteViews() {
        // A null result means the layout did not resolve, and then nothing is filled.
        RemoteViews remoteViews = super.getRemoteViews();
        if (remoteViews != null) {
            populateData(remoteViews);
        }
        return remoteViews;
    }

    /**
     * Same rule as the 2x1: a cached widget of another size for this id is deleted and replaced
     * under the cache lock.
     */
    public static Widget4x1 getInstance(Context context, int id) {
        synchronized (Widget.widgets) {
            Widget widget = Widget.widgets.get(id);
            if (widget == null) {
                widget = new Widget4x1(context, id);
            } else if (!(widget instanceof Widget4x1)) {
                Log.e(TAG, "getInstance ClassCastException");
                widget.delete();
                widget = new Widget4x1(context, id);
            }
            return (Widget4x1) widget;
        }
    }

    private void populateData(RemoteViews remoteViews) {
        Log.v(TAG, "populateData");

        // setUpdate runs before setWeatherInfo, so the update state first decides icon visibility
        // and the weather image is set afterwards.
        setBackground(remoteViews);
        setCity(remoteViews);
        setWeek(remoteViews);
        setDate(remoteViews);
        setLunar(remoteViews);
        setUpdate(remoteViews);
        setWeatherInfo(remoteViews);

        // The underline follows the text color: black on the light style 0, white on the others.
        if (Config.getConfig().getStyle() == 0) {
            remoteViews.setInt(getId("widget_city_underline"), "setBackgroundColor", Color.BLACK);
        } else {
            remoteViews.setInt(getId("widget_city_underline"), "setBackgroundColor", Color.WHITE);
        }

        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("enterAddWidget", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of the matching pending
        // intent.
        PendingIntent launchIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(getId("widget_board"), launchIntent);


        // These action names end in "4x1", so the city and update taps from this widget carry
        // their own action strings.
        Intent modIntent = new Intent("CHANGE_CITY_4x1");
        PendingIntent modPintent = PendingIntent.getBroadcast(context, 0, modIntent, 0);
        remoteViews.setOnClickPendingIntent(getId("widget_city"), modPintent);


        Intent updateIntent = new Intent("UPDATE_WEATHER_4x1");
        PendingIntent updatePintent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
        remoteViews.setOnClickPendingIntent(getId("widget_update_icon"), updatePintent);
    }

    @Override
    protected void setCity(RemoteViews remoteViews) {

        if (data != null) {
            remoteViews.setViewVisibility(getId("widget_city"), View.VISIBLE);
            if (data.relCity != null) {
                // The limit is ten characters. "San Francisco" (13 characters) shows as "San
                // Franci...".
                setText(remoteViews, getId("widget_city"), data.relCity.length() > 10 ? data.relCity.substring(0,10) + "..." : data.relCity);
            } else {
                setText(remoteViews, getId("widget_city"), data.city);
            }
        } else {
            remoteViews.setViewVisibility(getId("widget_city"), View.INVISIBLE);
            setText(remoteViews, getId("widget_city"), "");
        }
    }

    private void setWeatherInfo(RemoteViews remoteViews) {
        if (data != null && data.hasData) {
            remoteViews.setViewVisibility(getId("current_temp"), View.VISIBLE);
            remoteViews.setViewVisibility(getId("widget_weather_text"), View.VISIBLE);
            setText(remoteViews, getId("widget_weather_text"), data.getShortDescription());
            setImageBitmap(remoteViews, getId("widget_weather_icon"), "widget_w_" + data.getType());

            // getCurrentTemperature() must return an integer string for Integer.valueOf to parse.
            int temp  = Integer.valueOf(data.getCurrentTemperature());
            int tempMinusWidth = 8;
            // The widths are in dp: 8 as a base, plus 15 for a minus sign, plus 20 for one digit
            // or 40 for two. At -7 with density 2 this gives (8+15+20)*2 = 86 px.
            int tempUnitWidth = Math.abs(temp) < 10 ? 20 : 40;
            if (temp < 0) {
                tempMinusWidth += 15;
            }
            remoteViews.setInt(getId("widget_weather_text"), "setMinWidth", (int)((tempMinusWidth + tempUnitWidth) * App.getDM().density));

            String widgetPrefix = "widget_t_";
            if(Config.getConfig().getStyle() == 0) {
                widgetPrefix = "widget_t_black_";
            }
            // The sign is shown separately, and the magnitude is then split into a tens and a
            // units digit image. At 23, the tens digit uses prefix+"2" and the units digit uses
            // prefix+"3".
            if (temp < 0) {
                remoteViews.setViewVisibility(getId("current_temp_minus"), View.VISIBLE);
                temp = -temp;
            } else {
                remoteViews.setViewVisibility(getId("current_temp_minus"), View.GONE);
            }
            if (temp / 10 == 0) {
                remoteViews.setViewVisibility(getId("current_temp_tens"), View.GONE);
            } else {
                remoteViews.setViewVisibility(getId("current_temp_tens"), View.VISIBLE);
                setImageBitmap(remoteViews, getId("current_temp_tens"), widgetPrefix + temp / 10);
            }

            setImageBitmap(remoteViews, getId("current_temp_minus"), widgetPrefix + "minus");
            setImageBitmap(remoteViews, getId("current_temp_unit"), widgetPrefix + temp % 10);
            setImageBitmap(remoteViews, getId("current_temp_degree"), widgetPrefix + "degree");
        } else {
            // Without data, the digit group is hidden but keeps its space, the text is removed,
            // and the "na" icon is shown.
            remoteViews.setViewVisibility(getId("current_temp"), View.INVISIBLE);
            remoteViews.setViewVisibility(getId("widget_weather_text"), View.GONE);
            setImageBitmap(remoteViews, getId("widget_weather_icon"), "widget_w_na");
        }
    }
}
