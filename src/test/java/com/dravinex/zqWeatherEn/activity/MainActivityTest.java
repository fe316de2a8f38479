/*
 * Tests the main weather screen against the local server: first start through the guide, pull to
 * refresh, city search, behind-menu list actions and the city limit, and auto locate. Connectivity
 * is switched through the shadow ConnectivityManager. Update results are counted from the
 * broadcasts recorded in TestApp.broadcasts. waitFor is the shared polling helper: it runs the
 * main looper while background updates finish, and MainCampaignTest uses it too. tearDown waits
 * until UpdateHandler has no update running, so none spills into the next test.
 */
package com.dravinex.zqWeatherEn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqUtil.view.CityPickAdapter;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.TestApp;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// waitFor asserts at the end, so an update that never finishes fails the test here.
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
	}

	@Test
	public void firstStartGoesThroughGuideToSearchLaterStartGoesToMain() {
		// On first start, the welcome screen starts the guide and finishes.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		ActivityController<GuideActivity> guideController = Robolectric.buildActivity(GuideActivity.class, next).setup();
		GuideActivity guide = guideController.get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pages);
		// Page 3 is the fourth page. ViewPager keeps only nearby pages as children, not in index
		// order, so the loop taps the enter button on whichever child shows it.
		pager.setCurrentItem(3);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View enter = pager.getChildAt(i).findViewById(R.id.guide_enter);
			if (enter.getVisibility() == View.VISIBLE) {
				enter.performClick();
			}
		}
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The guide is paused as it would be when the main screen comes up over it.
		guideController.pause();

		// no city yet: the main screen opens the menu on the city search
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(MainActivity.inMainActivity);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.behind_search).isShown());

		// A second start skips the guide and goes straight to the main screen, so the guide's
		// completion was stored.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullToRefreshFetchesTheForecastShowsItAndStoresIt() throws Exception {
		// The network is off while the city is added, so no forecast is fetched then. The wait
		// makes sure nothing is still running before the network comes back on.
		setNetwork(false);
		Config.getConfig().addCity(new WeatherData(328328, "London"));
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		setNetwork(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("London", text(main, R.id.main_city));
		// An empty temperature shows the city has no forecast yet.
		assertEquals("", text(main, R.id.main_temp));

		pull(main.getWindow().getDecorView());
		// the header stays open until the forecast arrives, then closes
		View refresh = main.findViewById(R.id.main_ptr);
		// The header has closed once the pull-to-refresh view's scrollY is back to 0.
		waitFor(() -> text(main, R.id.main_temp).length() > 0 && refresh.getScrollY() == 0);
		// day or night: the temperature and the wind in metres per second (9 and 7 mph)
		String shown = text(main, R.id.main_temp) + " " + text(main, R.id.main_wind);
		assertTrue(shown, shown.equals("21° WSW 4 m/s") || shown.equals("12° WNW 3 m/s"));
		assertEquals("London", text(main, R.id.main_city));
		// The trend holds five daily highs, then five lows. The stored checks below match this:
		// getFutureMaxTemperature(4) is the fifth high, 22, and getFutureMinTemperature(2) is the
		// third low, 11.
		assertArrayEquals(new float[] { 21, 19, 17, 19, 22, 12, 12, 11, 11, 13 },
				(float[]) ReflectionHelpers.getField(main.findViewById(R.id.main_trend), "originValues"), 0);

		// The Config comes from TestApp.create rather than Config.getConfig(), so this checks the
		// stored data, not the screen's copy.
		WeatherData stored = ((Config) TestApp.create("Config")).getWeatherData();
		assertTrue(stored.hasData);
		assertEquals("328328", stored.key);
		assertEquals(22, stored.getFutureMaxTemperature(4));
		assertEquals(11, stored.getFutureMinTemperature(2));
	}

	@Test
	public void searchListsMatchingCitiesAndPickingOneAddsItAndItsWeatherArrives() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// "be" gives 3 entries: the "Auto locate" entry always comes first, then the matching
		// cities.
		GridView found = search(main, "be", 3);
		assertEquals("Auto locate", ((TextView) found.getChildAt(0).findViewById(R.id.city_item_city)).getText());
		assertEquals("Beijing-Beijing-China", ((TextView) found.getChildAt(1).findViewById(R.id.city_item_city)).getText());
		assertEquals("Berlin-Berlin-Germany", ((TextView) found.getChildAt(2).findViewById(R.id.city_item_city)).getText());

		// Position 2 is Berlin. Picking it makes it the current city and closes the menu.
		found.performItemClick(null, 2, 2);
		assertEquals(178087, Config.getConfig().getCityId());
		assertFalse(main.getSlidingMenu().isMenuShowing());
		waitFor(() -> text(main, R.id.main_temp).length() > 0);
		assertEquals("Berlin", text(main, R.id.main_city));

		// searched again, Berlin is marked as added, and picking it again adds nothing
		main.findViewById(R.id.behind_add).performClick();
		found = search(main, "ber", 2);
		assertTrue(((CityPickAdapter) found.getAdapter()).isSelectedItem(178087));
		found.performItemClick(null, 1, 1);
		// Picking an added city again leaves the list at one city.
		assertEquals(1, Config.getConfig().dataList.size());
	}

	@Test
	public void switchMoveAndDeleteFromTheBehindListAndTheCityLimit() {
		// Offline, so adding cities starts no fetches. The last city added, Paris, becomes
		// current.
		setNetwork(false);
		Config cf = Config.getConfig();
		cf.addCity(new WeatherData(328328, "London"));
		cf.addCity(new WeatherData(623, "Paris"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Paris", text(main, R.id.main_city));
		ListView cities = (ListView) main.findViewById(R.id.behind_city_list);

		// a tap on the content closes the menu, and the slide-left guide is done
		main.showMenu();
		idle();
		View root = main.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// A tap 10 px from the right edge lands on the content beside the open menu. Down and up
		// are 50 ms apart.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() - 10, 200, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, root.getWidth() - 10, 200, 0));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(cf.isFinishSlidingMenuGuide());

		// Position 0 is London, added first.
		cities.performItemClick(null, 0, 0);
		assertEquals(328328, cf.getCityId());
		assertEquals("London", text(main, R.id.main_city));

		// Action 0 on Paris's long-click menu moves it up, so Paris becomes item 0.
		cityAction(cities, 1, 0); // Paris: move up
		assertEquals(623, cf.dataList.get(0).cityId);
		assertEquals("Paris", ((TextView) cities.getChildAt(0).findViewById(R.id.item_city)).getText());
		// London is now at position 1. Deleting it, as the current city, makes Paris current and
		// marks the delete guide as done.
		cityAction(cities, 1, 1); // London, the current city: delete
		assertEquals(1, cf.dataList.size());
		assertEquals(623, cf.getCityId());
		assertEquals("Paris", text(main, R.id.main_city));
		assertTrue(cf.isFinishDelCityGuide());
		assertFalse(main.findViewById(R.id.behind_del_guide).isShown());

		// Paris plus 1001 to 1008 fills the list to 9. 1009 and 1010 are refused, so 1008, the
		// last one accepted, stays current.
		for (int id = 1001; id <= 1010; id++) {
			cf.addCity(new WeatherData(id, "City " + id));
		}
		assertEquals(9, cf.dataList.size());
		assertEquals(1008, cf.getCityId());
	}

	@Test
	public void autoLocateNamesTheNearestCityAndFetchesItsForecastWithoutLocationKeepsOldData() throws Exception {
		// A GPS fix near London, stamped now, is set as the last known location.
		Location near = new Location(LocationManager.GPS_PROVIDER);
		near.setLatitude(51.48);
		near.setLongitude(-0.05);
		near.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, near);
		// The auto-locate city is the one whose name is the auto_locate string, with id 1.
		WeatherData auto = new WeatherData(1, App.getContext().getString(R.string.auto_locate));
		Config.getConfig().addCity(auto);
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		// Adding it resolves the location to London's key and fetches that forecast.
		assertEquals("London", auto.relCity);
		assertEquals("328328", auto.key);
		assertEquals(21, auto.getFutureMaxTemperature(0));

		// With no last known location, the next update must fail its locate step once while
		// keeping London's data.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		int before = results(UpdateHandler.TYPE_LOCATE, UpdateHandler.RESULT_FAIL);
		UpdateHandler.getSelf().updateWeather();
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		assertEquals(before + 1, results(UpdateHandler.TYPE_LOCATE, UpdateHandler.RESULT_FAIL));
		assertEquals("London", auto.relCity);
		assertTrue(auto.hasData);
	}

	/** How many update results of this type and result were broadcast. */
	public static int results(int type, int result) {
		int n = 0;
		for (Intent i : TestApp.broadcasts) {
			// A broadcast counts only when its action and both extras match. The result extra is
			// named "relult", and -1 is the default when an extra is missing.
			if (UpdateHandler.ACTION_UPDATE_RESULT.equals(i.getAction())
					&& i.getIntExtra("type", -1) == type && i.getIntExtra("relult", -1) == result) {
				n++;
			}
		}
		return n;
	}

	private static void cityAction(ListView cities, int position, int action) {
		// The long-click listener is called directly, with no row view and with position and id
		// equal. Then the chosen item is clicked in the latest alert dialog.
		cities.getOnItemLongClickListener().onItemLongClick(cities, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		idle();
	}

	private static GridView search(MainActivity main, String key, int count) throws Exception {
		((EditText) main.findViewById(R.id.behind_search_key)).setText(key);
		GridView found = (GridView) main.findViewById(R.id.behind_search_list);
		waitFor(() -> found.getCount() == count && found.getChildCount() == count);
		return found;
	}

	/** A finger pulls the page down from near its top and lets go. */
	private static void pull(View root) {
		long t = SystemClock.uptimeMillis();
		// Moves are 20 ms apart at x 200: from y 100 to 130, then to 400, then release at 400, a
		// 300 px drag in all.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 100, 130, 400, 400 };
		for (int i = 0; i < actions.length; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 200, ys[i], 0));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline; on means a connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper while background threads work, until done holds (at most 20 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of idle plus a 100 ms sleep. After a last idle the condition is checked
		// once more, so a condition met on that idle still passes.
		for (int i = 0; i < 200 && !done.call(); i++) {
			idle();
			Thread.sleep(100);
		}
		idle();
		assertTrue(done.call());
	}

	/** Runs the main looper, its clock moved on for layout and animations. */
	private static void idle() {
		// Moving the shadow clock 300 ms lets delayed layout passes and animations finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
