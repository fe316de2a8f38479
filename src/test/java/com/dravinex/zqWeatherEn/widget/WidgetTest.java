/*
 * Robolectric tests for the four widget sizes, run on ShadowAppWidgetManager. createWidget renders
 * a widget through its provider, view() reads its current views back, and tap() clicks a view and
 * idles the main looper so the resulting work runs before the views are read. Cities go into the
 * shared Config data list through city(). The current city is set before widgets are created, so
 * the first render already shows it.
 */
package com.dravinex.zqWeatherEn.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqUtil.db.FestivalDb;
import com.dravinex.zqUtil.tools.LunarUtil;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.activity.WelcomeActivity;
import com.dravinex.zqWeatherEn.model.ServiceWeather;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * PROVIDERS and LAYOUTS pair up by index: 0 to 3 are the 2x1, 4x1, 4x2 and 5x2, and the tests
	 * branch on that index.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends AppWidgetProvider>[] PROVIDERS = new Class[] { WidgetProvider2x1.class,
			WidgetProvider4x1.class, WidgetProvider4x2.class, WidgetProvider5x2.class };
	private static final int[] LAYOUTS = { R.layout.widget_2x1, R.layout.widget_4x1, R.layout.widget_4x2,
			R.layout.widget_5x2 };

	private final Context ctx = App.getContext();

	/** A city whose five days are sunny (AccuWeather icon 1) and nights light rain (12), max 12+i and min -3+i; its sun has set. */
	private static WeatherData city(int id, String name, boolean hasData) {
		WeatherData data = new WeatherData(id, name);
		data.hasData = hasData;
		data.updateDate = System.currentTimeMillis();
		for (int i = 0; i < data.serviceWeathers.length; i++) {
			ServiceWeather w = data.serviceWeathers[i];
			w.setMaxTemp(12 + i);
			w.setMinTemp(-3 + i);
			w.setSunSetTime("0");
			w.getDayDetailInfor().setWeatherIcon(1);
			w.getNightDetailInfor().setWeatherIcon(12);
			w.getNightDetailInfor().setWeatherDescription("Showers");
		}
		// Added to the shared Config list so that widget rendering and taps find the city by its
		// id.
		Config.getConfig().dataList.add(data);
		return data;
	}

	private AppWidgetManager manager() {
		return AppWidgetManager.getInstance(ctx);
	}

	private int[] createAll() {
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = shadowOf(manager()).createWidget(PROVIDERS[i], LAYOUTS[i]);
		}
		return ids;
	}

	private View view(int id) {
		return shadowOf(manager()).getViewFor(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int image(View root, int id) {
		// Returns the resource id the ImageView's drawable was loaded from, so drawables compare
		// as R ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int visibility(View root, int id) {
		return root.findViewById(id).getVisibility();
	}

	/**
	 * Idling runs the work the click posts before the caller reads the views back.
	 */
	private void tap(int widgetId, int viewId) {
		view(widgetId).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateShowsTheCurrentCityOnEverySize() {
		// Cleared so that only events from this test are searched.
		MobclickAgent.EVENTS.clear();
		// With hasData false, the new widgets must show the no-data icon; the flag is set to true
		// before the update broadcasts.
		WeatherData oslo = city(11, "Oslo", false);
		Config.getConfig().setCity(11);
		int[] ids = createAll();
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00002 2x1"));
		oslo.hasData = true;
		for (int i = 0; i < 4; i++) {
			assertEquals(R.drawable.widget_w_na, image(view(ids[i]), R.id.widget_weather_icon));

			// the system sends APPWIDGET_UPDATE to the widget's own provider
			shadowOf(manager()).getAppWidgetProviderFor(ids[i]).onReceive(ctx, new Intent(
					AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { ids[i] }));
			View v = view(ids[i]);
			assertEquals("Oslo", text(v, R.id.widget_city));
			// The sun has already set, so the night's icon 12 is the one drawn, as widget_w_4.
			assertEquals(R.drawable.widget_w_4, image(v, R.id.widget_weather_icon));
			if (i == 0) {
				// the 2x1 shows today's maximum, the others the current (night: minimum) temperature
				assertEquals(R.drawable.widget_t_black_1, image(v, R.id.widget_t_tens));
				assertEquals(R.drawable.widget_t_black_2, image(v, R.id.widget_t_unit));
			} else {
				assertEquals(View.VISIBLE, visibility(v, R.id.current_temp_minus));
				assertEquals(View.GONE, visibility(v, R.id.current_temp_tens));
				assertEquals(R.drawable.widget_t_black_3, image(v, R.id.current_temp_unit));
			}
			// Only the 4x1 and 4x2 are checked for the lunar date line.
			if (i == 1 || i == 2) {
				assertEquals(LunarUtil.getLunar(ctx, Calendar.getInstance()), text(v, R.id.widget_lunar));
			}

			tap(ids[i], R.id.widget_board);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
			assertTrue(started.getBooleanExtra("enterAddWidget", false));
		}
		// the last city deleted, no widget shows it
		Config.getConfig().deleteCity(11);
		for (int id : ids) {
			assertEquals("", text(view(id), R.id.widget_city));
		}
	}

	@Test
	public void cityTapMovesEveryWidgetToTheNextCityAndWraps() {
		String[] names = { "Oslo", "Rome", "Lima" };
		// Three cities, ids 21 to 23, with the first one current.
		for (int c = 0; c < 3; c++) {
			city(21 + c, names[c], true);
		}
		Config.getConfig().setCity(21);
		int[] ids = createAll();
		for (int i = 0; i < 4; i++) {
			// A tap on any one size moves all four widgets. Over the four taps, (i + 1) % 3 walks
			// Rome, Lima, Oslo and Rome again, which proves the wrap.
			tap(ids[i], R.id.widget_city);
			for (int id : ids) {
				assertEquals(names[(i + 1) % 3], text(view(id), R.id.widget_city));
			}
		}

		// With no cities left, the city tap opens WelcomeActivity instead.
		Config.getConfig().dataList.clear();
		for (int id : ids) {
			tap(id, R.id.widget_city);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void refreshTapStartsAnUpdateAndShowsProgress() throws Exception {
		city(31, "Oslo", true);
		Config.getConfig().setCity(31);
		int[] ids = createAll();
		// No active network, so the refresh ends in the no-network toast.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// weatherQueue is private; reflection reaches it so that its monitor can be held.
		Field field = UpdateHandler.class.getDeclaredField("weatherQueue");
		field.setAccessible(true);
		Object queue = field.get(UpdateHandler.getSelf());
		for (int i = 0; i < 4; i++) {
			Config.getConfig().saveWidget2x1UpdateState(0);
			// the 4x2 showing its forecast must not keep the other sizes from showing progress
			Config.getConfig().saveWidgetState(i == 0 ? 1 : 0);
			// while the test holds the queue, the update worker cannot take the city
			synchronized (queue) {
				tap(ids[i], R.id.widget_update_icon);
				// isUpdating stays true only because the worker is blocked on the queue.
				assertTrue(UpdateHandler.getSelf().isUpdating());
				View v = view(ids[i]);
				assertEquals(View.VISIBLE, visibility(v, R.id.widget_update_pb));
				assertEquals(View.GONE, visibility(v, R.id.widget_update_btn));
				assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
				// Clears city 31's updating mark inside the lock, so the next size starts fresh
				// and hasUpdating ends false.
				UpdateHandler.getSelf().deleteUpdating(31);
			}
		}
		assertFalse(UpdateHandler.getSelf().hasUpdating());
	}

	@Test
	public void markFlipsThe4x2And5x2BetweenCurrentAndForecast() {
		city(41, "Oslo", true);
		Config.getConfig().setCity(41);
		int[] ids = createAll();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 for Sunday, so index 0 of widget_weeks is Sunday's name.
		String week = ctx.getResources().getStringArray(R.array.widget_weeks)[tomorrow.get(Calendar.DAY_OF_WEEK) - 1];
		// Indexes 2 and 3 are the 4x2 and 5x2, the sizes with a mark.
		for (int i = 2; i < 4; i++) {
			tap(ids[i], R.id.widget_mark);
			View v = view(ids[i]);
			assertEquals(View.INVISIBLE, visibility(v, R.id.weather_current));
			assertEquals(View.VISIBLE, visibility(v, R.id.weather_forecast));
			assertEquals(week, text(v, R.id.forecast_week_1));
			// Forecast slot 1 is the city's day 1: min -3+1 = -2 and max 12+1 = 13.
			assertEquals("-2°/13°", text(v, R.id.forecast_range_1));
			assertEquals(R.drawable.widget_w_0, image(v, R.id.forecast_icon_1)); // the day's sun, not the night's rain
		}
		// back to current on the 4x2; the 5x2 keeps its own state
		tap(ids[2], R.id.widget_mark);
		// A full redraw, not only the tap, must keep the two widgets' states apart.
		Widget.updateAllWidgetData();
		assertEquals(View.VISIBLE, visibility(view(ids[2]), R.id.weather_current));
		assertEquals(View.INVISIBLE, visibility(view(ids[2]), R.id.weather_forecast));
		assertEquals(View.VISIBLE, visibility(view(ids[3]), R.id.weather_forecast));
	}

	/** FestivalDb reads the clock through System.currentTimeMillis, which Robolectric sets once the package is instrumented. */
	@Test
	@org.robolectric.annotation.Config(instrumentedPackages = "com.dravinex.zqUtil.db")
	public void festivalLineForFixedDates() {
		// a festival day: the 4x2 shows its name
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2025, Calendar.JANUARY, 29, 12, 0).getTimeInMillis());
		// The widget is created after the clock is set, so its first render reads the festival
		// day.
		int id = shadowOf(manager()).createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
		assertEquals("Spring Festival", text(view(id), R.id.current_festival));

		// a solar-term day, three days before a festival
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2025, Calendar.DECEMBER, 21, 12, 0).getTimeInMillis());
		// checkSolarTerms takes months from 1, so 12 here is December.
		assertEquals("Winter Solstice", FestivalDb.checkSolarTerms(ctx, 2025, 12, 21));
		FestivalDb.ClosestFestival closest = FestivalDb.getClosestFestival(ctx);
		assertEquals("Christmas Eve", closest.festival);
		// offsetDay counts the days up to the festival: from the 21st to the 24th gives 3.
		assertEquals(3, closest.offsetDay);
		assertEquals(null, FestivalDb.checkSolarTerms(ctx, 2025, 12, 22));
		// widget_last_festival is formatted with the festival name and the offset.
		assertEquals("Christmas Eve in 3 days",
				ctx.getString(R.string.widget_last_festival, closest.festival, closest.offsetDay));
	}
}
