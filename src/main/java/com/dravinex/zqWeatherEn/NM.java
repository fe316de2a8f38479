/*
 * Builds and posts the app's status-bar notifications: an ongoing weather panel, alerts for
 * weather changes and warnings, and cancellation of each by a fixed id. An NM instance is itself
 * the Notification that gets posted. showWeatherChange or showWarning fills it through take, and
 * show then posts or cancels it on the main thread under an id the caller chooses. The ongoing
 * panel works differently: the static showWeather path builds a separate Notification from the
 * current WeatherData held by Config and posts it under the WEATHER id.
 */
package com.dravinex.zqWeatherEn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.activity.MainActivity;

public class NM extends Notification {

	private static final String TAG = "NM";
	
	public static final int[] WARNING1 = { 51, 52, 53, 54, 55, 56, 57, 58, 59 };
	
	/**
	 * Notification ids passed to NotificationManager; cancelExceptWeather removes the first two
	 * and leaves the ongoing panel posted under WEATHER.
	 */
	private static final int WEATHER_CHANGE = 0;
	private static final int WARNING = 1;
	private static final int WEATHER = 2;
	
    /**
     * Weather icons indexed by WeatherData.getType(); normalLayout indexes this array directly, so
     * a type outside 0 to 13 throws ArrayIndexOutOfBoundsException.
     */
    static final int[] ICONS = {
        R.drawable.widget_w_0,
        R.drawable.widget_w_1,
        R.drawable.widget_w_2,
        R.drawable.widget_w_3,
        R.drawable.widget_w_4,
        R.drawable.widget_w_5,
        R.drawable.widget_w_6,
        R.drawable.widget_w_7,
        R.drawable.widget_w_8,
        R.drawable.widget_w_9,
        R.drawable.widget_w_10,
        R.drawable.widget_w_11,
        R.drawable.widget_w_12,
        R.drawable.widget_w_13,
    };
   
    /**
     * Used for intents, resource strings and the NotificationManager lookup, including inside the
     * Runnable that show posts.
     */
    private Context context;
    
    /**
     * Defaults to the launcher icon, no ticker and the current time; that icon later becomes the
     * small icon of the built alerts.
     */
    public NM(Context context) {
    	this(context, R.drawable.ic_launcher, null, System.currentTimeMillis());
    }
    
    public NM(Context context, int icon, CharSequence tickerText, long when) {
    	// Sets the public icon, tickerText and when fields; the alert methods read icon and may
    	// overwrite tickerText.
    	super(icon, tickerText, when);
    	this.context = context;
        Log.v(TAG, "----4--------- ");
    }

