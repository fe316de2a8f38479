/*
 * Builds the RemoteViews for a 4x2 home-screen widget showing clock, date, festival, weather and
 * forecast. Each call to getRemoteViews first runs init, which picks the resource source (the skin
 * package named in Config, or the app's own package when that package cannot be found) and the
 * layout. The superclass then builds the views. One of two fill paths follows: populateData for
 * the built-in layout, or populateDataSkin for a skin. The fields packageName, res and layoutId
 * set in init, and the inherited data field, are shared by every setter, so init must run before
 * any of them.
 */
package com.dravinex.zqWeatherEn.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

/**
 * getInstance keeps at most one widget object per appWidgetId in the shared widgets map, so the
 * instance returned here may be reused across refreshes.
 */
public class Widget4x2 extends Widget {

	private static final String TAG = "Widget_4x2";

	/**
	 * Assigned only when the skin package context is created in init; if that lookup later fails,
	 * the field keeps its earlier value, which is null at first.
	 */
	Context skinContext = null;

	public Widget4x2(Context context, int appWidgetId) {
		super(context, appWidgetId);
	}

	/**
	 * Called on every getRemoteViews, so a skin package changed in Config takes effect on the next
	 * refresh without recreating the widget.
	 */
	private void init() {
		try {
			packageName = Config.getConfig().getSkinPlugPackage();
			// CONTEXT_IGNORE_SECURITY lets the app load resources from the separate skin package;
			// a NameNotFoundException, for a package that is not installed, drops to the app's own
			// package and resources.
			skinContext = context.createPackageContext(getPackageName(),Context.CONTEXT_IGNORE_SECURITY);
			res = skinContext.getResources();
		} catch (PackageManager.NameNotFoundException e) {
			packageName = context.getPackageName();
			res = context.getResources();
		}

		// The metrics come from the chosen resources, so a skin package reports the same display
		// as the app.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		String layout = "widget_4x2";
		// The Meizu layout is used only on the built-in resources and only when the display
		// measures exactly 640x960 pixels; skins and every other size use widget_4x2.
		if ((getPackageName().equals(context.getPackageName()))
				&& (Build.MANUFACTURER.equals("Meizu"))
				&& (screenWidth == 640) && (screenHeight == 960)) {
			layout = "widget_4x2_meizu";
		}
		layoutId = getLayoutId(layout);
		Log.i(TAG, "" + layoutId);
	}

	@Override
	public RemoteViews getRemoteViews() {
		// init must come first: it sets layoutId and res before the superclass builds the views
		// and before the fill methods read them.
		init();
		RemoteViews result = super.getRemoteViews();
		// A null result skips filling and is returned as is.
		if (result != null) {
			// The branch follows from init: when the skin lookup fell back, the package equals the
			// app's own and the built-in filler runs. Any other package name means a skin was
			// loaded.
			if (getPackageName().equals(context.getPackageName())) {
				populateData(result);
			} else {
				populateDataSkin(result);
			}
		}
		return result;

	}

	public static Widget4x2 getInstance(Context context, int appWidgetId) {

		// Locking on the shared map keeps two refreshes for the same id from both creating
		// instances. If the map holds a different Widget subclass for this id, that object is
		// deleted and replaced, so the cast below cannot fail.
		synchronized (widgets) {
			Widget instance = widgets.get(appWidgetId);
			if (instance == null) {
				instance = new Widget4x2(context, appWidgetId);
			} else if (!(instance instanceof Widget4x2)) {
				Log.e(TAG, "getInstance ClassCastException");
				instance.delete();
				instance = new Widget4x2(context, appWidgetId);
			}
			return (Widget4x2) instance;
		}
	}

