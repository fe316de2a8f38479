package com.dravinex.zqWeatherEn;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Robolectric uses this application in tests (found by its name, "Test" + App). Robolectric keeps static
 * fields from one test to the next, so each test begins with the app's singletons made anew, as in a new
 * process, before App.onCreate.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		try {
			set("App.app", this);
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
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		super.onCreate();
	}

	private static Object create(String cls) throws Exception {
		Constructor<?> c = Class.forName("com.dravinex.zqWeatherEn." + cls).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	private static void set(String name, Object value) throws Exception {
		int dot = name.lastIndexOf('.');
		String cls = name.substring(0, dot);
		Field f = Class.forName(cls.startsWith("com.") ? cls : "com.dravinex.zqWeatherEn." + cls).getDeclaredField(name.substring(dot + 1));
		f.setAccessible(true);
		f.set(null, value);
	}
}
