/*
 * Holds the process-wide state that the rest of the app reaches through static getters: the single
 * App instance, a device ID, the activities manager, the last location and a stack of open
 * activities. onCreate sets this state, then starts background work in a fixed order: Config
 * first, then image loading and ads, the festival download, the update service and, when reminders
 * are on, the warning alarm. Static helpers report the network type, build dialogs, probe SmartBar
 * methods by reflection and scale bitmaps. Instance methods find external storage and keep a
 * single location client, which startLocate replaces and stopLocate releases.
 */
package com.dravinex.zqWeatherEn;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.baidu.location.LocationClient;
import com.dravinex.zqUtil.tools.UUIDUtil;
import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.service.WidgetUpdateService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;

/**
 * 应用入口：全局上下文、网络状态、定位和打开的界面栈
 */
public class App extends Application {

	private static final String PREF_LANGUAGE = "language";

	/**
	 * Set in onCreate; getContext and getDM dereference it, so the static helpers work only after
	 * Application.onCreate has run.
	 */
	private static App app;

	/**
	 * Empty until onCreate replaces it with the value from UUIDUtil.
	 */
	public static String deviceID = "";

	public static int statusBarHeight;

	public ActivitiesManager activitiesManager;

	/**
	 * Public and unsynchronized; nothing in this class writes it, so it stays null until another
	 * class stores a location.
	 */
	public Location lastLocation;

	/**
	 * Activities add and remove themselves through pushActivity and removeActivity;
	 * getActivityStack returns this same object, so callers see and can change its live contents.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private LocationClient locationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		deviceID = UUIDUtil.getUUID();
		activitiesManager = new ActivitiesManager();
		// Config builds a Handler, so it is first created here on the main thread
		Config.getConfig();
		// 应用推荐的图片加载、广告和节日活动（节日活动在自己的线程里下载）
		AdManager.initImageLoader(this);
		AdManager.getSelf().getAdvertisementInfo();
		Festivalhandler.updateFestival();
		// 每分钟自动更新的服务，之后由它自己每分钟再启动
		startService(new Intent(this, WidgetUpdateService.class));
		// 晚间预警推送的闹钟，提醒开关关闭时由设置取消，不再设置
		if (Config.getConfig().isRemindWeather()) WeatherChargeWarn.setWarnTime(this);
	}

	public static App getApp() {
		return app;
	}

	public static Context getContext() {
		return app.getApplicationContext();
	}

	public static DisplayMetrics getDM() {
		return app.getResources().getDisplayMetrics();
	}

	/**
	 * @return 0 无网络，1 移动网络，2 Wi-Fi
	 */
	public static int checkNetworkState(Context context) {
		// A connected Wi-Fi network gives 2, a connected mobile or other non-Wi-Fi network gives
		// 1, and a missing service, no active network or a network that is not connected gives 0.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public static boolean hasNetwork() {
		return checkNetworkState(getContext()) != 0;
	}

	public static URLConnection openConnection(URL url) throws IOException {
		return url.openConnection();
	}

	public static AlertDialog createAlertDialog(final Context context, String title, String message,
			DialogInterface.OnClickListener positive) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, positive)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * 魅族设备的SmartBar：系统的Build类有hasSmartBar()时才有
	 */
	public static boolean hasSmartBar() {
		try {
			// Reflection is used because the method exists only on some builds; a missing method,
			// a failed invoke or a non-Boolean result all end in false.
			return (Boolean) android.os.Build.class.getMethod("hasSmartBar").invoke(null);
		} catch (Exception e) {
			return false;
		}
	}

	public static void setActionBarViewCollapsable(ActionBar actionbar, boolean collapsable) {
		try {
			// Same reflection pattern as hasSmartBar; any failure is swallowed, so the call does
			// nothing on devices without the method.
			ActionBar.class.getMethod("setActionBarViewCollapsable", boolean.class).invoke(actionbar, collapsable);
		} catch (Exception e) {
			// 不是SmartBar设备
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, float scale, boolean filter) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Scales both axes of the whole source by one factor, so scale 0.5 on a 200x100 bitmap
		// gives 100x50; filter turns on bilinear smoothing.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public Stack<Activity> getActivityStack() {
		return activityStack;
	}

	/**
	 * 记下更新时用的语言
	 */
	public void addLanguagePref(String language) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously and blocks the caller until the file
		// is written.
		getSharedPreferences(PREF_LANGUAGE, 0).edit().putString(PREF_LANGUAGE, language).commit();
	}

	/**
	 * @return 外部存储上的应用目录，没有外部存储时为null
	 */
	public File getExternalRoot() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File root = getExternalFilesDir(null);
		if (root != null) {
			// getExternalFilesDir can return null even when storage is mounted; mkdirs makes sure
			// the directory exists before callers write into it.
			root.mkdirs();
		}
		return root;
	}

	public boolean isExternalStorageEnough(long bytes) {
		File root = getExternalRoot();
		// Gives false when there is no external root, so callers need no separate null check.
		return root != null && new StatFs(root.getPath()).getAvailableBytes() >= bytes;
	}

	/**
	 * 开始定位，结果由Locate.MyLocationListener写入lastLocation并唤醒waiter
	 */
	public synchronized void startLocate(Object waiter) {
		// Stopping the old client first keeps at most one client running; both methods are
		// synchronized on this App, so locationClient is never swapped while another thread is
		// stopping it.
		stopLocate();
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new Locate.MyLocationListener(waiter));
		locationClient.start();
	}

	public synchronized void stopLocate() {
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
	}
}