	/**
	 * Fills the built-in layout. The setters run in sequence on the same RemoteViews, so a later
	 * setter overrides visibility set earlier in this method.
	 */
	private void populateData(RemoteViews widgetLayout) {
		Log.v(TAG, "populateData");
		// 显示日期时间信息
		widgetLayout.setViewVisibility(getId("widget_time_info"),
				View.VISIBLE);

		// 显示天气信息
		widgetLayout.setViewVisibility(getId("widget_weather_info"),
				View.VISIBLE);
		// State 0 shows the current-weather panel and anything else shows the forecast panel.
		// setForecast runs later and sets weather_forecast again, so the forecast ends up visible
		// only when the state is exactly 1 and weather data exists.
		if (Config.getConfig().getState() == 0) {
			widgetLayout.setViewVisibility(getId("weather_current"),
					View.VISIBLE);
			widgetLayout.setViewVisibility(getId("weather_forecast"),
					View.INVISIBLE);
		} else {
			widgetLayout.setViewVisibility(getId("weather_current"),
					View.INVISIBLE);
			widgetLayout.setViewVisibility(getId("weather_forecast"),
					View.VISIBLE);
		}

		// Style 0 draws the city underline and divider in opaque black; every other style uses
		// opaque white. This matches the black digit images chosen for style 0 in setWeatherInfo
		// and setTime.
		if (Config.getConfig().getStyle() == 0) {
			widgetLayout.setInt(getId("widget_city_underline"),
					"setBackgroundColor", 0xff000000);
			widgetLayout.setInt(getId("widget_divider"), "setBackgroundColor",
					0xff000000);
		} else {
			widgetLayout.setInt(getId("widget_city_underline"),
					"setBackgroundColor", 0xffffffff);
			widgetLayout.setInt(getId("widget_divider"), "setBackgroundColor",
					0xffffffff);
		}

		setBackground(widgetLayout);

		setCity(widgetLayout);
		setWeek(widgetLayout);
		setDate(widgetLayout);
		setLunar(widgetLayout);
		setTime(widgetLayout);
		setFestival(widgetLayout);
		setForecast(widgetLayout);
		setFlower(widgetLayout);
		setUpdate(widgetLayout);
		setWeatherInfo(widgetLayout);

		// Tapping the board opens WelcomeActivity with the extra enterAddWidget set to true.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
		// keeping stale ones.
		Intent regularClick = new Intent(context, WelcomeActivity.class);
		regularClick.addCategory(Intent.CATEGORY_LAUNCHER);
		regularClick.setAction(Intent.ACTION_MAIN);
		regularClick.putExtra("enterAddWidget", true);
		regularClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		regularClick.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				regularClick, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetLayout.setOnClickPendingIntent(getId("widget_board"),
				pendingIntent);

		// 更换城市
		Intent intentCity = new Intent("CHANGE_CITY");
		// The three broadcasts share request code 0 but carry different actions, and PendingIntent
		// matching compares actions, so each tap target gets its own PendingIntent.
		PendingIntent intentCityPending = PendingIntent.getBroadcast(
				context, 0, intentCity, 0);

		widgetLayout.setOnClickPendingIntent(getId("widget_city"),
				intentCityPending);

		// 更换状态
		Intent intentState = new Intent("CHANGE_STATE");
		PendingIntent intentStatePending = PendingIntent.getBroadcast(
				context, 0, intentState, 0);
		widgetLayout.setOnClickPendingIntent(getId("widget_mark"),
				intentStatePending);

		// 更新天气
		Intent intentUpdate = new Intent("UPDATE_WEATHER");
		PendingIntent intentUpdatePending = PendingIntent.getBroadcast(
				context, 0, intentUpdate, 0);
		widgetLayout.setOnClickPendingIntent(getId("widget_update_icon"),
				intentUpdatePending);
	}

	@Override
	protected void setCity(RemoteViews widgetLayout) {
		if (data != null) {
			widgetLayout.setViewVisibility(getId("widget_city"), View.VISIBLE);
			if (data.relCity != null) {
				String city = data.relCity;
				if (data.relCity.length() > 6) {
					city = city.substring(0, 6);
					city += "...";
				}
				setText(widgetLayout, getId("widget_city"), city);
			} else {
				setText(widgetLayout, getId("widget_city"), data.city);
			}
		} else {
			widgetLayout.setViewVisibility(getId("widget_city"),
					View.INVISIBLE);
			setText(widgetLayout, getId("widget_city"), "");
		}
	}

	/**
	 * Draws the current temperature as digit images rather than text. Minimum and maximum are
	 * plain text, and the icon name is "widget_w_" plus the weather type.
	 */
	private void setWeatherInfo(RemoteViews widgetLayout) {
		if (data != null && data.hasData) {
			widgetLayout.setViewVisibility(getId("current_temp"), View.VISIBLE);
			widgetLayout.setViewVisibility(getId("current_temp_min"),
					View.VISIBLE);
			widgetLayout.setViewVisibility(getId("current_temp_max"),
					View.VISIBLE);

			// Style 0 selects the black digit set, matching the black lines chosen in
			// populateData.
			String widgetPrefix = "widget_t_";
			if (Config.getConfig().getStyle() == 0) {
				widgetPrefix = "widget_t_black_";
			}
			int current = Integer.valueOf(data.getCurrentTemperature());
			// The sign is handled separately. For -7 the minus image is shown and current becomes
			// 7; 7 / 10 is 0, so the tens digit is gone and the units image is the prefix plus
			// "7". For 23 the tens image ends in "2" and the units image ends in "3".
			if (current < 0) {
				widgetLayout.setViewVisibility(getId("current_temp_minus"),
						View.VISIBLE);
				current = -current;
			} else {
				widgetLayout.setViewVisibility(getId("current_temp_minus"),
						View.GONE);
			}
			if (current / 10 == 0) {
				widgetLayout.setViewVisibility(getId("current_temp_tens"),
						View.GONE);
			} else {
				widgetLayout.setViewVisibility(getId("current_temp_tens"),
						View.VISIBLE);
				setImageBitmap(widgetLayout, getId("current_temp_tens"),
						widgetPrefix + current / 10);
			}
			// The minus image is set on every run, but its visibility was already decided above,
			// so it only appears for negative readings.
			setImageBitmap(widgetLayout, getId("current_temp_minus"),
					widgetPrefix + "minus");
			setImageBitmap(widgetLayout, getId("current_temp_unit"),
					widgetPrefix + (current % 10));
			setImageBitmap(widgetLayout, getId("current_temp_degree"),
					widgetPrefix + "degree");
			setImageBitmap(widgetLayout, getId("current_temp_min_degree"),
					widgetPrefix + "degree");
			setImageBitmap(widgetLayout, getId("current_temp_max_degree"),
					widgetPrefix + "degree");

			setText(widgetLayout, getId("current_temp_min_value"), ""
					+ data.getMinTemperature());
			setText(widgetLayout, getId("current_temp_max_value"), ""
					+ data.getMaxTemperature());
			setImageBitmap(widgetLayout, getId("widget_weather_icon"),
					"widget_w_" + data.getType());

			widgetLayout.setViewVisibility(getId("update_state"), View.VISIBLE);
			setText(widgetLayout, getId("update_state"),
					WeatherData.getWidgetUpdateString(data.updateDate));
		} else {
			widgetLayout.setViewVisibility(getId("current_temp"),
					View.INVISIBLE);
			widgetLayout.setViewVisibility(getId("current_temp_min"),
					View.INVISIBLE);
			widgetLayout.setViewVisibility(getId("current_temp_max"),
					View.INVISIBLE);
			widgetLayout.setViewVisibility(getId("update_state"),
					View.INVISIBLE);
			setImageBitmap(widgetLayout, getId("widget_weather_icon"),
					"widget_w_na");
		}
	}

