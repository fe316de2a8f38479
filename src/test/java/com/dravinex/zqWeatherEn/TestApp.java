package com.dravinex.zqWeatherEn;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric uses this application in tests (found by its name, "Test" + App). Robolectric keeps static
 * fields from one test to the next, so each test begins with the app's singletons made anew, as in a new
 * process, before App.onCreate.
 */
public class TestApp extends App implements TestLifecycleApplication {

	@Override
	public void onCreate() {
		try {
			set("App.app", this);
			for (String name : new String[] { "achievement.AchievementManager.instance", "achievement.Fix.self",
					"AdManager.self", "growUp.GrowthSystem.instance", "service.UpdateService.self", "dialog.Toast.currentToast" }) {
				set(name, null);
			}
			set("activity.MainActivity.inMainActivity", false);
			set("Pref.pref", create("Pref"));
			set("UpdateHandler.self", create("UpdateHandler"));
			set("achievement.AchievementManager.mObservers", new java.util.HashSet<Object>());
			set("widget.Widget.widgets", new android.util.SparseArray<Object>());
			set("Config.config", create("Config"));
			org.robolectric.util.ReflectionHelpers.setStaticField(com.dravinex.zqUtil.tools.FileCache.class, "instance", null);
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}

	/** Waits for the campaign feed that App.onCreate fetches, so that it does not clear a test's own campaigns. */
	@Override
	public void beforeTest(Method method) {
		try {
			for (int i = 0; i < 200 && festivalFeedRuns(); i++) {
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean festivalFeedRuns() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.dravinex.zqWeatherEn.Festival.Festivalhandler")) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}

	private static Object create(String cls) throws Exception {
		Constructor<?> c = Class.forName("com.dravinex.zqWeatherEn." + cls).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	private static void set(String name, Object value) throws Exception {
		int dot = name.lastIndexOf('.');
		Field f = Class.forName("com.dravinex.zqWeatherEn." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
		f.setAccessible(true);
		f.set(null, value);
	}
}
