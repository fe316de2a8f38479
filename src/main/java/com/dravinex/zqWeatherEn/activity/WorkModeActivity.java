/*
 * Times a work session on a one-second display tick and grows flower X, which ripens one hour
 * after the session starts or after the last harvest. `startTime` and `growTime` come from
 * `SystemClock.elapsedRealtime`, so changing the wall clock does not affect them, and both survive
 * recreation through the saved state. Leaving with back calls `finishWork`, which adds the
 * session's whole minutes to that day's `WorkModeDb` row.
 */
package com.dravinex.zqWeatherEn.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqUtil.db.WorkModeDb;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.growUp.Flower;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工作模式：计时一次工作，结束时把分钟数记到当天（WorkModeDb），
 * 每工作满一小时花朵X成熟一次，点它收进仓库，每天最多收HARVEST_LIMIT次
 */
public class WorkModeActivity extends BaseActivity {

	/** 本次工作的分钟数，WorkModeDb读取 */
	public static int workTime;

	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	private static final long RIPE_MS = 60 * 60 * 1000;
	/**
	 * Harvests allowed per calendar date, counted in `Config` under the session's start date.
	 */
	private static final int HARVEST_LIMIT = 3;

	private final Handler handler = new Handler();
	private long startTime;
	/**
	 * Start of the current ripening period; it is reset on each harvest.
	 */
	private long growTime;
	/**
	 * Captured once, when the session starts, so a session that crosses midnight keeps writing to
	 * its starting date.
	 */
	private String date;
	private TextView timeText;
	private ImageView flower;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Elapsed whole seconds, split for display; 3725 s shows as 1 h, 2 min, 5 s.
			long s = (SystemClock.elapsedRealtime() - startTime) / 1000;
			timeText.setText(getString(R.string.work_mode_time, s / 3600, s / 60 % 60, s % 60));
			flower.setImageResource(isRipe() ? Flower.FlowerImageIds[Flower.TypeNum] : Flower.SeedlingImageIds[Flower.TypeNum]);
			// The tick reposts itself every second until `onDestroy` removes it.
			handler.postDelayed(this, 1000);
		}
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_mode);
		if (savedInstanceState == null) {
			// 与WorkModeDb建表时写入的日期同一格式
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// Both clocks start together, so the first ripening comes one hour after the session
			// starts.
			startTime = growTime = SystemClock.elapsedRealtime();
		} else {
			// 转屏重建：接着原来的计时
			date = savedInstanceState.getString("date");
			startTime = savedInstanceState.getLong("startTime");
			growTime = savedInstanceState.getLong("growTime");
		}
		timeText = (TextView) findViewById(R.id.work_time);
		flower = (ImageView) findViewById(R.id.work_flower);
		flower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				harvest();
			}
		});
		findViewById(R.id.work_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		((TextView) findViewById(R.id.work_today)).setText(getString(R.string.work_mode_today,
				new WorkModeDb(this, date).queryTime()));
		showFlowerX();
		AchievementManager manager = AchievementManager.getInstance();
		manager.tickAchievement19();
		manager.checkAchievement19();
		// Running the tick once draws the time and flower at once and starts the repeating
		// one-second updates.
		tick.run();
	}

	private boolean isRipe() {
		return SystemClock.elapsedRealtime() - growTime >= RIPE_MS;
	}

	private void showFlowerX() {
		((TextView) findViewById(R.id.work_flower_x)).setText(getString(R.string.work_mode_flower_x,
				GrowthSystem.getInstance().getFlowerX()));
	}

	private void harvest() {
		// Taps before the flower is ripe do nothing.
		if (!isRipe()) {
			return;
		}
		Config config = Config.getConfig();
		// On the first harvest of a new date, the stored date is moved and the daily count resets
		// to 0.
		if (!date.equals(config.getWorkModeHarvestDate())) {
			config.setWorkModeHarvestDate(date);
			config.setWorkModeHarvestFrequency(0);
		}
		int count = config.getWorkModeHarvestFrequency();
		// With `HARVEST_LIMIT` set to 3, counts 0, 1 and 2 can harvest; at 3 the toast shows and
		// nothing is added.
		if (count >= HARVEST_LIMIT) {
			Toast.makeText(this, R.string.work_mode_harvest_limit, Toast.LENGTH_SHORT).show();
			return;
		}
		config.setWorkModeHarvestFrequency(count + 1);
		GrowthSystem.getInstance().addFlowerX(1);
		// Resetting the grow clock means the next ripening needs another full hour from this tap.
		growTime = SystemClock.elapsedRealtime();
		showFlowerX();
		flower.setImageResource(Flower.SeedlingImageIds[Flower.TypeNum]);
	}

	/**
	 * 结束本次工作：分钟数加到当天的记录上
	 */
	private void finishWork() {
		// Truncates to whole minutes, so 119 s records 1 minute and anything under 60 s records 0.
		workTime = (int) ((SystemClock.elapsedRealtime() - startTime) / 60000);
		WorkModeDb db = new WorkModeDb(this, date);
		// The day's row is updated if it exists and inserted otherwise, so there is one row per
		// date.
		if (db.queryDate()) {
			db.updateTime();
		} else {
			db.addTime();
		}
		AchievementManager manager = AchievementManager.getInstance();
		manager.tickAchievement20(workTime);
		manager.checkAchievement20();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("date", date);
		// Without these, rotating the screen would restart both timers and could move the session
		// to a new date.
		outState.putLong("startTime", startTime);
		outState.putLong("growTime", growTime);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback stops the self-reposting tick from touching views after the
		// activity is gone.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The session is written before `finish`; this back path is where the minutes are
			// recorded.
			finishWork();
			finish();
			overridePendingTransition(R.anim.activity_null, R.anim.activity_left_exit);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
