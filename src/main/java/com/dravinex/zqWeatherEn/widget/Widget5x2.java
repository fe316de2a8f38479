/*
 * Builds the RemoteViews for a 5x2 home-screen weather widget, drawing either from the app's own
 * layout or from a skin plugin package named in Config. getRemoteViews first runs init, which
 * picks the resource source and layout, then lets the superclass build the views and fills them
 * through populateData for the built-in layout or populateDataSkin for a skin. Both paths read the
 * shared weather data, Config settings and the current clock, draw digits as images named by a
 * prefix plus the digit, and attach PendingIntents for opening the app, changing city, toggling
 * mode and refreshing. Instances are looked up per widget id through getInstance.
 */
package com.dravinex.zqWeatherEn.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.dravinex.zqUtil.db.FestivalDb;
import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.LunarUtil;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.activity.WelcomeActivity;
import com.dravinex.zqWeatherEn.growUp.Flower;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.model.ServiceWeather;

import java.util.Calendar;
import java.util.Date;

public class Widget5x2 extends Widget
{

	private static final String TAG = "Widget_5x2";
	
	public Widget5x2(Context context, int widgetId)
	{
		super(context, widgetId);
	}
	
	/** for skin */
	public final static String WIDGET_000 = "com.dravinex.zqweatherskin000";
	public final static String WIDGET_001 = "com.dravinex.zqweatherskin001";
	public final static String WIDGET_002 = "com.dravinex.zqweatherskin002";
	public final static String WIDGET_003 = "com.dravinex.zqweatherskin003";
	