	private void setTime(RemoteViews widgetLayout) {
		// Builds the clock from digit images in the same style-dependent set as the temperature.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		String widgetPrefix = "widget_t_";
		if (Config.getConfig().getStyle() == 0) {
			widgetPrefix = "widget_t_black_";
		}
		// In 12-hour mode hours 13 to 23 drop by 12 and hour 0 becomes 12. HOUR_OF_DAY only yields
		// 0 to 23, so the 24 check never matches. For example 00:05 shows 12:05 AM and 15:40 shows
		// 3:40 PM. The AM/PM label is read from Calendar.AM_PM, not from the adjusted hour.
		if (!DateFormat.is24HourFormat(context)) {
			if (hour > 12 && hour < 24) {
				hour -= 12;
			} else if (hour == 0 || hour == 24) {
				hour = 12;
			}
			widgetLayout.setViewVisibility(getId("widget_time_am_pm"),
					View.VISIBLE);
			int am_pm = calendar.get(Calendar.AM_PM);
			setText(widgetLayout, getId("widget_time_am_pm"),
					(am_pm == Calendar.AM) ? "AM" : "PM");
		} else {
			widgetLayout.setViewVisibility(getId("widget_time_am_pm"),
					View.GONE);
		}
		// Hours below 10 hide the tens digit, so 3:40 shows a single hour digit.
		if (hour < 10) {
			widgetLayout.setViewVisibility(getId("widget_time_hour1"),
					View.GONE);
		} else {
			widgetLayout.setViewVisibility(getId("widget_time_hour1"),
					View.VISIBLE);
			setImageBitmap(widgetLayout, getId("widget_time_hour1"),
					widgetPrefix + hour / 10);
		}
		setImageBitmap(widgetLayout, getId("widget_time_hour1"), widgetPrefix
				+ hour / 10);
		setImageBitmap(widgetLayout, getId("widget_time_hour2"), widgetPrefix
				+ hour % 10);
		setImageBitmap(widgetLayout, getId("widget_time_minute1"),
				widgetPrefix + minute / 10);
		setImageBitmap(widgetLayout, getId("widget_time_minute2"),
				widgetPrefix + minute % 10);
		setImageBitmap(widgetLayout, getId("widget_time_colon"), widgetPrefix
				+ "colon");

		// The time only becomes a shortcut to the clock app when Config holds both a package and
		// an activity name; otherwise no click handler is set on widget_time here.
		String packageName = Config.getConfig().getSystemClockPackage();
		String activityName = Config.getConfig().getSystemClockActivity();
		Log.v(TAG, packageName + activityName);
		if (packageName != null && activityName != null) {
			Intent regularClick = new Intent();
			regularClick.setClassName(packageName, activityName);
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0, regularClick, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetLayout.setOnClickPendingIntent(getId("widget_time"),
					pendingIntent);
		}
	}

	/**
	 * Shows at most one label, chosen in this order: a festival falling today, then a solar term
	 * falling today, then the nearest festival with its day offset through the
	 * widget_last_festival format, and finally an empty string.
	 */
	private void setFestival(RemoteViews widgetLayout) {
		FestivalDb.ClosestFestival festival = FestivalDb
				.getClosestFestival(context);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added before the solar-term lookup; January is
		// passed as 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		String solarFestival = FestivalDb.checkSolarTerms(
				context, year, month, date);

