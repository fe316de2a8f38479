/*
 * Tests the app's notifications. These are the ongoing weather notification for the current city,
 * posted under id 2, and WeatherChargeWarn's evening alarm, which fetches warnings and posts one
 * auto-cancelling notification per warned city once a day. Also covered are its five-minute repeat
 * when offline, the dialog a warning notification opens, and NM's weather-change and warning
 * notifications. Weather comes from the LocalServer started before each test. Steps that depend on
 * the time move the JDK clock by changing the default time zone, which tearDown restores.
 * Background work is awaited by queuing behind AsyncTask's serial executor and draining the main
 * looper, or by polling UpdateHandler.
 */
package com.dravinex.zqWeatherEn;

import static com.dravinex.zqWeatherEn.activity.MainActivityTest.setNetwork;
import static com.dravinex.zqWeatherEn.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.activity.MainActivity;
import com.dravinex.zqWeatherEn.activity.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/** The ongoing weather notification, the evening warning push and its dialog, weather tips. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNoticeTest {

	/**
	 * Read when the test instance is built, before any test step, so tearDown can undo what
	 * localTime changes.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Context context = App.getContext();
	private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The shadow exposes the notifications posted so far by id, and removes them when the app
	 * cancels them.
	 */
	private final ShadowNotificationManager notifications = shadowOf(manager);
	/**
	 * The shadow lists the alarms scheduled through AlarmManager together with their intervals and
	 * PendingIntents.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void setUp() throws Exception {
		// Every test here either fetches weather or starts the warning service, and both read from
		// this local server.
		LocalServer.start();
	}

	@After
	public void tearDown() throws Exception {
		TimeZone.setDefault(zone);
		// Waits for updates started by addCity, so none finishes after the next test has begun.
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
	}

	@Test
	public void updateOfTheCurrentCityPostsTheNotificationAndTheSwitchRemovesIt() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The first click switches the ongoing notification on, as the asserts after adding the
		// city show.
		settings.findViewById(R.id.notify_slip).performClick();
		Config.getConfig().addCity(new WeatherData(328328, "London"));
		// The notification's text fills in only after the city's update returns, so this polls the
		// temperature field.
		waitFor(() -> notificationText(R.id.tv_temp).length() > 0);
		assertEquals("London", notificationText(R.id.tv_city));
		String temp = notificationText(R.id.tv_temp);
		assertTrue(temp, temp.equals("21°") || temp.equals("12°"));
		// The notification's tap intent is read from its saved PendingIntent. It must open
		// MainActivity.
		Intent tap = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		// A second click switches the notification off. It is removed at once, with no wait.
		settings.findViewById(R.id.notify_slip).performClick();
		assertNull(notifications.getNotification(2));

		// switched on again it shows; once the last city is deleted it goes
		settings.findViewById(R.id.notify_slip).performClick();
		// No wait is needed: switching on again posts the notification at once from the data
		// already held.
		assertEquals("London", notificationText(R.id.tv_city));
		// Deleting the only city removes the notification, even though the switch is still on.
		Config.getConfig().deleteCity(328328);
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void eveningAlarmPostsOneNotificationPerWarnedCityOnceADay() throws Exception {
		// App.onCreate armed the daily alarm at 18:04 to 18:52
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The alarm lands at hour 18, with a minute from 4 to 52, whatever the day.
		assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
		assertTrue(at.get(Calendar.MINUTE) >= 4 && at.get(Calendar.MINUTE) <= 52);
		Intent request = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(WeatherChargeWarn.PUSH_REQUEST, request.getAction());
		// addCities puts the cities straight into dataList, so no weather update starts for them.
		addCities();

		// 18:30 lies inside the evening period in which the request fetches warnings.
		localTime(18, 30);
		run(request);
		// Two cities are listed but one notification is posted, because only London comes back
		// with a warning.
		assertEquals(1, notifications.size());
		// The first warned city is posted under NM_ID3[0]; the dialog test uses NM_ID3[1].
		Notification n = notifications.getNotification(WeatherChargeWarn.NM_ID3[0]);
		assertEquals("Weather tips", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("London: Yellow wind warning, gusts to 70 km/h. Heavy rain after 20:00.",
				n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		// FLAG_AUTO_CANCEL makes a tap on the notification remove it.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);

		// The posted notification is cleared so that a second post would show. None does, because
		// the warning goes out once a day.
		manager.cancelAll();
		run(request);
		assertEquals(0, notifications.size());
	}

	@Test
	public void withoutNetworkTheRepeatIsArmedAndAfterTheEveningNothingIsFetched() throws Exception {
		addCities();
		// The intent is built by hand because the alarm App scheduled is cancelled on the next
		// line.
		Intent request = new Intent(context, WeatherChargeWarn.class).setAction(WeatherChargeWarn.PUSH_REQUEST);
		// With the startup alarm gone, any scheduled alarm that follows must be the repeat.
		WeatherChargeWarn.cancelAlarmTime(context, WeatherChargeWarn.PUSH_REQUEST);
		setNetwork(false);
		localTime(18, 30);
		run(request);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm repeat = alarms.peekNextScheduledAlarm();
		// The repeat fires every 5 minutes: 5 * 60 * 1000 = 300000 ms.
		assertEquals(5 * 60 * 1000, repeat.interval);
		Intent again = shadowOf(repeat.operation).getSavedIntent();
		assertEquals(WeatherChargeWarn.PUSH_REPEAT, again.getAction());

		setNetwork(true);
		// At 21:00 the evening has passed. Even with the network back, the repeat cancels itself
		// and fetches nothing.
		localTime(21, 0);
		run(again);
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, notifications.size());
		// The last-warn day still holds its initial value, because no warning day was ever
		// recorded.
		assertEquals("1970-1-1", Config.getConfig().getLastWarnInfo());
	}

	@Test
	public void notificationTapOpensTheDialogWhoseShareHandsTheTextOn() throws Exception {
		// pushNm posts directly, without any fetch, so only the tap path is under test.
		WeatherChargeWarn.pushNm(context, WeatherChargeWarn.NM_ID3[1], "Weather tips", "Paris: fog tonight.");
		Intent tap = shadowOf(notifications.getNotification(WeatherChargeWarn.NM_ID3[1]).contentIntent).getSavedIntent();
		// The notification's tap starts WeatherChargeWarn, which in turn starts the dialog
		// activity.
		WeatherChargeWarn service = run(tap);
		Intent open = shadowOf(service).getNextStartedActivity();
		Activity dialog = Robolectric.buildActivity(WeatherChargeWarn.WarnDialog.class, open).setup().get();
		assertEquals("Weather tips", text(dialog, R.id.tips_title));
		assertEquals("Paris: fog tonight.", text(dialog, R.id.tips_content));

		dialog.findViewById(R.id.tips_share).performClick();
		// The share button starts a chooser; the share intent itself travels in EXTRA_INTENT.
		Intent chooser = shadowOf(dialog).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Paris: fog tonight.", share.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing also finishes the TakeCare achievement and closes the dialog.
		assertTrue(AchievementManager.getInstance().isFinishAchievement(AchievementManager.ID.TakeCare));
		assertTrue(dialog.isFinishing());

		// "view more" opens the main screen when none of the app's screens is open, and is hidden when one is
		dialog = Robolectric.buildActivity(WeatherChargeWarn.WarnDialog.class, open).setup().get();
		dialog.findViewById(R.id.tips_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		// The settings screen is left open, so one of the app's screens is now showing.
		Robolectric.buildActivity(SettingsActivity.class).setup();
		dialog = Robolectric.buildActivity(WeatherChargeWarn.WarnDialog.class, open).setup().get();
		assertEquals(View.GONE, dialog.findViewById(R.id.tips_button).getVisibility());
	}

	@Test
	public void weatherChangeAndWarningNotificationsShowTheirTextsAndOpenTheMainScreen() throws Exception {
		NM change = new NM(context);
		change.showWeatherChange("Take an umbrella", "Rain", "London", true);
		// show(id, true) posts the notification under that id, so each one below is looked up by 0
		// or 1.
		change.show(0, true);
		NM warning = new NM(context);
		warning.showWarning("Storm", "Gusts to 90 km/h", true);
		warning.show(1, true);
		// The notifications are shown through the main looper, so it is drained before reading
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		// The titles combine weather and city for a change ("Rain - London"), and a fixed prefix
		// with the title for a warning.
		String[][] shown = { { "Rain - London", "Take an umbrella" }, { "Weather warning-Storm", "Gusts to 90 km/h" } };
		for (int id = 0; id < 2; id++) {
			Notification n = notifications.getNotification(id);
			assertEquals(shown[id][0], n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(shown[id][1], n.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void tipOfTheCurrentCityShowsItsIconAndTheDialogShowsTheTip() throws Exception {
		// MainActivity is built first, so the tip icon exists before the cities' updates arrive.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View icon = main.findViewById(R.id.main_tip);
		Config.getConfig().addCity(new WeatherData(328328, "London"));
		Config.getConfig().addCity(new WeatherData(178087, "Berlin"));
		waitFor(() -> TestApp.broadcasts.stream().anyMatch(
				i -> "com.dravinex.zqWeather.updateWeatherSuggest".equals(i.getAction())));
		// Finishes tasks that the suggestion broadcast queued, so the icon's state has settled.
		finishTasks();
		// The icon stays hidden until a city is chosen from the side list.
		assertEquals(View.GONE, icon.getVisibility());

		((ListView) main.findViewById(R.id.behind_city_list)).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Take an umbrella: showers are likely this afternoon.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warning_content)).getText().toString());
	}

	/**
	 * Ids are dataList's size plus 10, for example 10 and 11 on an empty list, so both are unique.
	 * London is added first, so it is the first city to be warned.
	 */
	private static void addCities() {
		String[][] cities = { { "London", "London" }, { "Paris", "Ile-de-France" } };
		for (String[] city : cities) {
			WeatherData data = new WeatherData(Config.getConfig().dataList.size() + 10, city[0]);
			data.relCity = city[0];
			data.prov = city[1];
			Config.getConfig().dataList.add(data);
		}
	}

	/** Starts the service with this intent and waits for the warning task it may start. */
	private static WeatherChargeWarn run(Intent intent) throws Exception {
		// startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and start id 1.
		WeatherChargeWarn service = Robolectric.buildService(WeatherChargeWarn.class, intent).create().startCommand(0, 1).get();
		finishTasks();
		return service;
	}

	/** Waits until the AsyncTasks queued so far have run, then runs what they posted to the main looper. */
	private static void finishTasks() throws Exception {
		// The serial executor runs tasks in queue order. When this latch task runs, every task
		// queued before it has finished.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// A bounded wait makes a stuck task fail the test instead of hanging it.
		assertTrue(done.await(40, TimeUnit.SECONDS));
		// Results that the tasks posted to the main thread, such as notifications, run only when
		// the looper is drained.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the default time zone so that the JDK clock, which WeatherChargeWarn reads, shows hour:minute now. */
	private static void localTime(int hour, int minute) {
		// System.currentTimeMillis() % day is the UTC time of day, so the offset is the target
		// minus now. Adding a day keeps Java's % from going negative.
		long day = 24 * 3600 * 1000L;
		long offset = ((hour * 60 + minute) * 60 * 1000L - System.currentTimeMillis() % day + day) % day;
		// Example: at 10:00 UTC with a target of 18:30, the offset is 30600000 ms (+8.5 h). At
		// 02:00 with a target of 21:00, 68400000 is more than half a day, so -18000000 (-5 h) is
		// used, keeping the zone between -12 h and +12 h.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	private String notificationText(int id) {
		// Always reads id 2, the ongoing notification. An empty string when it is absent lets
		// waitFor poll before it is posted.
		Notification n = notifications.getNotification(2);
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so their
		// TextViews can be read.
		return n == null ? "" : text(n.contentView.apply(context, new FrameLayout(context)), id);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
