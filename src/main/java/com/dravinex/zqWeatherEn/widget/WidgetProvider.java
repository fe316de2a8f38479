/*
 * Base AppWidgetProvider shared by the size-specific providers. onUpdate hands each id to the
 * subclass update. onReceive opens WelcomeActivity for two custom actions before passing every
 * intent to the platform dispatcher, so the standard widget broadcasts still reach onUpdate,
 * onDeleted and the rest.
 */
package com.dravinex.zqWeatherEn.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.activity.WelcomeActivity;

public abstract class WidgetProvider extends AppWidgetProvider {

    private static final String TAG = "WidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The platform can pass several ids at once, one for each placed copy of this provider's
        // widget.
        for(int id : appWidgetIds) {
            Log.v(TAG, "onUpdate WidgetId: " + id);
            update(context, id);
        }
    }

    @Override
    public void onDisabled(Context context) {
        Log.v(TAG, "onDisabled.");
    }

    @Override
    public void onEnabled(Context context) {
        Log.v(TAG, "onEnabled.");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive: " + intent.getAction());
        // Both actions open the same launcher entry with enterAddWidget set.
        if (intent.getAction().equals("START_WELCOMEACTIVITY") || intent.getAction().equals("STYLE_START_MAINACTIVITY")){
            Intent changeintent = new Intent(context, WelcomeActivity.class);
            changeintent.addCategory(Intent.CATEGORY_LAUNCHER);
            changeintent.setAction(Intent.ACTION_MAIN);
            changeintent.putExtra("enterAddWidget", true);
            changeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(changeintent);
        }
        // This runs for every action, so the standard widget broadcasts are still routed to the
        // callbacks.
        super.onReceive(context, intent);
    }

    /**
     * Subclasses map the id to their cached Widget and refresh it.
     */
    public abstract void update(Context context, int widgetId);
}
