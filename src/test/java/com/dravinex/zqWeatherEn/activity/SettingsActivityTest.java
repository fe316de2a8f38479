/*
 * Drives the settings screens under Robolectric by clicking their rows, then checks both the
 * values stored in Config and the text the screens show. open follows a click to the intent it
 * started, checks the target class and builds that screen from the same intent, so one test can
 * walk through several screens in turn. choose taps a row of the latest list dialog by its text,
 * and text reads a label. The summary labels on the settings screen are read again only on resume,
 * which is why tests call pause().resume() before checking them.
 */
package com.dravinex.zqWeatherEn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.WeatherChargeWarn;
import com.dravinex.zqWeatherEn.WeatherData;
import com.umeng.fb.FeedbackAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Clicks the row, then takes, and so removes, the next started intent. The new screen is built
	 * from that same intent, so any extras reach it. The call fails if the click started nothing
	 * of the expected class.
	 */
	private static <T extends Activity> T open(Activity from, int rowId, Class<T> screen) {
		from.findViewById(rowId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Taps a row of the open SingleChoiceDialog: the one whose text is item. */
	private static void choose(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.list_parent)).getChildAt(0);
		// Every row whose text equals item is clicked. If none matches, nothing is clicked, the
		// dialog stays up and the assertion below fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		// Runs the work the click posted to the main looper, such as the dismiss, before checking
		// that the dialog closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreensAndFeedback() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsActivity settings = open(main, R.id.behind_settings, SettingsActivity.class);
		// update, reminders, widget and unit open in their own tests below
		open(settings, R.id.settings_help, SettingsHelpActivity.class);
		open(settings, R.id.settings_guess_game, SettingsGuessActivity.class);
		SettingsAboutActivity about = open(settings, R.id.settings_about, SettingsAboutActivity.class);
		assertEquals("Version 1.0", text(about, R.id.about_version));
		open(about, R.id.about_open_source, SettingOpenSourceActivity.class);

		// The recorded feedback events are emptied first, so the assertion sees only the single
		// event this click records.
		FeedbackAgent.EVENTS.clear();
		settings.findViewById(R.id.settings_suggest).performClick();
		assertEquals(Arrays.asList("startFeedbackActivity SettingsActivity"), FeedbackAgent.EVENTS);
	}

	@Test
	public void updateScreenSetsWayWindowAndInterval() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertEquals("Automatic", text(controller.get(), R.id.settings_update_way));
		SettingsUpdateActivity update = open(controller.get(), R.id.settings_update, SettingsUpdateActivity.class);
		assertEquals("22:00", text(update, R.id.update_end_state));

		update.findViewById(R.id.update_way).performClick();
		choose("Manual");
		update.findViewById(R.id.update_start).performClick();
		choose("08:00");
		update.findViewById(R.id.update_end).performClick();
		choose("20:00");
		update.findViewById(R.id.update_interval).performClick();
		choose("Every 3 h");

		// Window bounds are stored as minutes since midnight: 08:00 gives 8 × 60 = 480 and 20:00
		// gives 20 × 60 = 1200. The way is stored as 1 for Manual, and the interval as its row
		// index, 2 for Every 3 h.
		Config config = Config.getConfig();
		assertEquals(1, config.getUpdateWay());
		assertEquals(480, config.getUpdateTimeStart());
		assertEquals(1200, config.getUpdateTimeEnd());
		assertEquals(2, config.getUpdateIntervalIndex());
		assertEquals("Every 3 h", text(update, R.id.update_interval_state));
		// The settings row picks up the new way only on resume.
		controller.pause().resume();
		assertEquals("Manual", text(controller.get(), R.id.settings_update_way));
	}

	@Test
	public void remindSwitchArmsAndCancelsTheWarningAlarm() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertEquals("On", text(controller.get(), R.id.settings_remind_state));
		SettingsRemindActivity remind = open(controller.get(), R.id.settings_remind, SettingsRemindActivity.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE));

		// The first tap turns the weather switch off while the change switch stays on, so the
		// summary becomes Weather changes.
		remind.findViewById(R.id.remind_weather_slip).performClick();
		controller.pause().resume();
		assertEquals("Weather changes", text(controller.get(), R.id.settings_remind_state));

		// Turning the switch back on arms exactly one daily repeating alarm, whose pending intent
		// carries the PUSH_REQUEST action.
		remind.findViewById(R.id.remind_weather_slip).performClick();
		assertTrue(Config.getConfig().isRemindWeather());
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(WeatherChargeWarn.PUSH_REQUEST, shadowOf(alarm.operation).getSavedIntent().getAction());

		// With the change switch off, turning the weather switch off as well cancels that alarm
		// and leaves the summary at Off.
		remind.findViewById(R.id.remind_change_slip).performClick();
		remind.findViewById(R.id.remind_weather_slip).performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
		controller.pause().resume();
		assertEquals("Off", text(controller.get(), R.id.settings_remind_state));
	}

	@Test
	public void unitSwitchChangesTheTemperaturesShown() {
		// City 5, with today's range at 10–20 °C, is marked as having data and made current, so
		// the notification with id 2 shows 10° / 20°.
		WeatherData data = new WeatherData(5, "Hanoi");
		data.hasData = true;
		data.serviceWeathers[0].setMinTemp(10);
		data.serviceWeathers[0].setMaxTemp(20);
		Config config = Config.getConfig();
		config.dataList.add(data);
		config.setShowNmWeather(true);
		config.setCity(5);
		assertEquals("10° / 20°", notificationText(R.id.tv_temp_range));
		// The main screen is created and then paused. It sits behind settings and reads the new
		// unit only when it is resumed at the end.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();

		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertEquals("Celsius", text(controller.get(), R.id.settings_unit_state));
		SettingsUnitActivity unit = open(controller.get(), R.id.settings_unit, SettingsUnitActivity.class);
		// Switching to Fahrenheit updates the notification at once: 10 °C × 9/5 + 32 = 50 °F, and
		// 20 °C gives 68 °F.
		unit.findViewById(R.id.unit_fahrenheit).performClick();
		assertEquals("50° / 68°", notificationText(R.id.tv_temp_range));
		controller.pause().resume();
		assertEquals("Fahrenheit", text(controller.get(), R.id.settings_unit_state));
		// the main screen, back in front, shows today's high by day or low by night in °F
		String temp = text(main.resume().get(), R.id.main_temp);
		assertTrue(temp, temp.equals("68°") || temp.equals("50°"));
	}

	/**
	 * Inflates the notification's RemoteViews into a throwaway FrameLayout so that one of its
	 * TextViews can be read. The call fails if no notification with id 2 was posted.
	 */
	private static String notificationText(int id) {
		Context context = App.getContext();
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(2);
		return ((TextView) n.contentView.apply(context, new FrameLayout(context)).findViewById(id)).getText().toString();
	}

	@Test
	public void widgetScreenSetsStyleAlphaFlowerAndClock() {
		// Registers a single launcher activity, so the clock picker lists one entry, labelled
		// Clock, whose package and class the test later finds in Config.
		ResolveInfo clock = new ResolveInfo();
		clock.activityInfo = new ActivityInfo();
		clock.activityInfo.packageName = "com.example.clock";
		clock.activityInfo.name = "com.example.clock.ClockActivity";
		clock.nonLocalizedLabel = "Clock";
		shadowOf(App.getContext().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), clock);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsWidgetActivity widget = open(settings, R.id.settings_widget, SettingsWidgetActivity.class);

		widget.findViewById(R.id.widget_style).performClick();
		choose("Dark");
		((SeekBar) widget.findViewById(R.id.widget_alpha_bar)).setProgress(60);
		widget.findViewById(R.id.widget_flower_slip).performClick();
		widget.findViewById(R.id.widget_clock).performClick();
		choose("Clock");
		widget.findViewById(R.id.widget_skin).performClick();
		choose("Default");

		// Style Dark is stored as 2. Choosing Default for the skin stores position 0 and the app's
		// own package.
		Config config = Config.getConfig();
		assertEquals(2, config.getStyle());
		assertEquals(60, config.getAlpha());
		assertFalse(config.getWidgetFlower());
		assertEquals("com.example.clock", config.getSystemClockPackage());
		assertEquals("com.example.clock.ClockActivity", config.getSystemClockActivity());
		assertEquals(0, config.getSkinPlugPosition());
		assertEquals(App.getContext().getPackageName(), config.getSkinPlugPackage());
		assertEquals("Dark", text(widget, R.id.widget_style_state));
		assertEquals("Clock", text(widget, R.id.widget_clock_state));
	}

	@Test
	public void festivalScreenListsStoredCampaigns() {
		// Stores one campaign before the screen opens, so the list holds only that campaign, shown
		// as its name and its text joined by a newline.
		Festivalhandler.addModel(App.getContext(), new Festivalhandler.FestivalModel("Lantern night", "", "Light a lantern",
				"2099-01-01", "all", 5, "all", "", ""));
		SettingsGuessActivity guess = Robolectric.buildActivity(SettingsGuessActivity.class).setup().get();
		SettingsFestivalPlayActivity festival = open(guess, R.id.activities_festival, SettingsFestivalPlayActivity.class);
		ListView list = (ListView) festival.findViewById(R.id.festival_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Lantern night\nLight a lantern", list.getAdapter().getItem(0));
	}
}
