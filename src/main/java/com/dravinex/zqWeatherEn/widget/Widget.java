/*
 * Keeps one Widget object per home-screen widget id in a static SparseArray and turns it into
 * RemoteViews pushed through AppWidgetManager. Each constructor registers the object, and each
 * size subclass sets layoutId and overrides getRemoteViews to fill the layout. update() first
 * reloads WeatherData from Config and then builds and pushes the views, so the fill code sees
 * fresh data. The static updateAllWidgetData walks the ids placed for each of four providers and
 * refreshes each one through that size's getInstance. The shared helpers look up resources by name
 * and pick text, background and icon colors from the configured style.
 */
package com.dravinex.zqWeatherEn.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.LunarUtil;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;

import java.util.Calendar;

public class Widget {

    private static final String TAG = "Widget";
    /**
     * Cache from app widget id to its Widget. Constructors add to it, delete() removes from it,
     * and each subclass getInstance looks here first, so repeated updates for one id reuse one
     * object.
     */
    protected static SparseArray<Widget> widgets = new SparseArray<Widget>();

    /**
     * An id of 0 makes update(RemoteViews) push nothing.
     */
    protected int id;
    protected AppWidgetManager appWidgetManager;
    /**
     * Stays 0 until a subclass constructor sets it, and getRemoteViews() returns null while it is
     * 0.
     */
    protected int layoutId;
    protected Context context;
    /**
     * Snapshot taken from Config on each update(). When it is null, the city view is hidden and
     * the weather parts show their no-data state.
     */
    protected WeatherData data;
    protected Resources res;
    protected String packageName;
    protected int type = 0;

    /**
     * addCache runs here, before the subclass constructor sets layoutId, so the cached object
     * briefly has layoutId 0.
     */
    public Widget(Context context, int id) {
        this.id = id;
        appWidgetManager = AppWidgetManager.getInstance(context);
        this.context = context;
        res = context.getResources();
        packageName = context.getPackageName();
        addCache();
    }

    /**
     * put() replaces any earlier entry for the same id.
     */
    private void addCache() {
        synchronized (Widget.class) {
            widgets.put(id, this);
        }
    }

    /**
     * Returns a blank inflation of the layout. Subclasses call this and then fill it, and a null
     * result means the layout name did not resolve.
     */
    public RemoteViews getRemoteViews() {
        RemoteViews remoteViews = null;
        if (layoutId == 0) {
            Log.v(TAG, "Widget layout id not set.");
        } else {
            remoteViews = new RemoteViews(getPackageName(), layoutId);
        }
        return remoteViews;
    }

    /**
     * Data must be loaded before getRemoteViews(), because the subclass fill code reads the data
     * field while building the views.
     */
    public void update() {
        data = Config.getConfig().getWeatherData();
        update(getRemoteViews());
    }

    /**
     * A null RemoteViews is only logged, and an id of 0 skips the push entirely.
     */
    public void update(RemoteViews remoteViews) {
        Log.v(TAG, "Update widget view: " + id);
        if (id != 0) {
            if (remoteViews != null) {
                appWidgetManager.updateAppWidget(id, remoteViews);
            } else {
                Log.e(TAG, "RemoteViews is null.");
            }
        }
    }

    public void delete() {
        synchronized (Widget.class) {
            widgets.remove(id);
        }
    }

    /**
     * Each widget reads Config at its own update time, so a settings change followed by this call
     * redraws every placed widget of these sizes.
     */
    public static void updateAllWidgetData() {
        updateWidget5x2();
        updateWidget4x2();
        updateWidget4x1();
        updateWidget2x1();
    }

