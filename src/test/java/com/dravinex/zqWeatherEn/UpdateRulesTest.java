/*
 * Checks two things about weather updates. First, WidgetUpdateService.checkUpdate starts an update
 * only inside the configured daily window, and only when a whole interval has passed since the
 * city's last update. Second, with no network, an update fails without ever requesting data, and
 * the no-network toast appears only while MainActivity is flagged as open. Starts are counted from
 * the ACTION_UPDATE_START broadcasts that TestApp records. These counts are taken after the main
 * looper is drained, so broadcasts still queued are included. tearDown waits for any running
 * update to end, so one test's update never reports into the next.
 */
package com.dravinex.zqWeatherEn;

import static com.dravinex.zqWeatherEn.activity.MainActivityTest.results;
import static com.dravinex.zqWeatherEn.activity.MainActivityTest.setNetwork;
import static com.dravinex.zqWeatherEn.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.activity.MainActivity;
import com.dravinex.zqWeatherEn.service.WidgetUpdateService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

	/**
	 * JUnit makes a new test instance for each test, so every test adds its own fresh WeatherData.
	 */
	private final WeatherData london = new WeatherData(328328, "London");

	@After
	public void tearDown() throws Exception {
		// Without this wait, a failing update still in flight could raise the result counts or
		// toasts seen by the next test.
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
	}

	@Test
	public void checkUpdateStartsAnUpdateInsideTheWindowAtWholeIntervals() {
		// With the network off, each update started here fails without a request; only its start
		// broadcast matters to the count.
		setNetwork(false);
		Config cf = Config.getConfig();
		cf.addCity(london);
		// by default 7:00 to 22:00, every 60 minutes
		assertTrue(checkUpdateAt(10, 10, 0, 60));
		// The 90 minutes exceed the 60-minute interval, but 10:30 is not on a whole hour, so no
		// start is expected.
		assertFalse(checkUpdateAt(10, 10, 30, 90));
		// 23:00 is past the 22:00 end of the default window.
		assertFalse(checkUpdateAt(10, 23, 0, 60));
		// 22:00 to 2:00, every 120 minutes
		cf.setUpdateTimeStart(22 * 60);
		cf.setUpdateTimeEnd(2 * 60);
		cf.setUpdateIntervalIndex(1);
		// 1:00 lies inside the window that wraps past midnight, and a full 120 minutes have
		// passed, so an update starts.
		assertTrue(checkUpdateAt(11, 1, 0, 120));
		// Only 60 of the 120 minutes have passed.
		assertFalse(checkUpdateAt(12, 1, 0, 60));
		// 3:00 lies after the 2:00 end of the wrapped window.
		assertFalse(checkUpdateAt(12, 3, 0, 120));
	}

	@Test
	public void withoutNetworkNoRequestIsMadeTheCityFailsAndTheToastShowsOnlyInMainActivity() throws Exception {
		setNetwork(false);
		Config.getConfig().addCity(london);
		// Adding the city starts an update by itself; this waits for that update's first failure.
		waitFor(() -> results(UpdateHandler.TYPE_WEATHER, UpdateHandler.RESULT_FAIL) == 1);
		// Neither key nor data was filled in, because no request was made.
		assertNull(london.key);
		assertFalse(london.hasData);
		// No toast appeared while MainActivity.inMainActivity was false.
		assertEquals(0, ShadowToast.shownToastCount());

		// Only this flag changes before the second update, so the toast that follows is tied to
		// it.
		MainActivity.inMainActivity = true;
		UpdateHandler.getSelf().updateWeather();
		waitFor(() -> results(UpdateHandler.TYPE_WEATHER, UpdateHandler.RESULT_FAIL) == 2);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(App.getContext().getString(R.string.no_network),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	/** Sets the clock to 2030-01-day hour:minute, the last update minutesAgo before; true if checkUpdate started one. */
	private boolean checkUpdateAt(int day, int hour, int minute, int minutesAgo) {
		// Calendar.set leaves the current milliseconds in place. Both the clock and updateDate
		// come from the same getTimeInMillis, so the gap between them is exact.
		Calendar now = Calendar.getInstance();
		now.set(2030, Calendar.JANUARY, day, hour, minute, 0);
		SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
		// Example: day 10 at 10:00 with 60 minutes ago gives 09:00, which is 3600000 ms earlier.
		// The L makes the product long arithmetic.
		london.updateDate = now.getTimeInMillis() - minutesAgo * 60000L;
		// Taking the count first leaves out earlier broadcasts, including the one from the update
		// that addCity started.
		int before = starts();
		WidgetUpdateService.checkUpdate(App.getContext());
		return starts() > before;
	}

	private static int starts() {
		int n = 0;
		// Broadcasts still queued on the main looper are delivered before counting; otherwise a
		// start just sent would be missed.
		shadowOf(Looper.getMainLooper()).idle();
		// TestApp.broadcasts keeps every broadcast from the whole test, so the count only grows
		// from call to call.
		for (Intent i : TestApp.broadcasts) {
			if (UpdateHandler.ACTION_UPDATE_START.equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}
}
