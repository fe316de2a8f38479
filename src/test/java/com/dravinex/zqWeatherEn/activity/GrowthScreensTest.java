/*
 * Tests the flower growth screens. WarehouseActivity sells flowers through SellFlowerDialog and
 * unlocks kinds by level and tokens. MapActivity marks reached levels and finished achievements,
 * and taps on the main screen unlock achievements. The GrowthSystem and AchievementManager
 * singletons hold the counts, tokens and achievement states that these screens read and change.
 * After each click the main looper is advanced, so dialogs, toasts and list refreshes land before
 * the asserts. Warehouse rows are found by flower type through the adapter, never by a fixed
 * position.
 */
package com.dravinex.zqWeatherEn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravinex.zqUtil.view.MainScrollView;
import com.dravinex.zqUtil.view.map.AchievementNode;
import com.dravinex.zqUtil.view.map.LevelNode;
import com.dravinex.zqUtil.view.map.Map;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.achievement.AchievementManager.ID;
import com.dravinex.zqWeatherEn.dialog.SellFlowerDialog;
import com.dravinex.zqWeatherEn.growUp.Flower;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GrowthScreensTest {

	@Test
	public void sellingPaysThePriceOrOneFifthMoreOnItsDayAndOneSaleOf500IsRich() {
		GrowthSystem gs = GrowthSystem.getInstance();
		AchievementManager am = AchievementManager.getInstance();
		// Daisy sells at the extra price on Mondays only, Tulip on Tuesdays; the rainbow flower every day
		int normal = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 1 : 0;
		gs.setFlowerNum(normal, 199);
		// Three flowers of the extra kind, sold later from the Flower.TypeNum row.
		gs.setFlowerX(3);
		// Events are cleared here so the warehouse opening is the one event checked below.
		MobclickAgent.EVENTS.clear();
		ListView list = (ListView) Robolectric.buildActivity(WarehouseActivity.class).setup().get()
				.findViewById(R.id.warehouse_list);

		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00015")); // warehouse opened
		// 99 flowers at 5 tokens each give 495.
		SellFlowerDialog dialog = sell(list, normal, 99);
		assertEquals(View.GONE, dialog.findViewById(R.id.flower_extra_price).getVisibility());
		assertEquals("Sold for 495 tokens", ShadowToast.getTextOfLatestToast());
		assertEquals(495, gs.getToken());
		assertEquals(100, gs.getFlowers().get(normal).count);
		assertEquals("x100", text(row(list, normal), R.id.warehouse_item_count));
		assertEquals("Tokens: 495", text(list.getRootView(), R.id.warehouse_token));
		// Rich needs 500 tokens from a single sale; this sale brought in only 495.
		assertFalse(am.isFinishAchievement(ID.Rich));

		// 100 × 5 = 500 in one sale finishes Rich, bringing the total to 995.
		sell(list, normal, 100);
		assertEquals(995, gs.getToken());
		assertTrue(am.isFinishAchievement(ID.Rich));

		// The rainbow row sits at type Flower.TypeNum. Its price of 6 is 5 plus one fifth, so 2
		// flowers add 12: 995 + 12 = 1007, leaving 1 of 3.
		dialog = sell(list, Flower.TypeNum, 2);
		assertEquals("6", text(dialog.getLinearLayout(), R.id.flower_extra_price));
		assertEquals(1007, gs.getToken());
		assertEquals(1, gs.getFlowerX());
		assertEquals(1, am.getAchieveStates()[ID.Clever][0]);
	}

	@Test
	public void unlockingAKindNeedsItsLevelAndItsCostInTokens() {
		GrowthSystem gs = GrowthSystem.getInstance();
		Flower lily = gs.getFlowers().get(4);
		// Level 9 is one short of the Lv.10 this kind needs.
		gs.setLevel(9);
		gs.setToken(50);
		ListView list = (ListView) Robolectric.buildActivity(WarehouseActivity.class).setup().get()
				.findViewById(R.id.warehouse_list);
		assertEquals("Lv.10, 50 tokens to unlock", text(row(list, 4), R.id.warehouse_item_count));

		// The level is checked first, so the token shortfall is not reported yet.
		click(list, 4);
		assertEquals("Reach level 10 to unlock", toast());
		gs.setLevel(10);
		// The level is met now, but the tokens are one short of the 50 needed.
		gs.setToken(49);
		click(list, 4);
		assertEquals("You need 50 tokens to unlock", toast());
		assertFalse(lily.isUnlock);
		// A refused unlock leaves the tokens untouched.
		assertEquals(49, gs.getToken());

		gs.setToken(50);
		click(list, 4);
		assertTrue(lily.isUnlock);
		// The 50 tokens are taken exactly, leaving 0.
		assertEquals(0, gs.getToken());
		assertEquals("x0", text(row(list, 4), R.id.warehouse_item_count));
		assertTrue(AchievementManager.getInstance().isFinishAchievement(ID.MoreFlower));
	}

	@Test
	public void theGrowthMapMarksReachedLevelsAndFinishedAchievements() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MobclickAgent.EVENTS.clear();
		main.findViewById(R.id.behind_exp).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
		// The tip flag is set before the map opens; opening the map clears it.
		Config.getConfig().setFlowerUpdateTips(1);
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, next).setup();
		// Layout and the first scroll are posted work, so the looper runs before reading
		// positions.
		idle();
		MapActivity mapScreen = controller.get();
		Map map = (Map) mapScreen.findViewById(R.id.map_view);
		assertTrue(mapScreen.findViewById(R.id.map_scroll).getScrollY() > 0); // level 0 is at the map's foot
		assertEquals(0, Config.getConfig().getFlowerUpdateTips());
		List<LevelNode> levels = new ArrayList<LevelNode>();
		List<AchievementNode> achievements = new ArrayList<AchievementNode>();
		// Map children are split by node type. The test relies on child order: levels in level
		// order and achievements in ID order.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof LevelNode) {
				levels.add((LevelNode) map.getChildAt(i));
			} else if (map.getChildAt(i) instanceof AchievementNode) {
				achievements.add((AchievementNode) map.getChildAt(i));
			}
		}
		assertEquals(R.drawable.level_locked, res(levels.get(1)));
		assertEquals(R.drawable.achievement_locked, res(achievements.get(ID.LoveFlower)));
		map.getChildAt(map.getChildCount() - 1).performClick(); // the avatar
		assertEquals(UserProfileActivity.class.getName(),
				shadowOf(mapScreen).getNextStartedActivity().getComponent().getClassName());

		// 50 exp brings the level to 2, and the achievement checks finish LoveFlower. pause/resume
		// makes the map repaint its nodes.
		GrowthSystem.getInstance().addExp(50);
		AchievementManager.getInstance().tickAchievement1();
		AchievementManager.getInstance().checkAchievement1();
		controller.pause().resume();
		assertEquals(R.drawable.level_num_2, res(levels.get(2)));
		assertEquals(R.drawable.level_locked, res(levels.get(3)));
		assertEquals(R.drawable.achievement_0, res(achievements.get(ID.LoveFlower)));
		levels.get(2).performClick();
		// Tapping a reached level adds a popup as the map's last child, showing the level's name.
		assertEquals("Sprout", text(map.getChildAt(map.getChildCount() - 1), R.id.content));

		// signed out to a lower level: the level locks again and shows nothing when tapped
		GrowthSystem.getInstance().setLevel(1);
		controller.pause().resume();
		int children = map.getChildCount();
		// A locked level adds no popup, which is why the child count stays the same.
		levels.get(2).performClick();
		assertEquals(R.drawable.level_locked, res(levels.get(2)));
		assertEquals(children, map.getChildCount());
		// Destroying the map logs the closing event that ends the list.
		controller.destroy();
		// the exp bar opened first, closed last
		assertEquals("onEvent zq00016", MobclickAgent.EVENTS.get(0));
		assertEquals("onEvent zq00017", MobclickAgent.EVENTS.get(MobclickAgent.EVENTS.size() - 1));
	}

	@Test
	public void mainScreenTapsStayCitiesAndControlsUnlockTheirAchievements() throws Exception {
		// LocalServer answers the city search used for the ninth city.
		LocalServer.start();
		AchievementManager am = AchievementManager.getInstance();
		am.checkAchievement3();
		am.checkAchievement22();
		// Offline, the eight cities' updates fail without requests, so only the search needs the
		// server.
		MainActivityTest.setNetwork(false);
		// Eight cities, so the one picked from the search is the ninth.
		for (int id = 1001; id <= 1008; id++) {
			Config.getConfig().addCity(new WeatherData(id, "City " + id));
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		idle();

		// 100 taps on the flower within 30 seconds
		View flower = main.findViewById(R.id.main_flower);
		flower.performClick();
		// A real second passes between the first tap and the rest, so the 100 taps must be counted
		// across time within the 30-second window.
		Thread.sleep(1100);
		for (int i = 0; i < 98; i++) {
			flower.performClick();
		}
		// 99 taps are one short.
		assertFalse(am.isFinishAchievement(ID.SunFinger));
		flower.performClick();
		assertTrue(am.isFinishAchievement(ID.SunFinger));

		// a minute on the main screen, not counting a stay cut short
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		// pause/resume cuts the first 50 seconds off, so only the new stay counts: 50 seconds is
		// not enough, but 60 is.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertFalse(am.isFinishAchievement(ID.Ornate));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(am.isFinishAchievement(ID.Ornate));

		// the ninth city
		MainActivityTest.setNetwork(true);
		((TextView) main.findViewById(R.id.behind_search_key)).setText("ber");
		GridView grid = (GridView) main.findViewById(R.id.behind_search_list);
		// Searching "ber" returns two matches; picking the one at position 1 adds the city.
		MainActivityTest.waitFor(() -> grid.getCount() == 2);
		assertFalse(am.isFinishAchievement(ID.BusyBee));
		grid.performItemClick(null, 1, 1);
		assertTrue(am.isFinishAchievement(ID.BusyBee));

		// swipe, tap and back on the main screen
		MainScrollView scroll = (MainScrollView) main.findViewById(R.id.main_scroll);
		// A scroll followed by a 50 ms tap at one point forms the swipe-and-tap half of the
		// sequence; the back key completes it.
		scroll.scrollTo(0, 50);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertFalse(am.isFinishAchievement(ID.BrainStorming));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(am.isFinishAchievement(ID.BrainStorming));
		// Waits for the city updates, so none is left running into the next test.
		MainActivityTest.waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
	}

	private static SellFlowerDialog sell(ListView list, int type, int n) {
		click(list, type);
		SellFlowerDialog dialog = (SellFlowerDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.flower_sell_seek)).setProgress(n * 100);
		dialog.findViewById(R.id.sell_flower_button).performClick();
		idle();
		return dialog;
	}

	private static int position(ListView list, int type) {
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			if (((Flower) list.getAdapter().getItem(p)).type == type) {
				return p;
			}
		}
		// A type with no row fails the test at once instead of clicking the wrong flower.
		throw new AssertionError("no row for flower " + type);
	}

	private static void click(ListView list, int type) {
		int p = position(list, type);
		list.performItemClick(null, p, p);
		idle();
	}

	private static View row(ListView list, int type) {
		// The row view is built fresh from the adapter, so it reflects the current data without
		// waiting for a layout.
		return list.getAdapter().getView(position(list, type), null, list);
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static int res(ImageView v) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Advancing the clock 300 ms also runs work posted with a short delay, which a plain idle
		// would leave pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