    public static void updateWidget5x2() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getContext());
        // getAppWidgetIds returns the ids currently placed for that provider, and for each one
        // getInstance either reuses the cached object or creates and caches a new one.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(App.getContext(), WidgetProvider5x2.class));
        for(int id : appWidgetIds){
            Widget5x2.getInstance(App.getContext(), id).update();
        }
    }

    public static void updateWidget4x2() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(App.getContext(), WidgetProvider4x2.class));
        for(int id : appWidgetIds){
            Widget4x2.getInstance(App.getContext(), id).update();
        }
    }

    public static void updateWidget4x1() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(App.getContext(), WidgetProvider4x1.class));
        for(int id : appWidgetIds){
            Widget4x1.getInstance(App.getContext(), id).update();
        }
    }

    public static void updateWidget2x1() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(App.getContext(), WidgetProvider2x1.class));
        for(int id : appWidgetIds){
            Widget2x1.getInstance(App.getContext(), id).update();
        }
    }

    @Override
    public String toString() {
        // For example, id 26 prints as "0x1a".
        return getClass().getSimpleName() + " 0x" + Integer.toHexString(id) + " layout: 0x" + Integer.toHexString(layoutId);
    }

    // Utils
    public Resources getResources() {
        return res;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLayoutId(String id) {
        return getId(id, "layout");
    }

    public int getId(String id) {
        return getId(id, "id");
    }

    /**
     * getIdentifier returns 0 when this package has no resource of that name and type.
     */
    public int getId(String id, String type) {
        return res.getIdentifier(id, type, getPackageName());
    }

    public RemoteViews getRemoteViews(int layoutId) {
        return new RemoteViews(getPackageName(), layoutId);
    }

    /**
     * The drawable is resolved by name at runtime, so names built from data, such as "widget_w_"
     * plus the weather type, must match a drawable in the package.
     */
    public void setImageBitmap(RemoteViews remoteViews, int viewId, String bitmapName) {
        if (remoteViews != null) {
            int resId = getId(bitmapName, "drawable");
            remoteViews.setImageViewResource(viewId, resId);
        }
    }

    /**
     * Style 0 gets dark gray text, and styles 1 and 2 get white. Any other style leaves the color
     * the layout defines.
     */
    public void setText(RemoteViews remoteViews, int viewId, String text) {
        if (remoteViews != null) {
            remoteViews.setTextViewText(viewId, text);
            switch (Config.getConfig().getStyle()) {
                case 0:
                    remoteViews.setTextColor(viewId, Color.parseColor("#282828"));
                    break;
                case 1:
                    remoteViews.setTextColor(viewId, Color.WHITE);
                    break;
                case 2:
                    remoteViews.setTextColor(viewId, Color.WHITE);
                    break;
                default:
                    break;
            }
        }
    }

    protected void setDate(RemoteViews remoteViews) {
        Time time = new Time();
        time.setToNow();
        // Time.month is zero-based, so 1 is added. March 5 becomes "3/5".
        setText(remoteViews, getId("widget_date"), String.format("%d/%d", time.month + 1, time.monthDay));
    }

    protected void setWeek(RemoteViews remoteViews) {
        Time time = new Time();
        time.setToNow();
        remoteViews.setViewVisibility(getId("widget_week"), View.VISIBLE);
        // weekDay runs from 0 (Sunday) to 6 and indexes widget_weeks, so that array needs at least
        // seven entries.
        setText(remoteViews, getId("widget_week"), getResources().getStringArray(R.array.widget_weeks)[time.weekDay]);
    }

    protected void setLunar(RemoteViews remoteViews) {
        setText(remoteViews, getId("widget_lunar"), LunarUtil.getLunar(context, Calendar.getInstance()));
    }

    /**
     * relCity takes precedence over city. Without data the view becomes INVISIBLE, which keeps its
     * space in the layout, and its text is cleared.
     */
    protected void setCity(RemoteViews remoteViews) {
        if (data != null) {
            remoteViews.setViewVisibility(getId("widget_city"), View.VISIBLE);
            if (data.relCity != null) {
                setText(remoteViews, getId("widget_city"), data.relCity);
            } else {
                setText(remoteViews, getId("widget_city"), data.city);
            }
        } else {
            remoteViews.setViewVisibility(getId("widget_city"), View.INVISIBLE);
            setText(remoteViews, getId("widget_city"), "");
        }
    }

    protected void setBackground(RemoteViews remoteViews) {
        // This translucent black stays in use only when the style is not 0, 1 or 2.
        int bgColor = Color.parseColor("#33000000");
        int style = Config.getConfig().getStyle();
        int alpha = Config.getConfig().getAlpha();
        if (style == 0) {
            // alpha is a percentage scaled to 0–255 with integer division. An alpha of 50 gives
            // 50*255/100 = 127.
            bgColor = Color.argb(alpha * 255 / 100, 255, 255, 255);
        } else if (style == 1) {
            bgColor = Color.argb(alpha * 255 / 100, 115, 202, 210);
        } else if (style == 2) {
            bgColor = Color.argb(alpha * 255 / 100, 48, 48, 48);
        }
        remoteViews.setInt(getId("widget_board"), "setBackgroundColor", bgColor);
    }

    protected void setUpdate(RemoteViews remoteViews) {
        // The 4x2 acts only in its current-weather state 0. Otherwise the three views keep their
        // layout visibility.
        if (!(this instanceof Widget4x2) || Config.getConfig().getState() == 0){
            // Update state 0 shows the manual update button in place of the weather icon. Any
            // other state shows the progress bar while UpdateHandler is updating, and the weather
            // icon otherwise.
            if (Config.getConfig().getWidget2x1UpdateState() == 0){
                remoteViews.setViewVisibility(getId("widget_weather_icon"), View.GONE);
                remoteViews.setViewVisibility(getId("widget_update_btn"), View.VISIBLE);
                remoteViews.setViewVisibility(getId("widget_update_pb"), View.GONE);
                // Style 0 uses the light background, so it gets the black refresh icon. Every
                // other style gets the white one.
                if (Config.getConfig().getStyle() == 0) {
                    setImageBitmap(remoteViews, getId("widget_update_btn"), "widget_update_black");
                }else{
                    setImageBitmap(remoteViews, getId("widget_update_btn"), "widget_update_white");
                }
            }else{
                if (UpdateHandler.getSelf().isUpdating()) {
                    remoteViews.setViewVisibility(getId("widget_weather_icon"), View.GONE);
                    remoteViews.setViewVisibility(getId("widget_update_btn"), View.GONE);
                    remoteViews.setViewVisibility(getId("widget_update_pb"), View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(getId("widget_weather_icon"), View.VISIBLE);
                    remoteViews.setViewVisibility(getId("widget_update_btn"), View.GONE);
                    remoteViews.setViewVisibility(getId("widget_update_pb"), View.GONE);
                }
            }
        }
    }
}