		if (festival != null) {
			if (festival.offsetDay == 0) {
				setText(widgetLayout, getId("current_festival"),
						festival.festival);
			} else if (solarFestival != null) {
				setText(widgetLayout, getId("current_festival"),
						solarFestival);
			} else {
				setText(widgetLayout, getId("current_festival"),
						res.getString(R.string.widget_last_festival,
								festival.festival, festival.offsetDay));
			}
		} else if (solarFestival != null) {
			setText(widgetLayout, getId("current_festival"), solarFestival);
		} else {
			setText(widgetLayout, getId("current_festival"), "");
		}
	}

	private void setForecast(RemoteViews widgetLayout) {
		// Requires state 1 and data; otherwise the panel is hidden, which overrides the visibility
		// set in populateData.
		if (Config.getConfig().getState() == 1
				&& data != null && data.hasData) {
			widgetLayout.setViewVisibility(getId("weather_forecast"),
					View.VISIBLE);
			// Fills four days and reads serviceWeathers[0] to [3], so the array must hold at least
			// four entries whenever hasData is true.
			for (int i = 0; i < 4; i++) {
				ServiceWeather serviceWeather = data.serviceWeathers[i];
				Calendar calendar = Calendar.getInstance();
				// Day i is now plus i times 86400000 ms, one day each. DAY_OF_WEEK runs from 1
				// (Sunday) to 7, so subtracting 1 indexes the widget_weeks array from Sunday. A
				// Wednesday gives 4 and reads entry 3.
				Date d = new Date(System.currentTimeMillis() + i * 86400000L);
				calendar.setTime(d);
				setText(widgetLayout, getId("forecast_week_" + i),
						res.getStringArray(R.array.widget_weeks)[calendar
								.get(Calendar.DAY_OF_WEEK) - 1]);
				// The range text is written minimum first, as in "3°/11°".
				setText(widgetLayout, getId("forecast_range_" + i),
						serviceWeather.getMinTemp() + "°/"
								+ serviceWeather.getMaxTemp() + "°");
				if (Config.getConfig().getStyle() == 0) {
					setImageBitmap(widgetLayout, getId("forecast_icon_" + i),
							"widget_w_" + data.getWeatherType(i));
				} else {
					setImageBitmap(widgetLayout, getId("forecast_icon_" + i),
							"widget_w_" + data.getWeatherType(i));
				}
			}
		} else {
			widgetLayout.setViewVisibility(getId("weather_forecast"),
					View.INVISIBLE);
		}
	}

	private void setFlower(RemoteViews widgetLayout) {
		// With the flower setting off, or in STATE_NULL, the view is GONE. STATE_FLOWER shows the
		// "above_sample_" image for the flower type. Any other state leaves the visibility as the
		// layout or the previous update left it.
		if (!Config.getConfig().getWidgetFlower()) {
			widgetLayout.setViewVisibility(getId("widget_flower"),
					View.GONE);
		} else {
			int flowerState = GrowthSystem.getInstance().getFlowerState();
			int flowerType = GrowthSystem.getInstance().getFlowerType();
			Log.v(TAG, "setFlower:flowerState=" + flowerState + ", flowerType="
					+ flowerType);
			// -1: hidden, 1: shown above the widget
			switch (flowerState) {
			case Flower.STATE_NULL:
				widgetLayout.setViewVisibility(getId("widget_flower"),
						View.GONE);
				break;
			case Flower.STATE_FLOWER:
				widgetLayout.setViewVisibility(getId("widget_flower"),
						View.VISIBLE);
				setImageBitmap(widgetLayout, getId("widget_flower"),
						"above_sample_" + flowerType);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills a skin layout. Each setter first checks the resolved id and treats 0 as the view being
	 * absent, so a skin can omit any element and the rest still work.
	 */
	private void populateDataSkin(RemoteViews widgetLayout) {
		Log.v(TAG, "populateDataSkin");
		setSkinCity(widgetLayout);
		setSkinTimeImage(widgetLayout);
		setSkinTime(widgetLayout);
		setSkinDate(widgetLayout);
		setSkinWeek(widgetLayout);
		setSkinLunar(widgetLayout);
		setSkinFestival(widgetLayout);
		setSkinWeatherImage(widgetLayout);
		setSkinWeather(widgetLayout);
		setSkinTemp(widgetLayout);
		setSkinTempImage(widgetLayout);
		setSkinTempMax(widgetLayout);
		setSkinTempMin(widgetLayout);
		setSkinFeeltemp(widgetLayout);
		setSkinWind(widgetLayout);
		setSkinUpdateTime(widgetLayout);
		setSkinUpdateImage(widgetLayout);
		setSkinForecast(widgetLayout);
		setSkinFlower(widgetLayout);

		// Same launch intent as the built-in path, but bound to the widget_4x2 root. The skin path
		// offers no state-switch target.
		Intent regularClick = new Intent(context, WelcomeActivity.class);
		regularClick.addCategory(Intent.CATEGORY_LAUNCHER);
		regularClick.setAction(Intent.ACTION_MAIN);
		regularClick.putExtra("enterAddWidget", true);
		regularClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		regularClick.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				regularClick, PendingIntent.FLAG_UPDATE_CURRENT);
		widgetLayout.setOnClickPendingIntent(getId("widget_4x2"),
				pendingIntent);

		// 更换城市
		Intent intentCity = new Intent("CHANGE_CITY");
		PendingIntent intentCityPending = PendingIntent.getBroadcast(
				context, 0, intentCity, 0);
		widgetLayout.setOnClickPendingIntent(getId("skin_city"),
				intentCityPending);

		// 更新天气
		Intent intentUpdate = new Intent(
				"UPDATE_WEATHER");
		PendingIntent intentUpdatePending = PendingIntent.getBroadcast(
				context, 0, intentUpdate, 0);
		widgetLayout.setOnClickPendingIntent(getId("skin_update"),
				intentUpdatePending);
	}

	/**
	 * The city is passed through the skin's own format string. Unlike setCity it is not truncated.
	 * With no data an empty name is formatted and the view is hidden.
	 */
	private void setSkinCity(RemoteViews widgetLayout) {
		int id = getId("skin_city");
		if (id != 0) {
			String format = getSkinString("skin_city");
			String city = "";
			if (data != null) {
				widgetLayout.setViewVisibility(getId("skin_city"),
						View.VISIBLE);
				if (data.relCity != null) {
					city = data.relCity;
				} else {
					city = data.city;
				}
			} else {
				widgetLayout.setViewVisibility(getId("skin_city"),
						View.INVISIBLE);
			}
			widgetLayout.setTextViewText(getId("skin_city"),
					String.format(format, city));
		}
	}

	/**
	 * Runs when at least one of the five clock image views exists. The digit images use
	 * "skin_time_" names whatever the style, and there is no AM/PM view. At 9:07 in 12-hour mode
	 * the hour tens view is gone and the images shown are "skin_time_9", "skin_time_0" and
	 * "skin_time_7".
	 */
	private void setSkinTimeImage(RemoteViews widgetLayout) {
		int id_hour_tens = getId("skin_time_hour_tens");
		int id_hour_unit = getId("skin_time_hour_unit");
		int id_minute_tens = getId("skin_time_minute_tens");
		int id_minute_unit = getId("skin_time_minute_unit");
		int id_colon= getId("skin_time_colon");
		if (id_hour_tens != 0
				|| id_hour_unit != 0
				|| id_minute_tens != 0
				|| id_minute_unit != 0
				|| id_colon != 0) {

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			if (!DateFormat.is24HourFormat(context)) {
				if (hour > 12 && hour < 24) {
					hour -= 12;
				} else if (hour == 0 || hour == 24) {
					hour = 12;
				}
			}

			widgetLayout.setViewVisibility(getId("skin_time_hour_tens"),hour < 10 ? View.GONE : View.VISIBLE);

			setImageBitmap(widgetLayout, getId("skin_time_hour_tens"), "skin_time_" + hour / 10);
			setImageBitmap(widgetLayout, getId("skin_time_hour_unit"), "skin_time_" + hour % 10);
			setImageBitmap(widgetLayout, getId("skin_time_minute_tens"), "skin_time_" + minute / 10);
			setImageBitmap(widgetLayout, getId("skin_time_minute_unit"), "skin_time_" + minute % 10);
			setImageBitmap(widgetLayout, getId("skin_time_colon"), "skin_time_colon");

			// The same clock shortcut is attached to all five images, so a tap anywhere on the
			// skin clock opens the configured activity.
			String packageName = Config.getConfig().getSystemClockPackage();
			String activityName = Config.getConfig().getSystemClockActivity();
			Log.v(TAG, packageName + activityName);
			if (packageName != null && activityName != null) {
				Intent regularClick = new Intent();
				regularClick.setClassName(packageName, activityName);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, regularClick, PendingIntent.FLAG_UPDATE_CURRENT);
				widgetLayout.setOnClickPendingIntent(getId("skin_time_hour_tens")
						, pendingIntent);
				widgetLayout.setOnClickPendingIntent(getId("skin_time_hour_unit")
						, pendingIntent);
				widgetLayout.setOnClickPendingIntent(getId("skin_time_minute_tens")
						, pendingIntent);
				widgetLayout.setOnClickPendingIntent(getId("skin_time_minute_unit")
						, pendingIntent);
				widgetLayout.setOnClickPendingIntent(getId("skin_time_colon")
						, pendingIntent);
			}

		}
	}

	/**
	 * Text form of the clock. The skin format receives the adjusted hour and then the minute as
	 * integers, so the skin decides padding and separators.
	 */
	private void setSkinTime(RemoteViews widgetLayout) {
		int id = getId("skin_time");
		if (id != 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			if (!DateFormat.is24HourFormat(context)) {
				if (hour > 12 && hour < 24) {
					hour -= 12;
				} else if (hour == 0 || hour == 24) {
					hour = 12;
				}
			}
			String format = getSkinString("skin_time");
			widgetLayout.setTextViewText(getId("skin_time"),
					String.format(format, hour, minute));

			String packageName = Config.getConfig().getSystemClockPackage();
			String activityName = Config.getConfig().getSystemClockActivity();
			Log.v(TAG, packageName + activityName);
			if (packageName != null && activityName != null) {
				Intent regularClick = new Intent();
				regularClick.setClassName(packageName, activityName);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, regularClick, PendingIntent.FLAG_UPDATE_CURRENT);
				widgetLayout.setOnClickPendingIntent(getId("skin_time"),
						pendingIntent);
			}

		}
	}

	/**
	 * Time.month is zero-based, so the format receives month plus 1 and then the day of the month.
	 */
	private void setSkinDate(RemoteViews widgetLayout) {
		int id = getId("skin_date");
		if (id != 0) {
			Time t = new Time();
			t.setToNow();
			String format = getSkinString("skin_date");
			String text = String.format(format, t.month + 1, t.monthDay);
			widgetLayout.setTextViewText(id, text);
		}
	}

	/**
	 * Time.weekDay runs from 0 (Sunday) to 6 and indexes skin_weeks directly, so that array needs
	 * seven entries in Sunday-first order.
	 */
	private void setSkinWeek(RemoteViews widgetLayout) {
		int id = getId("skin_week");
		if (id != 0) {
			Time t = new Time();
			t.setToNow();
			String[] weeks = getSkinStringArray("skin_weeks");
			String format = getSkinString("skin_week");

			String text = String.format(format, weeks[t.weekDay]);
			widgetLayout.setTextViewText(id, text);
		}
	}

	/**
	 * The lunar date text from LunarUtil for the current moment is inserted into the skin format.
	 */
	private void setSkinLunar(RemoteViews widgetLayout) {
		int id = getId("skin_lunar");
		if (id != 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			String format = getSkinString("skin_lunar");

			String text = String.format(format,
					LunarUtil.getLunar(context, calendar));
			widgetLayout.setTextViewText(id, text);
		}
	}

	/**
	 * Uses the same priority as setFestival. The skin_festival format is applied only to the
	 * upcoming-festival case, receiving the name and then the day offset; a festival or solar term
	 * falling today is shown as its bare name.
	 */
	private void setSkinFestival(RemoteViews widgetLayout) {
		int id = getId("skin_festival");
		if (id != 0) {
			FestivalDb.ClosestFestival festival = FestivalDb
					.getClosestFestival(context);
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			String solarFestival = FestivalDb.checkSolarTerms(
					context, year, month, date);
			String text = "";

			if (festival != null && festival.offsetDay == 0) {
				text = festival.festival;
			} else if (solarFestival != null) {
				text = solarFestival;
			} else if (festival != null) {
				String format = getSkinString("skin_festival");

				text = String.format(format, festival.festival,
						festival.offsetDay);
			}
			widgetLayout.setTextViewText(id, text);

		}
	}

	/**
	 * The image name is "skin_weather_" plus the weather type, or "skin_weather_na" when there is
	 * no data.
	 */
	private void setSkinWeatherImage(RemoteViews widgetLayout) {
		int id = getId("skin_weather_image");
		if (id != 0) {
			if (data != null && data.hasData) {
				setImageBitmap(widgetLayout, id, "skin_weather_"
						+ data.getType());
			} else {
				setImageBitmap(widgetLayout, id,
						"skin_weather_na");
			}
		}
	}

	/**
	 * In this and the temperature setters below, the format is read before the data check, and the
	 * text is cleared to an empty string when there is no data.
	 */
	private void setSkinWeather(RemoteViews widgetLayout) {
		int id = getId("skin_weather");
		if (id != 0) {
			String format = getSkinString("skin_weather");
			String type = "";
			if (data != null && data.hasData) {
				type = String.format(format, data.getShortDescription());
			}
			widgetLayout.setTextViewText(getId("skin_weather"), type);
		}
	}

	private void setSkinTemp(RemoteViews widgetLayout) {
		int id = getId("skin_temp");
		if (id != 0) {
			String format = getSkinString("skin_temp");
			String temp = "";
			if (data != null && data.hasData) {
				// The reading is converted with Integer.valueOf before formatting, so the skin
				// format receives an Integer rather than the raw value.
				temp = String.format(format,
						Integer.valueOf(data.getCurrentTemperature()));
			}
			widgetLayout.setTextViewText(getId("skin_temp"), temp);
		}
	}

	/**
	 * Runs when any of the four temperature image views exists and follows the same digit split as
	 * setWeatherInfo. For -12 the minus image shows, the tens image is "skin_temp_1" and the units
	 * image is "skin_temp_2". Without data all four views are GONE.
	 */
	private void setSkinTempImage(RemoteViews widgetLayout) {
		int id_minus = getId("skin_temp_minus");
		int id_tens = getId("skin_temp_tens");
		int id_unit = getId("skin_temp_unit");
		int id_degree = getId("skin_temp_degree");

		if (id_minus != 0 || id_tens != 0 || id_unit != 0 || id_degree != 0) {
			if (data != null && data.hasData) {
				int current = Integer.valueOf(data
						.getCurrentTemperature());
				if (current < 0) {
					widgetLayout.setViewVisibility(
							getId("skin_temp_minus"), View.VISIBLE);
					setImageBitmap(widgetLayout,
							getId("skin_temp_minus"), "skin_temp_minus");
					current = -current;
				} else {
					widgetLayout.setViewVisibility(
							getId("skin_temp_minus"), View.GONE);
				}
				if (current / 10 == 0) {
					widgetLayout.setViewVisibility(
							getId("skin_temp_tens"), View.GONE);

				} else {
					widgetLayout.setViewVisibility(
							getId("skin_temp_tens"), View.VISIBLE);
					setImageBitmap(widgetLayout,
							getId("skin_temp_tens"), "skin_temp_"
									+ current / 10);
				}
				widgetLayout.setViewVisibility(getId("skin_temp_unit"),
						View.VISIBLE);
				widgetLayout.setViewVisibility(getId("skin_temp_degree"),
						View.VISIBLE);
				setImageBitmap(widgetLayout, getId("skin_temp_unit"),
						"skin_temp_" + (current % 10));
				setImageBitmap(widgetLayout, getId("skin_temp_degree"),
						"skin_temp_" + "_degree");
			} else {
				widgetLayout.setViewVisibility(getId("skin_temp_minus"),
						View.GONE);
				widgetLayout.setViewVisibility(getId("skin_temp_tens"),
						View.GONE);
				widgetLayout.setViewVisibility(getId("skin_temp_unit"),
						View.GONE);
				widgetLayout.setViewVisibility(getId("skin_temp_degree"),
						View.GONE);
			}
		}
	}

	/**
	 * Formats the forecast maximum for today as an Integer; the method below does the same for the
	 * minimum.
	 */
	private void setSkinTempMax(RemoteViews widgetLayout) {
		int id = getId("skin_temp_max");
		if (id != 0) {
			String format = getSkinString("skin_temp_max");
			String temp = "";
			if (data != null && data.hasData) {
				temp = String.format(format,
						Integer.valueOf(data.getMaxTemperature()));
			}
			widgetLayout.setTextViewText(getId("skin_temp_max"), temp);
		}
	}

	private void setSkinTempMin(RemoteViews widgetLayout) {
		int id = getId("skin_temp_min");
		if (id != 0) {
			String format = getSkinString("skin_temp_min");
			String temp = "";
			if (data != null && data.hasData) {
				temp = String.format(format,
						Integer.valueOf(data.getMinTemperature()));
			}
			widgetLayout.setTextViewText(getId("skin_temp_min"), temp);
		}
	}

	/**
	 * Formats the feels-like temperature reported by the data object, converted to an Integer
	 * first.
	 */
	private void setSkinFeeltemp(RemoteViews widgetLayout) {
		int id = getId("skin_feeltemp");
		if (id != 0) {
			String format = getSkinString("skin_feeltemp");

			String feeltemp = "";
			if (data != null && data.hasData) {
				feeltemp = String.format(format,
						Integer.valueOf(data.getCurrentRelFeelTemp()));
			}
			widgetLayout.setTextViewText(getId("skin_feeltemp"), feeltemp);
		}
	}

	/**
	 * With data present an empty or null wind description is shown as "N/A" through the skin
	 * format. Without data the text is cleared.
	 */
	private void setSkinWind(RemoteViews widgetLayout) {
		int id = getId("skin_wind");
		if (id != 0) {
			String format = getSkinString("skin_wind");
			String wind = "";
			if (data != null && data.hasData) {
				if (!TextUtils.isEmpty(data.getWindDescription()))
					wind = String.format(format, data.getWindDescription());
				else
					wind = String.format(format, "N/A");
			}
			widgetLayout.setTextViewText(getId("skin_wind"), wind);
		}
	}

	/**
	 * The index text is filled only when the current AQI string is non-empty; otherwise it is
	 * cleared.
	 */
	private void setSkinAqiIndex(RemoteViews widgetLayout) {
		int id = getId("skin_aqi_index");
		if (id != 0) {
			String format = getSkinString("skin_aqi_index");
			String index = "";
			if (data != null
					&& data.hasData
					&& !TextUtils.isEmpty(data
							.getCurrentAqi())) {
				index = String.format(format, data.getCurrentAqi());
			}
			widgetLayout.setTextViewText(getId("skin_aqi_index"), index);
		}
	}

	private void setSkinAqiLevel(RemoteViews widgetLayout) {
		int id = getId("skin_aqi_level");
		if (id != 0) {
			String format = getSkinString("skin_aqi_level");
			String[] levels = getSkinStringArray("skin_aqi_levels");
			String level = "";
			widgetLayout.setTextViewText(getId("skin_aqi_level"), level);
		}
	}

	/**
	 * Hides the AQI image whenever the skin layout contains one.
	 */
	private void setSkinAqiImage(RemoteViews widgetLayout) {
		int id = getId("skin_aqi_image");
		if (id != 0) {
			widgetLayout.setViewVisibility(id, View.INVISIBLE);
		}
	}

	/**
	 * An updateDate of 0 is treated like missing data and clears the text.
	 */
	private void setSkinUpdateTime(RemoteViews widgetLayout) {
		int id = getId("skin_update_time");
		if (id != 0) {
			String format = getSkinString("skin_update_time");
			String date = "";
			if (data != null && data.hasData
					&& data.updateDate != 0) {
				date = String
						.format(format, WeatherData
								.getWidgetUpdateString(data.updateDate));
			}
			widgetLayout.setTextViewText(getId("skin_update_time"), date);
		}
	}

	/**
	 * While UpdateHandler reports an update in progress, the refresh image is swapped for the
	 * progress bar. The next refresh, after the update ends, swaps them back.
	 */
	private void setSkinUpdateImage(RemoteViews widgetLayout) {
		int id_image = getId("skin_update_image");
		int id_progressbar = getId("skin_update_progressbar");
		if(id_image != 0 || id_progressbar != 0){
			setImageBitmap(widgetLayout, id_image, "skin_update_image");
			if(UpdateHandler.getSelf().isUpdating()){
				widgetLayout.setViewVisibility(id_image, View.INVISIBLE);
				widgetLayout.setViewVisibility(id_progressbar, View.VISIBLE);
			}else{
				widgetLayout.setViewVisibility(id_image, View.VISIBLE);
				widgetLayout.setViewVisibility(id_progressbar, View.INVISIBLE);
			}
		}
	}

	/**
	 * The four format strings are read once and shared by all days. Day indexing and the one-day
	 * step match setForecast.
	 */
	private void setSkinForecast(RemoteViews widgetLayout) {
		String[] weeks = getSkinStringArray("skin_forecast_weeks");
		String format_week = getSkinString("skin_forecast_week");
		String format_max = getSkinString("skin_forecast_max");
		String format_min = getSkinString("skin_forecast_min");
		for (int i = 0; i < 4; i++) {
			// The loop stops at the first day for which none of the four views exists. A skin that
			// defines only days 0 to 2 therefore ends at i = 3, and day numbers must run on from 0
			// without gaps.
			if (getId("skin_forecast_icon_" + i) == 0
					&& getId("skin_forecast_week_" + i) == 0
					&& getId("skin_forecast_max_" + i) == 0
					&& getId("skin_forecast_min_" + i) == 0)
				break;

			if (data != null && data.hasData) {
				// Reads serviceWeathers[i] for every day the skin defines, up to index 3.
				ServiceWeather serviceWeather = data.serviceWeathers[i];

				Calendar calendar = Calendar.getInstance();
				Date d = new Date(System.currentTimeMillis() + i * 86400000L);
				calendar.setTime(d);
				String week = String.format(format_week, weeks[calendar
						.get(Calendar.DAY_OF_WEEK) - 1]);

				String max = String.format(format_max,
						serviceWeather.getMaxTemp());
				String min = String.format(format_min,
						serviceWeather.getMinTemp());

				widgetLayout.setViewVisibility(
						getId("skin_forecast_week_" + i), View.VISIBLE);
				widgetLayout.setViewVisibility(
						getId("skin_forecast_max_" + i), View.VISIBLE);
				widgetLayout.setViewVisibility(
						getId("skin_forecast_min_" + i), View.VISIBLE);
				widgetLayout.setViewVisibility(getId("skin_forecast_icon_"
						+ i), View.VISIBLE);

				widgetLayout.setTextViewText(getId("skin_forecast_week_" + i),
						week);
				widgetLayout.setTextViewText(getId("skin_forecast_max_" + i),
						max);
				widgetLayout.setTextViewText(getId("skin_forecast_min_" + i),
						min);
				setImageBitmap(widgetLayout, getId("skin_forecast_icon_" + i),
						"skin_weather_icon_" + data.getWeatherType(i));
			} else {
				// Without data each day's views are made invisible but keep their space in the
				// layout.
				widgetLayout.setViewVisibility(
						getId("skin_forecast_week_" + i), View.INVISIBLE);
				widgetLayout.setViewVisibility(
						getId("skin_forecast_max_" + i), View.INVISIBLE);
				widgetLayout.setViewVisibility(
						getId("skin_forecast_min_" + i), View.INVISIBLE);
				widgetLayout.setViewVisibility(getId("skin_forecast_icon_"
						+ i), View.INVISIBLE);
			}
		}
	}

	/**
	 * The flower view is hidden first and made visible only for STATE_FLOWER with the flower
	 * setting on. Other states and a disabled setting leave it INVISIBLE, not GONE as in
	 * setFlower.
	 */
	private void setSkinFlower(RemoteViews widgetLayout) {
		int id = getId("skin_flower");
		if (id != 0) {
			widgetLayout.setViewVisibility(id, View.INVISIBLE);
			if (Config.getConfig().getWidgetFlower()) {
				int flowerState = GrowthSystem.getInstance().getFlowerState();
				int flowerType = GrowthSystem.getInstance().getFlowerType();
				Log.v(TAG, "setFlower:flowerState=" + flowerState
						+ ", flowerType=" + flowerType);
				switch (flowerState) {
				default:
					break;
				case Flower.STATE_FLOWER:
					widgetLayout.setViewVisibility(id, View.VISIBLE);
					setImageBitmap(widgetLayout, id, "skin_flower_" + flowerType);
					break;
				}
			}
		}
	}

	/**
	 * Looks up the key as a string resource through getId and reads it from res when found. When
	 * the lookup gives 0, the same name is resolved in the app's own resources, so the app must
	 * define a default for every key a skin may omit, or getString(0) throws
	 * Resources.NotFoundException.
	 */
	private String getSkinString(String key) {
		String text;
		int id = getId(key, "string");
		if (id != 0) {
			text = res.getString(id);
		} else {
			id = context.getResources().getIdentifier(key, "string",
					context.getPackageName());
			text = context.getResources().getString(id);
		}
		return text;
	}

	/**
	 * Array counterpart of getSkinString with the same fallback. The app's own resources must
	 * define every array key used here, such as skin_weeks and skin_forecast_weeks, when a skin
	 * lacks them.
	 */
	private String[] getSkinStringArray(String key) {
		String[] text;
		int id = getId(key, "array");
		if (id != 0) {
			text = res.getStringArray(id);
		} else {
			id = context.getResources().getIdentifier(key, "array",
					context.getPackageName());
			text = context.getResources().getStringArray(id);
		}
		return text;
	}
}