    /**
     * 天气变化通知
     */
    public void showWeatherChange(CharSequence content,String warn,String city,boolean isShow) {
    	Log.v(TAG, "Rainy notification: " + isShow);
        // Auto-cancel and the ticker are set only when isShow is true; with false the object is left as
        // it was. Ticker example: city "A", warn "Rain", content "Take an umbrella" gives "A -
        // Rain。Take an umbrella".
        if (isShow) {
        	flags |= FLAG_AUTO_CANCEL;
        	tickerText = String.format("%1$s - %2$s。%3$s", city, warn, content);
        	// FLAG_ONE_SHOT lets this tap intent fire at most once; showWarning builds one with
        	// the same request code, intent and flags.
        	PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);
        	// The Builder only supplies the standard content view and extras; its result is copied
        	// onto this object by take rather than posted. Title example: warn "Rain" and city "A"
        	// give "Rain - A".
        	Builder builder = new Builder(context);
        	builder.setContentIntent(pi)
        		.setContentTitle(String.format("%1$s - %2$s", warn, city))
        		.setWhen(System.currentTimeMillis())
        		.setSmallIcon(icon)
        		.setContentText(content);
        	take(builder.getNotification());
        }
    }
    
    /**
     * Same flow as showWeatherChange, but no ticker is set and the title joins the app's warning
     * name and title with a bare hyphen, e.g. title "Storm" gives "<warning name>-Storm"; with
     * isShow false nothing changes.
     */
    public void showWarning(String title, String text, boolean isShow) {
        Log.v(TAG, "------5----");
        Log.v(TAG, "showWarning notification: " + isShow);
        if (isShow) {
            Intent intent = new Intent(context, MainActivity.class);
            flags |= FLAG_AUTO_CANCEL;
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Builder builder = new Builder(context);
            builder.setContentIntent(pi)
                    .setContentTitle(String.format("%1$s-%2$s", context.getString(R.string.warning_app_name), title))
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(icon)
                    .setContentText(text);
            take(builder.getNotification());
        }
    }
    
    /**
     * Carries the built notification's view, tap intent and texts onto this NM, which show() posts.
     */
    private void take(Notification built) {
        // Only the view, tap intent and, on API 19 and later, extras are copied; flags, icon and
        // tickerText stay as this object's own values.
        contentView = built.contentView;
        contentIntent = built.contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // extras: API 19
            extras = built.extras;
        }
    }
    
    /**
     * Posts the panel only when the notification-weather setting is on; when it is off, this call
     * leaves an already posted panel in place.
     */
    public static void showWeather(Context context) {
    	if (Config.getConfig().isShowNmWeather()) {
        	normalLayout(context);
		}
	}
    
	private static void normalLayout(Context context) {
		// Nothing is posted when Config has no current WeatherData.
		WeatherData data = Config.getConfig().getWeatherData();
		if (data != null) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_weather);
			// hasData chooses between filled fields and blank fields with the not-available icon.
			if (data.hasData) {

				if (!TextUtils.isEmpty(data.getWindDescription())) {
					remoteViews.setTextViewText(R.id.tv_wind, data.getWindDescription());
				} else {
					remoteViews.setTextViewText(R.id.tv_wind, "");
				}

				// Each temperature here and below passes through unchanged when getUnitInfo is
				// true and through changeTemp otherwise. This string is built before the validity
				// check and used only when the feel temperature is valid.
				String feelTemp = (Config.getConfig().getUnitInfo() ? data.getCurrentRelFeelTemp() : Config.getConfig().changeTemp(data.getCurrentRelFeelTemp())) + context.getString(R.string.temp_unit_c);
				if(data.getCurrentRelFeelTemp() != WeatherData.INVALID_TEMPERATURE){
					remoteViews.setTextViewText(R.id.tv_feelTemp, feelTemp);
				}else{
					remoteViews.setTextViewText(R.id.tv_feelTemp, "");
				}

				// Visibility is keyed on the maximum temperature: INVALID_TEMPERATURE there hides
				// the view that shows the current temperature.
				if (data.getMaxTemperature() == WeatherData.INVALID_TEMPERATURE) {
					remoteViews.setViewVisibility(R.id.tv_temp, View.INVISIBLE);
				} else {
					remoteViews.setTextViewText(R.id.tv_temp, context.getString(R.string.nm_temp_now, (Config.getConfig().getUnitInfo() ? data.getCurrentTemperature() : Config.getConfig().changeTemp(data.getCurrentTemperature()))));
				}

				remoteViews.setTextViewText(R.id.tv_temp_range, context.getString(R.string.nm_temp_range, 
						(Config.getConfig().getUnitInfo() ? data.getMinTemperature() : Config.getConfig().changeTemp(data.getMinTemperature())),
						(Config.getConfig().getUnitInfo() ? data.getMaxTemperature() : Config.getConfig().changeTemp(data.getMaxTemperature()))));

				remoteViews.setTextViewText(R.id.tv_update_time, WeatherData.getLastUpdateString(data.updateDate));
				remoteViews.setTextViewText(R.id.tv_weather, data.getFormatDescribe());

				remoteViews.setImageViewResource(R.id.iv_weather, ICONS[data.getType()]);
			} else {
				// 如果没有数据，则设置为空

				remoteViews.setTextViewText(R.id.tv_feelTemp, "");
				remoteViews.setTextViewText(R.id.tv_temp, "");
				remoteViews.setTextViewText(R.id.tv_temp_range, "");
				remoteViews.setTextViewText(R.id.tv_update_time, "");
				remoteViews.setTextViewText(R.id.tv_weather, "");
				remoteViews.setImageViewResource(R.id.iv_weather, R.drawable.widget_w_na);
			}

			String str = "";

			// 城市名称，优先使用relCity
			if (data.relCity == null) {
				str += data.city;
			} else {
				str += data.relCity;
			}

			// 超过12字
			if (str.length() > 12) {
				// Example: a 15-character name keeps its first 12 characters plus "...", for 15 in
				// all; a name of exactly 12 characters is kept whole.
				str = str.substring(0, 12) + "...";
			}

			remoteViews.setTextViewText(R.id.tv_city, str);

			// ACTION_MAIN with CATEGORY_LAUNCHER and these task flags mirror a launch from the app
			// icon.
			Intent intent = new Intent(context, MainActivity.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
			
			// The status-bar icon comes from the data when it has data. FLAG_ONGOING_EVENT keeps
			// the panel from being swiped away, and reusing the WEATHER id replaces the earlier
			// panel instead of adding another.
			Notification notification = new Notification(data.hasData ? data.getIcon() : R.drawable.icon_na, null, System.currentTimeMillis());
			notification.contentView = remoteViews;
			notification.contentIntent = pi;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(WEATHER, notification);
			// Records the refresh time in Config, only after a panel has been posted.
			Config.getConfig().refreshNmWeatherMs();
		}
	}

	/**
	 * Removes only the ongoing panel; the alert ids are left alone.
	 */
	public static void cancelWeather(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(WEATHER);
	}
    
	public static void cancelExceptWeather(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(WARNING);
		nm.cancel(WEATHER_CHANGE);
	}
    
	/**
	 * Posts or cancels under id from the main looper, so any thread may call it. The Runnable
	 * passes this object when it runs, so field changes made before it runs are what gets posted.
	 */
	public void show(final int id, final boolean show) {
        Log.v(TAG, "----5--------- ");
		// 在主线程中发送或取消通知
		Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            
            @Override
            public void run() {
                Log.v(TAG, "----6--------- ");
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (show) {
                    Log.v(TAG, "----7--------- ");
                    Log.v(TAG, "-----id----" + id);
                    nm.notify(id, NM.this);
                } else {
                    nm.cancel(id);
                }
            }
        });
    }
}
