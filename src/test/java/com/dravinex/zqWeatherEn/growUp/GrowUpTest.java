/*
 * Tests GrowthSystem's experience, levels, flower cycle and daily login bonus as MainActivity
 * shows them. The flower grows on an AlarmManager alarm, so fireAlarm moves SystemClock and fires
 * only the grow-up alarms. atHour shifts the default time zone so that code reading the local hour
 * sees the hour wanted, and tearDown restores the zone. Level-up broadcasts are counted straight
 * from the app's recorded intents, while dialogs, toasts and notice overlays are read after idle
 * lets the main looper deliver them.
 */
package com.dravinex.zqWeatherEn.growUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.achievement.TouchNotice;
import com.dravinex.zqWeatherEn.activity.MainActivity;
import com.dravinex.zqWeatherEn.dialog.RewardDialog;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GrowUpTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Captured when the test instance is made, before any atHour call changes it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void levelsRiseOnlyPastEachThresholdAndTheMainScreenShowsOneReward() {
		Robolectric.buildActivity(MainActivity.class).setup();
		GrowthSystem gs = GrowthSystem.getInstance();
		gs.setExperience(0);
		// Experience must pass the threshold, not just reach it: 15 leaves level 0, and 16 gives
		// level 1 with 16 - 15 = 1 left over.
		gs.addExp(15);
		assertEquals(0, gs.getLevel());
		gs.addExp(1);
		assertEquals(1, gs.getLevel());
		assertEquals(1, gs.getExperience());
		assertEquals(1, levelUps());

		gs.addExp(80); // 81 > 30, then 51 > 45
		assertEquals(3, gs.getLevel());
		assertEquals(6, gs.getExperience());
		// One addExp that crosses two levels sends a broadcast for each, three in all.
		assertEquals(3, levelUps());
		idle();
		int shown = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			shown += d instanceof RewardDialog ? 1 : 0;
		}
		// Three level-ups show only one RewardDialog, and it names the latest level.
		assertEquals(1, shown);
		RewardDialog reward = (RewardDialog) ShadowDialog.getLatestDialog();
		assertEquals("Level 3 reached! You are now a Seedling.", text(reward.findViewById(R.id.reward_content)));
		reward.dismiss();

		gs.setLevel(29);
		// Level 30 is the top: reaching it finishes FlowerQueen and shows the top-level message
		// instead of a level one.
		gs.addExp(4163);
		assertEquals(30, gs.getLevel());
		assertTrue(AchievementManager.getInstance().isFinishAchievement(AchievementManager.ID.FlowerQueen));
		idle();
		assertEquals("You have reached the top level!",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.reward_content)));
	}

	@Test
	public void theFlowerSproutsBloomsOnTheAlarmAndIsPickedNightOwlAtTwo() {
		// Sets local time to 14:00, so the first pick does not count as night.
		atHour(14);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GrowthSystem gs = GrowthSystem.getInstance();
		ImageView flower = (ImageView) main.findViewById(R.id.main_flower);
		int type = gs.getFlowerType();
		assertEquals(Flower.STATE_SEEDLING, gs.getFlowerState());
		assertTrue(type < 4);
		// The picture follows the flower type, which indexes the seedling and flower image arrays.
		assertEquals(Flower.SeedlingImageIds[type], shadowOf(flower.getDrawable()).getCreatedFromResId());

		// After half an hour the alarm finds the seedling not ready, because it needs the full
		// hour.
		fireAlarm(Duration.ofMinutes(30)); // early: the seedling waits on
		assertEquals(Flower.STATE_SEEDLING, gs.getFlowerState());
		MobclickAgent.EVENTS.clear();
		flower.performClick();
		// A tap on a seedling reports the time left, 60 - 30 = 30 minutes, and logs the growth
		// event.
		assertEquals("Blooms in 30 min", text(ShadowToast.getLatestToast().getView()));
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00001")); // acceleratedGrowth
		fireAlarm(Duration.ofMinutes(30));
		assertEquals(Flower.STATE_FLOWER, gs.getFlowerState());
		assertEquals(Flower.FlowerImageIds[type], shadowOf(flower.getDrawable()).getCreatedFromResId());

		int count = gs.getFlowers().get(type).count;
		int exp = gs.getExperience();
		// A tap on a bloom picks it: the flower hides, that type's count and the experience rise,
		// and LoveFlower is unlocked.
		flower.performClick();
		idle();
		assertEquals(Flower.STATE_NULL, gs.getFlowerState());
		assertEquals(View.GONE, flower.getVisibility());
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00012")); // pickFlower
		assertEquals(count + 1, gs.getFlowers().get(type).count);
		assertEquals(exp + GrowthSystem.FLOWER_EXP, gs.getExperience());
		AchievementManager am = AchievementManager.getInstance();
		assertTrue(am.isFinishAchievement(AchievementManager.ID.LoveFlower));
		assertFalse(am.isFinishAchievement(AchievementManager.ID.NightOwl));

		// the notice overlay for LoveFlower
		Intent notice;
		// Other services may have been started first, so the queue is read until the intent for
		// LoveFlower appears.
		do {
			notice = shadowOf(App.getApp()).getNextStartedService();
		} while (notice.getIntExtra("id", -1) != AchievementManager.ID.LoveFlower);
		assertEquals(TouchNotice.class.getName(), notice.getComponent().getClassName());
		Robolectric.buildService(TouchNotice.class, notice).create().startCommand(0, 1);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(App.getContext().getSystemService(
				Context.WINDOW_SERVICE))).getViews();
		// The overlay is the last view added to the window manager.
		View overlay = windows.get(windows.size() - 1);
		assertEquals("Love Flower unlocked", text(overlay.findViewById(R.id.tv_1)));
		assertEquals("Pick your first flower", text(overlay.findViewById(R.id.tv_2)));

		// A new seedling appears a few seconds after the pick and blooms after an hour, and
		// picking it at 2:00 local unlocks NightOwl.
		fireAlarm(Duration.ofSeconds(3));
		assertEquals(Flower.STATE_SEEDLING, gs.getFlowerState());
		assertEquals(View.VISIBLE, flower.getVisibility());
		fireAlarm(Duration.ofHours(1));
		atHour(2);
		flower.performClick();
		assertTrue(am.isFinishAchievement(AchievementManager.ID.NightOwl));
	}

	@Test
	public void loginBonusGrowsOverConsecutiveDaysOnceADayAndResetsAfterAGap() {
		// DateUtils.isToday reads Robolectric's clock, login stamps the real one: on a device both are one clock
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		GrowthSystem gs = GrowthSystem.getInstance();
		gs.setLevel(10);
		gs.saveData();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The first login of a run gives 5 experience and starts the streak at 1.
		assertEquals(5, gs.getExperience());
		assertEquals(1, gs.getContLoginDays());
		controller.pause().resume();
		// A second login on the same day returns false and gives nothing.
		assertFalse(gs.login());
		assertEquals(5, gs.getExperience());

		// Bonus for the second to sixth days in a row: it grows by 5 a day and holds at 25 from
		// the fifth day.
		int[] rewards = { 10, 15, 20, 25, 25 };
		for (int i = 0; i < rewards.length; i++) {
			// Each pass backdates the last login by one day, so the next login continues the
			// streak.
			int exp = lastLogin(gs, System.currentTimeMillis() - DAY);
			assertTrue(gs.login());
			assertEquals(i + 2, gs.getContLoginDays());
			assertEquals(exp + rewards[i], gs.getExperience());
		}
		// Backdating by two days breaks the streak: the count restarts at 1 and the bonus at 5.
		int exp = lastLogin(gs, System.currentTimeMillis() - 2 * DAY);
		assertTrue(gs.login());
		assertEquals(1, gs.getContLoginDays());
		assertEquals(exp + 5, gs.getExperience());
	}

	/** Stores the last login time and reads the data back; returns the experience. */
	private static int lastLogin(GrowthSystem gs, long ms) {
		// Writes straight into the preference store the growth data is read from, then reloads
		// that data so the new time takes effect.
		App.getContext().getSharedPreferences("75463452", Context.MODE_PRIVATE).edit().putLong("e", ms).commit();
		gs.readData();
		return gs.getExperience();
	}

	/** Moves the clock on and fires the flower alarm, as the device would. */
	static void fireAlarm(Duration later) {
		ShadowSystemClock.advanceBy(later);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Fires only the alarms whose intent carries ACTION_GROW_UP and leaves other scheduled
			// alarms alone.
			if (GrowUpReceiver.ACTION_GROW_UP.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
			}
		}
		idle();
	}

	/** The default time zone set so that the real clock reads the given hour. */
	static void atHour(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Computes the offset from UTC that makes local time show the wanted hour, kept in
		// -12..11. With UTC at 20, hour 14 gives (14 - 20 + 36) % 24 - 12 = -6, so GMT-06:00. Hour
		// 2 gives 18 % 24 - 12 = 6, so GMT+06:00, which reads 2:00 the next day.
		int offset = (hour - utc.get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
		// %+03d writes the sign and two digits, as in GMT-06:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** Read at once, before the main looper delivers them. No city is added here, so no update thread sends too. */
	private static int levelUps() {
		int n = 0;
		// Counts every recorded broadcast that carries the level-up action.
		for (Intent i : shadowOf(App.getApp()).getBroadcastIntents()) {
			if (GrowthSystem.ACTION_LEVEL_UP.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void idle() {
		// Runs the main looper tasks due within the next 300 ms, which lets posted dialogs and
		// views appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