	/**
	 * Context of the skin plugin package, set by init; it stays null when the configured package
	 * cannot be resolved, and resources then come from the app's own context.
	 */
	Context skinContext = null;
	/**
	 * Must run before super.getRemoteViews, because it sets packageName, res and layoutId, which
	 * the later steps in this class read through getPackageName and res. It runs on every
	 * getRemoteViews call, so a changed skin setting takes effect on the next rebuild.
	 */
	private void init(){
		try
		{
			packageName = Config.getConfig().getSkinPlugPackage();
			// CONTEXT_IGNORE_SECURITY lets this app load resources from another package; a
			// NameNotFoundException means the configured package is not installed, which the catch
			// turns into the built-in fallback.
			skinContext = context.createPackageContext(getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
			res = skinContext.getResources();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// no skin plugin installed, fall back to the built-in layout
			packageName = context.getPackageName();
			res = context.getResources();
		}
		
		// Metrics come from whichever Resources object was chosen above.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels;
		
	    String name = null;
		// The alternate layout is chosen only for the built-in resources on one manufacturer
		// string with a display of exactly 640x960 pixels; a skin package always gets widget_5x2.
		if (getPackageName().equals(context.getPackageName())
				&& Build.MANUFACTURER.equals("Meizu")
				&& displayWidth == 640 && displayHeight == 960 )
		{
			name = "widget_5x2_meizu";
			
		}
		else
		{
			name = "widget_5x2";
		}
		
		Log.i(TAG, "name: " + name);
		// getLayoutId turns the chosen name into a layout id; the log pairs that id with the
		// package, which helps when a skin lacks the layout.
		layoutId = getLayoutId(name);
		Log.i(TAG, "layoutId : " + layoutId + " , packageName : "+packageName);
	}
	
	@Override
	public RemoteViews getRemoteViews()
	{
		// init runs first so the superclass builds the views from the freshly chosen layout; a
		// null result from the superclass is returned unchanged and nothing is filled.
		init();
		RemoteViews views = super.getRemoteViews();
		if(views != null){
			// Equal packages mean no skin was loaded, or it fell back, so the built-in view ids
			// are filled; any other package gets the skin ids.
			if (getPackageName().equals(context.getPackageName()))
			{
				populateData(views);
			}
			else
			{
				populateDataSkin(views);
			}
		}
		return views;
	}

	/**
	 * get widget instance by widget Id
	 * 
	 * @param context
	 * @param widgetId
	 * @return
	 */
	public static Widget5x2 getInstance(Context context, int widgetId)
	{
		// Locking the shared widgets map stops two callers from racing on the same id. A missing
		// entry yields a new Widget5x2; an entry of another widget type is deleted and replaced,
		// so the cast below cannot fail.
		synchronized (widgets)
		{

			Widget widget = widgets.get(widgetId);
			if (widget == null)
			{

				widget = new Widget5x2(context, widgetId);
			}
			else if (!(widget instanceof Widget5x2))
			{

				Log.e(TAG, "getInstance ClassCastException");
				widget.delete();
				widget = new Widget5x2(context, widgetId);
			}
			return (Widget5x2) widget;
		}
	}

	/**
	 * change widget data
	 * 
	 * @param views
	 */
	private void populateData(RemoteViews views)
	{
		Log.v(TAG, "populateData");

		// Both info blocks are made visible on each rebuild, before the mode check below decides
		// which weather panel appears.
		views.setViewVisibility(getId("widget_time_info"), View.VISIBLE);
		views.setViewVisibility(getId("widget_weather_info"), View.VISIBLE);
		// State 0 shows current conditions and any other value shows the forecast panel;
		// setForecast later re-hides that panel unless the state is exactly 1 and data exists.
		if (Config.getConfig().getState_5x2() == 0)
		{
			views.setViewVisibility(getId("weather_current"), View.VISIBLE);
			views.setViewVisibility(getId("weather_forecast"), View.INVISIBLE);
		}
		else
		{
			views.setViewVisibility(getId("weather_current"), View.INVISIBLE);
			views.setViewVisibility(getId("weather_forecast"), View.VISIBLE);
		}

		// Style 0 draws black lines to match the widget_t_black_ digit images chosen in setTime
		// and setWeatherInfo; any other style uses white lines and widget_t_ digits.
		if (Config.getConfig().getStyle() == 0)
		{
			views.setInt(getId("widget_city_underline"),"setBackgroundColor", Color.BLACK);
			views.setInt(getId("widget_divider"),"setBackgroundColor", Color.BLACK);
			
		}
		else
		{
			views.setInt(getId("widget_city_underline"),"setBackgroundColor", Color.WHITE);
			views.setInt(getId("widget_divider"),"setBackgroundColor", Color.WHITE);
		}

		setBackground(views);

		

		// Each setter writes only its own views, so the order is free except that setForecast must
		// follow the mode block above, whose forecast visibility it may override.
		setCity(views);
		setWeek(views);
		setDate(views);
		setTime(views);
		setFestival(views);

		setForecast(views);
		setFlower(views);

		setUpdate(views);

		setWeatherInfo(views);

		// when click anywhere, go to the welcome activity, with a flag
		// telling it was entered from the widget
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("enterAddWidget", true);

		// NEW_TASK is needed because the launch comes from outside an activity;
		// RESET_TASK_IF_NEEDED lets an existing task be reset when it is brought forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
		// click always carries the extra set above.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(getId("widget_board"), pendingIntent);
		
		
		

		// when click city, change the city
		Intent intentChangeCity5x2 = new Intent("CHANGE_CITY_5x2");
		// The three broadcasts share request code 0 but differ by action, so they stay distinct
		// PendingIntents; whatever handles them must match the action strings CHANGE_CITY_5x2,
		// CHANGE_STATE_5x2 and UPDATE_WEATHER_5x2 exactly.
		PendingIntent pendingIntentChangeCity5x2 = PendingIntent.getBroadcast(context, 0, intentChangeCity5x2, 0);
		views.setOnClickPendingIntent(getId("widget_city"), pendingIntentChangeCity5x2);

		// when click mark, change showing mode: current weather or forecast
		Intent intentChangeState5x2 = new Intent("CHANGE_STATE_5x2");
		PendingIntent pendingIntentChangeState5x2 = PendingIntent.getBroadcast(context, 0, intentChangeState5x2, 0);
		views.setOnClickPendingIntent(getId("widget_mark"), pendingIntentChangeState5x2);

		// when click update, update weather
		Intent intentUpdate5x2 = new Intent("UPDATE_WEATHER_5x2");
		PendingIntent pendingIntentUpdate5x2 = PendingIntent.getBroadcast(context, 0, intentUpdate5x2, 0);
		views.setOnClickPendingIntent(getId("widget_update_icon"), pendingIntentUpdate5x2);

	}

	@Override
	protected void setCity(RemoteViews views)
	{
		// Without data the city view is hidden and blanked. relCity takes priority over city and
		// is cut to 6 characters plus an ellipsis, e.g. a 9-letter name shows its first 6 letters
		// followed by "..."; data.city is shown uncut.
		if (data != null)
		{
			views.setViewVisibility(getId("widget_city"), View.VISIBLE);

			if (data.relCity != null)

			{
				String city = data.relCity.length() > 6 ? data.relCity.substring(0, 6) + "..." : data.relCity;
				setText(views, getId("widget_city"), city);
			}
			else
			{
				setText(views, getId("widget_city"), data.city);
			}
		}
		else
		{
			views.setViewVisibility(getId("widget_city"), View.INVISIBLE);
			setText(views, getId("widget_city"), "");
		}
	}

	private void setWeatherInfo(RemoteViews views)
	{
		// With no data or hasData false, the temperature and update views are hidden and the icon
		// falls back to widget_w_na; otherwise the icon is widget_w_ plus the weather type from
		// data.
		if (data == null || !data.hasData)
		{
			views.setViewVisibility(getId("current_temp"), View.INVISIBLE);
			views.setViewVisibility(getId("current_temp_min"), View.INVISIBLE);
			views.setViewVisibility(getId("current_temp_max"), View.INVISIBLE);
			views.setViewVisibility(getId("update_state"), View.INVISIBLE);
			setImageBitmap(views, getId("widget_weather_icon"), "widget_w_na");
		}
		else
		{
			views.setViewVisibility(getId("current_temp"), View.VISIBLE);
			views.setViewVisibility(getId("current_temp_min"), View.VISIBLE);
			views.setViewVisibility(getId("current_temp_max"), View.VISIBLE);

			// Digit images are looked up by name: style 0 uses the widget_t_black_ prefix, other
			// styles widget_t_, followed by a digit or by minus, degree or colon.
			String name = "widget_t_";
			if (Config.getConfig().getStyle() == 0)
				name = "widget_t_black_";

			// current temp
			int temp = Integer.valueOf(data.getCurrentTemperature());
			if (temp < 0)
			{
				// minus
				views.setViewVisibility(getId("current_temp_minus"), View.VISIBLE);
				temp = -temp;
			}
			else
			{
				views.setViewVisibility(getId("current_temp_minus"), View.GONE);
			}

			// decade
			if (temp / 10 == 0)
			{
				views.setViewVisibility(getId("current_temp_tens"), View.GONE);
			}
			else
			{
				views.setViewVisibility(getId("current_temp_tens"), View.VISIBLE);
				setImageBitmap(views, getId("current_temp_tens"), name + temp / 10);
			}
			setImageBitmap(views, getId("current_temp_minus"), name + "minus");
			// unit
			setImageBitmap(views, getId("current_temp_unit"), name + (temp % 10));
			// degree
			setImageBitmap(views, getId("current_temp_degree"), name + "degree");
			setImageBitmap(views, getId("current_temp_min_degree"), name + "degree");
			setImageBitmap(views, getId("current_temp_max_degree"), name + "degree");

			// min temp
			setText(views, getId("current_temp_min_value"), data.getMinTemperature() + "");

			// max temp
			setText(views, getId("current_temp_max_value"), data.getMaxTemperature() + "");

			// weather type icon
			setImageBitmap(views, getId("widget_weather_icon"), "widget_w_" + data.getType());

			// update state
			views.setViewVisibility(getId("update_state"), View.VISIBLE);

			// The update text is built from updateDate by WeatherData.getWidgetUpdateString.
			setText(views, getId("update_state"), WeatherData.getWidgetUpdateString(data.updateDate));

		}
	}

	/**
	 * set time
	 * 
	 * @param views
	 */
	private void setTime(RemoteViews views)
	{

		// Hour and minute come from the current time. In 12-hour mode the 0-23 hour maps to 1-12,
		// so 0 becomes 12 and 13-23 become 1-11, e.g. 15:05 shows as 3:05 with the PM label taken
		// from Calendar.AM_PM.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		String name = "widget_t_";
		if (Config.getConfig().getStyle() == 0)
			name = "widget_t_black_";

		if (DateFormat.is24HourFormat(context))
		{
			views.setViewVisibility(getId("widget_time_am_pm"), View.GONE);
		}
		else
		{

			if (hour > 12 && hour < 24)
			{
				hour = hour - 12;
			}
			else if (hour == 0 || hour == 24)
			{
				hour = 12;
			}

			views.setViewVisibility(getId("widget_time_am_pm"), View.VISIBLE);
			setText(views, getId("widget_time_am_pm"), calendar.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
		}

		// decade of hour
		if (hour < 10)
		{
			// Hours below 10 hide the tens view, so 9:05 shows as 9:05 rather than 09:05; minutes
			// always draw two digits, e.g. minute 5 draws images ending in 0 and 5.
			views.setViewVisibility(getId("widget_time_hour1"), View.GONE);
		}
		else
		{
			views.setViewVisibility(getId("widget_time_hour1"), View.VISIBLE);
			setImageBitmap(views, getId("widget_time_hour1"), name + hour / 10);
		}

		setImageBitmap(views, getId("widget_time_hour1"), name + hour / 10);
		setImageBitmap(views, getId("widget_time_hour2"), name + hour % 10);
		setImageBitmap(views, getId("widget_time_minute1"), name + minute / 10);
		setImageBitmap(views, getId("widget_time_minute2"), name + minute % 10);
		setImageBitmap(views, getId("widget_time_colon"), name + "colon");
		
		// Only when Config names both a clock package and an activity does tapping the time open
		// that activity; if either is null, no click handler is set here.
		String systemClockPackage = Config.getConfig().getSystemClockPackage();
		String systemClockActivity = Config.getConfig().getSystemClockActivity();
		Log.v(TAG, systemClockPackage + systemClockActivity);
		if(systemClockPackage != null && systemClockActivity != null)
		{
			Intent intent = new Intent();
			intent.setClassName(systemClockPackage, systemClockActivity);
			views.setOnClickPendingIntent(getId("widget_time"), PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * set festival
	 * 
	 * @param views
	 */
	private void setFestival(RemoteViews views)
	{
		// Text priority: a festival falling today, with offsetDay 0, is shown by name; otherwise
		// today's solar term if there is one; otherwise, when a closest festival exists,
		// widget_last_festival formatted with its name and day offset; with neither, the text is
		// empty.
		FestivalDb.ClosestFestival cf = FestivalDb.getClosestFestival(context);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, hence the +1 before checkSolarTerms; e.g. March reads as 2
		// and is passed as 3.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String solarFestival = FestivalDb.checkSolarTerms(context, year, month, day);

		if (cf != null)
		{
			if (0 == cf.offsetDay)
			{
				setText(views, getId("current_festival"), cf.festival);
			}
			else
			{

				if (solarFestival != null)
				{
					setText(views, getId("current_festival"), solarFestival);
				}
				else
				{
					// e.g. a festival 3 days away fills widget_last_festival with its name and 3.
					setText(views, getId("current_festival"),
							res.getString(R.string.widget_last_festival, cf.festival, cf.offsetDay));
				}

			}
		}
		else
		{
			if (solarFestival != null)
			{
				setText(views, getId("current_festival"), solarFestival);
			}
			else
			{
				setText(views, getId("current_festival"), "");
			}
		}
	}

	/**
	 * set forecast data
	 * 
	 * @param views
	 */
	private void setForecast(RemoteViews views)
	{
		// The forecast panel shows only when the state is exactly 1 and data is present; then four
		// days are filled, index 0 being today.
		if (Config.getConfig().getState_5x2() != 1 || data == null || !data.hasData)
		{
			views.setViewVisibility(getId("weather_forecast"), View.INVISIBLE);
		}
		else
		{
			views.setViewVisibility(getId("weather_forecast"), View.VISIBLE);

			for (int i = 0; i < 4; i++)
			{
				// When hasData is true, serviceWeathers is read at indexes 0 to 3, so it has to
				// hold at least four entries.
				ServiceWeather w = data.serviceWeathers[i];
				
				Calendar date = Calendar.getInstance();
				// Day i is now plus i times 86,400,000 ms, with the long literal keeping the
				// product in long arithmetic. DAY_OF_WEEK runs from 1 for Sunday to 7, so
				// subtracting 1 indexes widget_weeks, whose entries therefore start with Sunday.
				date.setTime(new Date(System.currentTimeMillis() +i * 24 * 60 * 60 * 1000L));

				// week of the day

				setText(views, getId("forecast_week_" + i),
						res.getStringArray(R.array.widget_weeks)[date
								.get(Calendar.DAY_OF_WEEK) - 1]);
				// temperature range of the day
				setText(views, getId("forecast_range_" + i), w.getMinTemp() + "°/" + w.getMaxTemp() + "°");

				if (Config.getConfig().getStyle() == 0)
				{
					setImageBitmap(views, getId("forecast_icon_" + i), "widget_w_" + data.getWeatherType(i));
				}
				else
				{
					setImageBitmap(views, getId("forecast_icon_" + i), "widget_w_" + data.getWeatherType(i));
				}
			}
		}
	}

	/**
	 * Hidden when the flower setting is off. Otherwise the GrowthSystem state decides: STATE_NULL
	 * hides the view, STATE_FLOWER shows the above_sample_ image for the flower type, and any
	 * other state leaves the visibility unchanged by this method.
	 */
	private void setFlower(RemoteViews views)
	{
		if (!Config.getConfig().getWidgetFlower())
		{
			views.setViewVisibility(getId("widget_flower"), View.GONE);
		}
		else
		{
			int flowerState = GrowthSystem.getInstance().getFlowerState();
			int flowerType = GrowthSystem.getInstance().getFlowerType();
			Log.v(TAG, "setFlower:flowerState=" + flowerState
					+ ", flowerType=" + flowerType);

			switch (flowerState)
			{
			case Flower.STATE_NULL:
				views.setViewVisibility(getId("widget_flower"), View.GONE);
				break;
			case Flower.STATE_FLOWER:
				views.setViewVisibility(getId("widget_flower"), View.VISIBLE);
				setImageBitmap(views, getId("widget_flower"),
						"above_sample_" + flowerType);
				break;
			default:
				break;
			}

		}

	}

	// ---------------------------------------------------------------------
	// for widget skin
	private void populateDataSkin(RemoteViews views)
	{
		// Each setter checks whether the skin layout contains its view ids and skips views it
		// lacks, so a skin can include any subset of these fields.
		Log.v(TAG, "populateDataSkin");

		setSkinCity(views);
		setSkinTimeImage(views);
		setSkinTime(views);
		setSkinDate(views);
		setSkinWeek(views);
		setSkinLunar(views);
		setSkinFestival(views);
		setSkinWeatherImage(views);
		setSkinWeather(views);
		setSkinTemp(views);
		setSkinTempImage(views);
		setSkinTempMax(views);
		setSkinTempMin(views);
		setSkinFeeltemp(views);
		setSkinWind(views);
		setSkinUpdateTime(views);
		setSkinUpdateImage(views);
		setSkinForecast(views);
		setSkinFlower(views);

		// when click anywhere, go to the welcome activity, with a flag
		// telling it was entered from the widget
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("enterAddWidget", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The skin's root view has to carry the id widget_5x2 for the app-open tap; unlike the
		// built-in path, no mode-toggle broadcast is attached.
		views.setOnClickPendingIntent(getId("widget_5x2"), pendingIntent);

		// when click city, change the city
		Intent intentChangecity = new Intent("CHANGE_CITY_5x2");
		PendingIntent pendingIntentChangecity = PendingIntent.getBroadcast(context, 0, intentChangecity, 0);
		views.setOnClickPendingIntent(getId("skin_city"), pendingIntentChangecity);

		// when click update, update weather
		Intent intentUpdate = new Intent("UPDATE_WEATHER_5x2");
		PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(context, 0, intentUpdate, 0);
		views.setOnClickPendingIntent(getId("skin_update"), pendingIntentUpdate);
	}

	/** set city, format is %s */
	private void setSkinCity(RemoteViews views)
	{
		// getSkinString supplies a format with one %s. The full relCity is used uncut, unlike
		// setCity; without data the view is hidden and gets the format applied to an empty string.
		if (getId("skin_city") != 0)
		{
			String format = getSkinString("skin_city");

			String city = "";
			if (data != null)
			{
				views.setViewVisibility(getId("skin_city"), View.VISIBLE);
				if (data.relCity != null)
				{
					city = data.relCity;
				}
				else
				{
					city = data.city;
				}
			}
			else
			{
				views.setViewVisibility(getId("skin_city"), View.INVISIBLE);
			}
			views.setTextViewText(getId("skin_city"), String.format(format, city));
		}

	}

	/** set time with digit images, except am pm */
	private void setSkinTimeImage(RemoteViews views)
	{
		// Runs if any one of the five digit views exists. It uses the same 12-hour mapping as
		// setTime and names images skin_time_ plus a digit, e.g. 7:42 hides the hour tens view and
		// draws skin_time_7, skin_time_4 and skin_time_2.
		if (getId("skin_time_hour_tens") != 0 || getId("skin_time_hour_unit") != 0
				|| getId("skin_time_minute_tens") != 0 || getId("skin_time_minute_unit") != 0
				|| getId("skin_time_colon") != 0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			if (!DateFormat.is24HourFormat(context))
			{
				if (hour > 12 && hour < 24)
				{
					hour = hour - 12;
				}
				else if (hour == 0 || hour == 24)
				{
					hour = 12;
				}
			}

			views.setViewVisibility(getId("skin_time_hour_tens"), hour < 10 ? View.GONE : View.VISIBLE);
			setImageBitmap(views, getId("skin_time_hour_tens"), "skin_time_" + hour / 10);
			setImageBitmap(views, getId("skin_time_hour_unit"), "skin_time_" + hour % 10);
			setImageBitmap(views, getId("skin_time_minute_tens"), "skin_time_" + minute / 10);
			setImageBitmap(views, getId("skin_time_minute_unit"), "skin_time_" + minute % 10);
			setImageBitmap(views, getId("skin_time_colon"), "skin_time_colon");

			String systemClockPackage = Config.getConfig().getSystemClockPackage();
			String systemClockActivity = Config.getConfig().getSystemClockActivity();
			Log.v(TAG, systemClockPackage + systemClockActivity);
			// All five digit views open the same clock activity when tapped, since their
			// PendingIntents share one intent and request code 0.
			if (systemClockPackage != null && systemClockActivity != null)
			{
				Intent intent = new Intent();
				intent.setClassName(systemClockPackage, systemClockActivity);
				views.setOnClickPendingIntent(getId("skin_time_hour_tens"),
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				views.setOnClickPendingIntent(getId("skin_time_hour_unit"),
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				views.setOnClickPendingIntent(getId("skin_time_minute_tens"),
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				views.setOnClickPendingIntent(getId("skin_time_minute_unit"),
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				views.setOnClickPendingIntent(getId("skin_time_colon"),
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}
	}

	/** set time except am pm, format is 1:%d, 2:%d */
	private void setSkinTime(RemoteViews views)
	{
		if (getId("skin_time") != 0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			if (!DateFormat.is24HourFormat(context))
			{
				if (hour > 12 && hour < 24)
				{
					hour = hour - 12;
				}
				else if (hour == 0 || hour == 24)
				{
					hour = 12;
				}
			}
			// The skin_time format receives hour then minute as ints, so a format such as %d:%02d
			// would render 9:05.
			String format = getSkinString("skin_time");
			views.setTextViewText(getId("skin_time"), String.format(format, hour, minute));

			String systemClockPackage = Config.getConfig().getSystemClockPackage();
			String systemClockActivity = Config.getConfig().getSystemClockActivity();
			Log.v(TAG, systemClockPackage + systemClockActivity);
			if (systemClockPackage != null && systemClockActivity != null)
			{
				Intent intent = new Intent();
				intent.setClassName(systemClockPackage, systemClockActivity);
				views.setOnClickPendingIntent(getId("skin_time"),
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}
	}

	/** set date, format is %d, %d */
	private void setSkinDate(RemoteViews views)
	{
		if (getId("skin_date") != 0)
		{
			// android.text.format.Time months are 0-based, hence the +1; the format gets month
			// then day, e.g. March 5 passes 3 and 5.
			Time now = new Time();
			now.setToNow();

			String format = getSkinString("skin_date");
			String date = String.format(format, (now.month + 1), now.monthDay);
			views.setTextViewText(getId("skin_date"), date);
		}

	}

	/** set week, format is %s */
	private void setSkinWeek(RemoteViews views)
	{
		if (getId("skin_week") != 0)
		{
			Time now = new Time();
			now.setToNow();

			// Time.weekDay is 0 for Sunday, so skin_weeks has to list its days starting from
			// Sunday.
			String[] weeks = getSkinStringArray("skin_weeks");
			String format = getSkinString("skin_week");
			String week = String.format(format, weeks[now.weekDay]);

			views.setTextViewText(getId("skin_week"), week);
		}
	}

	/** set Lunar, format is %s */
	private void setSkinLunar(RemoteViews views)
	{
		if (getId("skin_lunar") != 0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			String format = getSkinString("skin_lunar");
			// LunarUtil.getLunar supplies the lunar-date text that fills the single %s.
			String lunar = String.format(format, LunarUtil.getLunar(context, calendar));

			views.setTextViewText(getId("skin_lunar"), lunar);

		}

	}

	/** set festival, format is %s, %d */
	private void setSkinFestival(RemoteViews views)
	{
		if (getId("skin_festival") != 0)
		{
			FestivalDb.ClosestFestival cf = FestivalDb.getClosestFestival(context);
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			String solarFestival = FestivalDb.checkSolarTerms(context, year, month, day);

			String festival = "";

			// Same priority as setFestival: today's festival, then today's solar term, then the
			// skin_festival format filled with the closest festival's name and day offset, and
			// otherwise an empty string.
			if (cf != null && cf.offsetDay == 0)
			{
				festival = cf.festival;
			}
			else if (solarFestival != null)
			{
				festival = solarFestival;
			}
			else if (cf != null)
			{
				String format = getSkinString("skin_festival");
				festival = String.format(format, cf.festival, cf.offsetDay);
			}

			views.setTextViewText(getId("skin_festival"), festival);
		}
	}

	/** default image using xx_na, otherwise using xx_type */
	private void setSkinWeatherImage(RemoteViews views)
	{
		if (getId("skin_weather_image") != 0)
		{
			if (data != null && data.hasData)
			{
				Log.e(TAG, "skin type : " + data.getType());
				// Icon names are skin_weather_ plus the type from data, falling back to
				// skin_weather_na; setImageBitmap below may swap in a _5x2 variant.
				setImageBitmap(views, getId("skin_weather_image"), "skin_weather_" + data.getType());
			}
			else
			{
				setImageBitmap(views, getId("skin_weather_image"), "skin_weather_na");
			}
		}
	}

	/** prefer a drawable with the "_5x2" suffix when the skin provides one */
	@Override
	public void setImageBitmap(RemoteViews views, int viewId, String name)
	{
		// Every setImageBitmap call made on this object lands here, built-in path included: if a
		// drawable named name plus _5x2 exists, e.g. skin_weather_na_5x2 for skin_weather_na, it
		// replaces the plain name, so one package can hold size-specific art beside shared art.
		String name5x2 = name + "_5x2";
		if (getId(name5x2, "drawable") != 0)
		{
			name = name5x2;
		}
		super.setImageBitmap(views, viewId, name);
	}

	/** set weather, format is %s */
	private void setSkinWeather(RemoteViews views)
	{
		if (getId("skin_weather") != 0)
		{
			String format = getSkinString("skin_weather");
			String weather = "";
			if (data != null && data.hasData)
			{
				weather = String.format(format, data.getShortDescription());
			}
			views.setTextViewText(getId("skin_weather"), weather);
		}
	}

	/** set temp, format is %d */
	private void setSkinTemp(RemoteViews views)
	{

		if (getId("skin_temp") != 0)
		{
			String format = getSkinString("skin_temp");
			String temp = "";

			if (data != null && data.hasData)
			{
				// The current temperature is parsed to an Integer because the skin format expects
				// %d; without data the text is blank.
				temp = String.format(format, Integer.valueOf(data.getCurrentTemperature()));
			}
			views.setTextViewText(getId("skin_temp"), temp);
		}

	}

	private void setSkinTempImage(RemoteViews views)
	{
		// Runs if any of the four temperature image views exists. With data, the absolute
		// temperature is split into tens and unit images, e.g. -12 shows skin_temp_minus,
		// skin_temp_1 and skin_temp_2, and a one-digit value hides the tens view; without data all
		// four views are hidden.
		if (getId("skin_temp_minus") != 0 || getId("skin_temp_tens") != 0 || getId("skin_temp_unit") != 0
				|| getId("skin_temp_degree") != 0)
		{
			if (data != null && data.hasData)
			{
				int temp = Integer.valueOf(data.getCurrentTemperature());

				if (temp < 0)
				{
					// minus
					views.setViewVisibility(getId("skin_temp_minus"), View.VISIBLE);
					setImageBitmap(views, getId("skin_temp_minus"), "skin_temp_minus");
					temp = -temp;
				}
				else
				{
					views.setViewVisibility(getId("skin_temp_minus"), View.GONE);
				}

				if (temp / 10 == 0)
				{
					views.setViewVisibility(getId("skin_temp_tens"), View.GONE);
				}
				else
				{
					views.setViewVisibility(getId("skin_temp_tens"), View.VISIBLE);
					setImageBitmap(views, getId("skin_temp_tens"), "skin_temp_" + (temp / 10));
				}

				views.setViewVisibility(getId("skin_temp_unit"), View.VISIBLE);
				views.setViewVisibility(getId("skin_temp_degree"), View.VISIBLE);
				setImageBitmap(views, getId("skin_temp_unit"), "skin_temp_" + (temp % 10));
				setImageBitmap(views, getId("skin_temp_degree"), "skin_temp__degree");
			}
			else
			{
				views.setViewVisibility(getId("skin_temp_minus"), View.GONE);
				views.setViewVisibility(getId("skin_temp_tens"), View.GONE);
				views.setViewVisibility(getId("skin_temp_unit"), View.GONE);
				views.setViewVisibility(getId("skin_temp_degree"), View.GONE);
			}
		}
	}

	/** set temp_max, format is %d */
	private void setSkinTempMax(RemoteViews views)
	{

		if (getId("skin_temp_max") != 0)
		{
			String format = getSkinString("skin_temp_max");
			String tempMax = "";

			if (data != null && data.hasData)
			{
				tempMax = String.format(format, Integer.valueOf(data.getMaxTemperature()));
			}
			views.setTextViewText(getId("skin_temp_max"), tempMax);
		}
	}

	/** set temp_min, format is %d */
	private void setSkinTempMin(RemoteViews views)
	{

		if (getId("skin_temp_min") != 0)
		{
			String format = getSkinString("skin_temp_min");
			String tempMin = "";

			if (data != null && data.hasData)
			{
				tempMin = String.format(format, Integer.valueOf(data.getMinTemperature()));
			}
			views.setTextViewText(getId("skin_temp_min"), tempMin);
		}
	}

	/** set skin_feeltemp, format is %d */
	private void setSkinFeeltemp(RemoteViews views)
	{

		if (getId("skin_feeltemp") != 0)
		{
			String format = getSkinString("skin_feeltemp");
			String feeltemp = "";

			if (data != null && data.hasData)
			{
				feeltemp = String.format(format, Integer.valueOf(data.getCurrentRelFeelTemp()));
			}
			views.setTextViewText(getId("skin_feeltemp"), feeltemp);
		}
	}

	/** set wind, format is %s */
	private void setSkinWind(RemoteViews views)
	{
		if (getId("skin_wind") != 0)
		{
			String format = getSkinString("skin_wind");
			String windValue = "";

			if (data != null && data.hasData)
			{
				// TextUtils.isEmpty covers both null and empty, and either case shows N/A through
				// the same format; without data the text stays blank.
				if (!TextUtils.isEmpty(data.getWindDescription()))
				{
					windValue = String.format(format, data.getWindDescription());
				}
				else
				{
					windValue = String.format(format, "N/A");
				}
			}
			views.setTextViewText(getId("skin_wind"), windValue);
		}
	}

	/** set update_time, format is %s */
	private void setSkinUpdateTime(RemoteViews views)
	{
		if (getId("skin_update_time") != 0)
		{
			String format = getSkinString("skin_update_time");
			String updateTime = "";

			if (data != null && data.hasData)
			{
				// An updateDate of 0 leaves the text blank, as does missing data.
				if (data.updateDate != 0)
				{
					updateTime = String.format(format, WeatherData.getWidgetUpdateString(data.updateDate));
					
				}
			}
			views.setTextViewText(getId("skin_update_time"), updateTime);
		}
	}

	/** use update image */
	private void setSkinUpdateImage(RemoteViews views)
	{
		if (getId("skin_update_image") != 0 || getId("skin_update_progressbar") != 0)
		{
			setImageBitmap(views, getId("skin_update_image"), "skin_update_image");

			// While UpdateHandler reports an update in progress, the progress bar replaces the
			// refresh image; otherwise the image shows and the bar is hidden.
			if (UpdateHandler.getSelf().isUpdating())
			{
				views.setViewVisibility(getId("skin_update_image"), View.INVISIBLE);
				views.setViewVisibility(getId("skin_update_progressbar"), View.VISIBLE);
			}
			else
			{
				views.setViewVisibility(getId("skin_update_image"), View.VISIBLE);
				views.setViewVisibility(getId("skin_update_progressbar"), View.INVISIBLE);
			}
		}
	}

	/** set forecast, format is %s, %d, %d */
	private void setSkinForecast(RemoteViews views)
	{

		// The strings are read once before the loop. The loop stops at the first index whose four
		// views are all absent, so a skin can show fewer than four days as long as it numbers them
		// from 0 without gaps.
		String[] weeks = getSkinStringArray("skin_forecast_weeks");
		String formatWeek = getSkinString("skin_forecast_week");
		String formatMax = getSkinString("skin_forecast_max");
		String formatMin = getSkinString("skin_forecast_min");

		for (int i = 0; i < 4; i++)
		{
			if (getId("skin_forecast_icon_" + i) == 0 && getId("skin_forecast_week_" + i) == 0
					&& getId("skin_forecast_max_" + i) == 0 && getId("skin_forecast_min_" + i) == 0)
			{
				break;
			}

			if (data != null && data.hasData)
			{
				ServiceWeather w = data.serviceWeathers[i];
				
				Calendar date = Calendar.getInstance();
				// As in setForecast, DAY_OF_WEEK minus 1 indexes skin_forecast_weeks from Sunday,
				// and icons are skin_weather_forecast_ plus data.getWeatherType(i).
				date.setTime(new Date(System.currentTimeMillis() + i * 24 * 60 * 60 * 1000L));

				// week, max, min
				String week = String.format(formatWeek, weeks[date.get(Calendar.DAY_OF_WEEK) - 1]);
				String max = String.format(formatMax, w.getMaxTemp());
				String min = String.format(formatMin, w.getMinTemp());

				views.setViewVisibility(getId("skin_forecast_week_" + i), View.VISIBLE);
				views.setViewVisibility(getId("skin_forecast_max_" + i), View.VISIBLE);
				views.setViewVisibility(getId("skin_forecast_min_" + i), View.VISIBLE);
				views.setViewVisibility(getId("skin_forecast_icon_" + i), View.VISIBLE);

				views.setTextViewText(getId("skin_forecast_week_" + i), week);
				views.setTextViewText(getId("skin_forecast_max_" + i), max);
				views.setTextViewText(getId("skin_forecast_min_" + i), min);

				setImageBitmap(views, getId("skin_forecast_icon_" + i), "skin_weather_forecast_"
						+ data.getWeatherType(i));
			}
			else
			{
				views.setViewVisibility(getId("skin_forecast_week_" + i), View.INVISIBLE);
				views.setViewVisibility(getId("skin_forecast_max_" + i), View.INVISIBLE);
				views.setViewVisibility(getId("skin_forecast_min_" + i), View.INVISIBLE);
				views.setViewVisibility(getId("skin_forecast_icon_" + i), View.INVISIBLE);
			}
		}
	}

	private void setSkinFlower(RemoteViews views)
	{
		if (getId("skin_flower") != 0)
		{
			// The flower starts hidden and shows only when the setting is on and the state is
			// STATE_FLOWER, using skin_flower_ plus the type; unlike setFlower, every other state
			// leaves it hidden.
			views.setViewVisibility(getId("skin_flower"), View.INVISIBLE);
			if (Config.getConfig().getWidgetFlower())
			{
				 int flowerState =
				 GrowthSystem.getInstance().getFlowerState();
				 int flowerType = GrowthSystem.getInstance().getFlowerType();
				 Log.v(TAG, "setFlower:flowerState=" + flowerState + ", flowerType=" + flowerType);

				switch (flowerState)
				{
				case Flower.STATE_FLOWER:
					views.setViewVisibility(getId("skin_flower"), View.VISIBLE);
					setImageBitmap(views, getId("skin_flower"), "skin_flower_" + flowerType);
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Looks the name up in the selected package first; when getId returns 0, the app's own
	 * resources are searched instead, so a skin may leave out any string and use the built-in one.
	 */
	private String getSkinString(String name)
	{
		String s = null;
		int id = getId(name, "string");
		if (id != 0)
		{
			s = res.getString(id);
		}
		else
		{
			id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			s = context.getResources().getString(id);
		}
		return s;
	}

	/**
	 * Same two-step lookup as getSkinString, for string arrays: the selected package first, then
	 * the app's own resources when getId returns 0.
	 */
	private String[] getSkinStringArray(String name)
	{
		String[] s = null;
		int id = getId(name, "array");
		if (id != 0)
		{
			s = res.getStringArray(id);
		}
		else
		{
			id = context.getResources().getIdentifier(name, "array", context.getPackageName());
			s = context.getResources().getStringArray(id);
		}
		return s;
	}
}
