/*
 * Drives work mode sessions through the Robolectric main looper and checks what they leave behind:
 * the minutes stored per day in WorkModeDb, the achievements unlocked, and the flower X harvests
 * counted against a daily limit in Config. Each test builds WorkModeActivity and moves the clock
 * with pass so the activity's timers fire. It then ends the session or taps through its buttons.
 * Sessions and harvests are checked across a recreate, so their state must outlive the activity
 * instance.
 */
package com.dravinex.zqWeatherEn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqUtil.db.WorkModeDb;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * A session's length comes from SystemClock, which the test moves; its day comes from the JDK clock, so other
 * days are given as WorkModeDb's date and Config's harvest date.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkModeTest {

	private final Context ctx = App.getContext();
	/**
	 * Taken from the JDK clock, not SystemClock, so this key names the real day the activity
	 * writes under.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Moves SystemClock forward, then runs the main looper so every timer tick due within those
	 * minutes is delivered before the caller reads the screen.
	 */
	private static void pass(int minutes) {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A session of the given minutes, ended with the Finish button. */
	private static WorkModeActivity session(int minutes) {
		// setup runs create, start and resume before the clock is moved, so the caller's minutes
		// all fall inside the session.
		WorkModeActivity work = Robolectric.buildActivity(WorkModeActivity.class).setup().get();
		pass(minutes);
		work.findViewById(R.id.work_back).performClick();
		// Finish must close the activity, not only stop the timer.
		assertTrue(work.isFinishing());
		return work;
	}

	@Test
	public void sessionsAddUpForTheDayAndUnlockAchievements18And19() {
		AchievementManager manager = AchievementManager.getInstance();
		session(120);
		// 120 minutes unlock Discover, while Desperately stays locked until the day holds more
		// time.
		assertTrue(manager.isFinishAchievement(AchievementManager.ID.Discover));
		assertFalse(manager.isFinishAchievement(AchievementManager.ID.Desperately));
		assertEquals(120, new WorkModeDb(ctx, today).queryTime());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens work mode the way the app does, from the main screen's button, and builds the
		// activity from the intent that button started.
		main.findViewById(R.id.behind_work).performClick();
		ActivityController<WorkModeActivity> controller = Robolectric.buildActivity(WorkModeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The day's earlier 120 minutes show before the new session adds to them.
		assertEquals("Today 120 min", text(controller.get(), R.id.work_today));
		pass(70);
		// a screen turn recreates the screen, and the session goes on
		WorkModeActivity work = controller.recreate().get();
		pass(60);
		// 70 minutes before the recreate plus 60 after give 130, shown as 2:10:00, so the elapsed
		// time is carried across the new instance.
		assertEquals("2:10:00", text(work, R.id.work_time));
		work.findViewById(R.id.work_back).performClick();
		// The second session is added to the day's row: 120 + 130 = 250.
		assertEquals(250, new WorkModeDb(ctx, today).queryTime());
		assertTrue(manager.isFinishAchievement(AchievementManager.ID.Desperately));

		// a day without a row: updating changes nothing (and no longer runs on a closed database), adding makes it
		WorkModeDb other = new WorkModeDb(ctx, "2015-05-07");
		other.updateTime();
		assertFalse(other.queryDate());
		other.addTime();
		// The new row comes into being with 130 minutes, equal to the session just ended, and
		// today's row is left at 250.
		assertEquals(130, other.queryTime());
		assertEquals(250, new WorkModeDb(ctx, today).queryTime());
	}

	@Test
	public void flowerXRipensHourlyAndHarvestsKeepTheDayLimit() {
		Config config = Config.getConfig();
		// three harvests on an earlier day do not count today
		config.setWorkModeHarvestFrequency(3);
		ActivityController<WorkModeActivity> controller = Robolectric.buildActivity(WorkModeActivity.class).setup();
		// At 59 minutes the flower is one minute short of ripe, and the first loop pass adds the
		// 60th.
		pass(59);
		// the flower keeps growing across a screen turn
		WorkModeActivity work = controller.recreate().get();
		ImageView flower = (ImageView) work.findViewById(R.id.work_flower);
		GrowthSystem growth = GrowthSystem.getInstance();
		assertEquals(R.drawable.flower_x_young, shadowOf(flower.getDrawable()).getCreatedFromResId());
		// A tap on a young flower harvests nothing, so the count stays 0.
		flower.performClick();
		assertEquals(0, growth.getFlowerX());
		for (int i = 1; i <= 3; i++) {
			// The first pass adds 1 minute to reach 60, and each later pass adds a full hour, one
			// ripening each.
			pass(i == 1 ? 1 : 60);
			assertEquals(R.drawable.flower_x_ripe, shadowOf(flower.getDrawable()).getCreatedFromResId());
			flower.performClick();
			assertEquals(i, growth.getFlowerX());
			// Each harvest puts the flower back to young, so the next one needs another hour.
			assertEquals(R.drawable.flower_x_young, shadowOf(flower.getDrawable()).getCreatedFromResId());
		}
		// Harvesting today replaced the earlier date and restarted the count, which reaches 3
		// after three harvests.
		assertEquals(today, config.getWorkModeHarvestDate());
		assertEquals(3, config.getWorkModeHarvestFrequency());
		assertEquals("Flower X: 3", text(work, R.id.work_flower_x));

		pass(60);
		// A fourth ripe flower on the same day is refused: the count stays 3 and the limit toast
		// shows.
		flower.performClick();
		assertEquals(3, growth.getFlowerX());
		assertEquals(ctx.getString(R.string.work_mode_harvest_limit),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
