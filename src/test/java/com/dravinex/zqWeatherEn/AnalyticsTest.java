/*
 * Checks that resuming and then pausing an activity is reported to all three analytics classes.
 * Each class keeps its calls in a static EVENTS list, which the test compares after driving
 * SettingOpenSourceActivity through setup and pause.
 */
package com.dravinex.zqWeatherEn;

import static org.junit.Assert.assertEquals;

import com.dravinex.zqWeatherEn.activity.SettingOpenSourceActivity;
import com.facebook.appevents.AppEventsLogger;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void screenResumeAndPauseReachTheAnalytics() {
		// The lists are static and Robolectric keeps statics between tests, so they are emptied
		// first.
		StatService.EVENTS.clear();
		MobclickAgent.EVENTS.clear();
		AppEventsLogger.EVENTS.clear();

		Robolectric.buildActivity(SettingOpenSourceActivity.class).setup().pause();

		List<String> page = Arrays.asList("onResume SettingOpenSourceActivity", "onPause SettingOpenSourceActivity");
		assertEquals(page, StatService.EVENTS);
		List<String> umengPage = new ArrayList<String>();
		// Entries starting with "onEvent " are dropped so that only the page calls are compared.
		// The list is copied before it is iterated.
		for (String event : new ArrayList<String>(MobclickAgent.EVENTS)) {
			if (!event.startsWith("onEvent ")) {
				umengPage.add(event);
			}
		}
		assertEquals(page, umengPage);
		assertEquals(Arrays.asList("activateApp SettingOpenSourceActivity", "deactivateApp SettingOpenSourceActivity"),
				AppEventsLogger.EVENTS);
	}
}
