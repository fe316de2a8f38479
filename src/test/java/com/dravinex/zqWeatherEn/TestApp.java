/*
 * Test application that resets the app's static singletons and flags through reflection before
 * App.onCreate, so every test starts as in a fresh process. It registers a receiver that records
 * the update and weather-suggestion broadcasts in the static broadcasts list. It also records
 * which threads App.onCreate started, so that beforeTest can wait while any of them is still in
 * the festival feed. set and create are the reflective helpers used for the resets and are public
 * for tests.
 */
package com.dravinex.zqWeatherEn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravinex.zqUtil.tools.WeatherSuggestUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Robolectric uses this application in tests (found by its name, "Test" + App). Robolectric keeps static
 * fields from one test to the next, so each test begins with the app's singletons made anew, as in a new
 * process, before App.onCreate.
 */
public class TestApp extends App implements TestLifecycleApplication {

	/**
	 * The update and tip broadcasts, as the main looper delivered them to a receiver. Robolectric's own
	 * list of broadcasts is appended by whichever thread sends, the update thread too, so tests read this one.
	 */
	public static final List<Intent> broadcasts = new ArrayList<Intent>();

	/** Threads that App.onCreate started. */
	private Set<Thread> started;

	@Override
	public void onCreate() {
		try {
			set("App.app", this);
			// These fields are cleared to null, so nothing from the previous test's instances
			// survives into this one.
			for (String name : new String[] { "achievement.AchievementManager.instance", "achievement.Fix.self",
					"AdManager.self", "growUp.GrowthSystem.instance", "service.UpdateService.self", "dialog.Toast.currentToast",
					"com.dravinex.zqUtil.tools.WeatherSuggestUtils.self" }) {
				set(name, null);
			}
			set("activity.MainActivity.inMainActivity", false);
			set("Pref.pref", create("Pref"));
			set("UpdateHandler.self", create("UpdateHandler"));
			set("achievement.AchievementManager.mObservers", new java.util.HashSet<Object>());
			set("widget.Widget.widgets", new android.util.SparseArray<Object>());
			set("Config.config", create("Config"));
			set("activity.GuessActivity.isDownload", false);
			set("activity.GuessActivity.wd", null);
			// ReflectionHelpers is given FileCache's class directly, a class outside this app
			// package.
			org.robolectric.util.ReflectionHelpers.setStaticField(com.dravinex.zqUtil.tools.FileCache.class, "instance", null);
			// A loader left initialised by an earlier test is destroyed, so App.onCreate starts
			// from an uninitialised ImageLoader.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
		} catch (Exception e) {
			// Any reflection failure, such as a renamed field, aborts application creation with
			// the cause attached.
			throw new RuntimeException(e);
		}
		// The list is cleared and the receiver is registered before super.onCreate, so broadcasts
		// caused by start-up itself are recorded too.
		broadcasts.clear();
		IntentFilter filter = new IntentFilter(UpdateHandler.ACTION_UPDATE_START);
		filter.addAction(UpdateHandler.ACTION_UPDATE_RESULT);
		filter.addAction(WeatherSuggestUtils.ACTION_UPDATE_WEATHER_SUGGEST);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// Threads alive before and after super.onCreate are compared. The difference is taken as
		// the threads it started, including any started by other code in between.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		super.onCreate();
		started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
	}

	/** Waits for the campaign feed that App.onCreate fetches, so that it does not clear a test's own campaigns. */
	@Override
	public void beforeTest(Method method) {
		try {
			for (Thread thread : started) {
				// Each thread is polled up to 200 times at 50 ms, about 10 seconds at most.
				// Polling stops early once the thread ends or no longer shows a Festivalhandler
				// frame.
				for (int i = 0; i < 200 && thread.isAlive() && isFestivalFeed(thread.getStackTrace()); i++) {
					Thread.sleep(50);
				}
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A thread not yet running has no frames. */
	private static boolean isFestivalFeed(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			if (frame.getClassName().startsWith("com.dravinex.zqWeatherEn.Festival.Festivalhandler")) {
				return true;
			}
		}
		// An empty stack counts as the feed, so a thread that has not yet begun running is waited
		// for as well.
		return stack.length == 0;
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}

	/** Makes a class of the app anew through its private constructor. */
	public static Object create(String cls) throws Exception {
		// The class needs a no-argument constructor, private being allowed. For example,
		// create("Pref") builds com.dravinex.zqWeatherEn.Pref.
		Constructor<?> c = Class.forName("com.dravinex.zqWeatherEn." + cls).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/** Sets a static field, named "Class.field" under com.dravinex.zqWeatherEn or in full. */
	public static void set(String name, Object value) throws Exception {
		// The split is at the last dot: "Pref.pref" gives class com.dravinex.zqWeatherEn.Pref and
		// field pref, while a name starting with "com." is used as the full class name. A name
		// without a dot makes substring throw.
		int dot = name.lastIndexOf('.');
		String cls = name.substring(0, dot);
		Field f = Class.forName(cls.startsWith("com.") ? cls : "com.dravinex.zqWeatherEn." + cls).getDeclaredField(name.substring(dot + 1));
		f.setAccessible(true);
		// A null target means the field must be static. An instance field makes set throw.
		f.set(null, value);
	}
}
