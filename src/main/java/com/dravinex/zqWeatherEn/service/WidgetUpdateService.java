/*
 * Runs short periodic housekeeping: each start may refresh the weather, refreshes all widgets,
 * refreshes night-mode weather at day/night changes, and may ask UpdateService for version info.
 * It then arms an RTC alarm for the next whole minute and stops itself, so the alarm is what keeps
 * the cycle going.
 */
package com.dravinex.zqWeatherEn.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.format.Time;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.NM;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.widget.Widget;

import java.util.Calendar;
import java.util.Date;

public class WidgetUpdateService extends Service {
	
	private static String TAG = "WidgetUpdateService";
	/**
	 * Interval choices in minutes (60 to 300), indexed by the configured interval index.
	 */
	public static final int[] update_interval = new int[] { 1 * 60, 2 * 60, 3 * 60, 4 * 60, 5 * 60 };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override 
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "------onStart--------");
		// 判断是否要开始自动更新
		checkUpdate(this);
		// 更新小部件
		Widget.updateAllWidgetData();
		checkRefreshNmWeather(this);
		checkAppUpdate(this);
		// 每60秒更新一次
		int interval = 60;
		// Aligns the next run to the start of the next minute. At second 45 the delay is 15, and
		// at second 0 it is a full 60.
		long delay = interval
				- (Calendar.getInstance().get(Calendar.SECOND) % interval);
		if (delay < 1) {
			delay = interval;
		}
		long time = System.currentTimeMillis() + delay * 1000;
		setAlarm(time, WidgetUpdateService.class);
		App.getApp().activitiesManager.activitiesLogic();
		super.onStart(intent, startId);
		// Stops right after scheduling; the alarm starts the service again.
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY ,startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void setAlarm(long time, Class<?> cls){
		Log.v(TAG, "------setAlarm------" + time);
		Intent intent = new Intent("");
		// An explicit class with request code 0 and flags 0 yields an equal PendingIntent each
		// time, so set() replaces the previous alarm instead of adding one. RTC does not wake a
		// sleeping device.
		intent.setClass(this, cls);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, time,
				pendingIntent);
	} 
	
	/**
	 * 自动更新天气
	 * @param context
	 */
	public static void checkUpdate(Context context) {
		// 1.判断是否需要自动更新
		Config cf=Config.getConfig();
		if (cf.getUpdateWay() == 0) {
			Time lt = new Time();
			lt.setToNow();
			// 2.判断当前时间是否处于需要更新的时间段内
			int currentMinutes = lt.hour*60+lt.minute;
			int updateInterval=update_interval[cf.getUpdateIntervalIndex()];
			// Minutes are taken modulo a day so that a window can cross midnight. For example,
			// start 22:00 (1320) and end 06:00 (360) give a window of 480, and 01:00 gives
			// sinceStart 180, which is inside.
			int sinceStart=(currentMinutes+1440-cf.getUpdateTimeStart())%1440;
			int windowLength=(cf.getUpdateTimeEnd()+1440-cf.getUpdateTimeStart())%1440;
			if (sinceStart<=windowLength){
				// 3.判断是否已经更新了
				WeatherData wd = cf.getWeatherData();
				if(wd!=null && wd.city!=null){
					int lastUpdateTime=0;
					if(wd.updateDate!=0){
						Date lastUpdate=new Date(wd.updateDate);
						lastUpdateTime = lastUpdate.getHours()*60+lastUpdate.getMinutes();
					}
					// 4.到达设定时间开始更新
					if ((currentMinutes != lastUpdateTime)
							&& (((currentMinutes + 1440 - lastUpdateTime)%1440) 
									% (updateInterval) == 0)) {
						Log.v(TAG, "auto update city "+wd.city);
						UpdateHandler.getSelf().updateWeather();
					}
				}
			}
		}
		
	}
	/**
	 * 刷新夜间模式显示的天气
	 * @param ctx
	 */
	public static void checkRefreshNmWeather(Context ctx){
		Config c=Config.getConfig(); 
		if(c.isShowNmWeather()){
			WeatherData wd=c.getWeatherData();
			if(wd!=null){
				// 日出日落为秒（epoch）
				long last=c.getNmWeatherLastRefreshMs()/1000,
						now=System.currentTimeMillis()/1000;
				boolean wasNight,nowIsNight;
				int sunset=wd.getSunset(0);
				int sunrise=wd.getSunRise(0);
				
				// Counts as night at or after today's sunset or before today's sunrise. The
				// display is refreshed only when the state differs between the last refresh and
				// now.
				wasNight=last>=sunset || last<sunrise; 
				nowIsNight=now>=sunset || now<sunrise;
				
				if(wasNight!=nowIsNight){
					NM.showWeather(ctx);
				}
			}
		}
	}

	public static void checkAppUpdate(Context ctx) {
		ConnectivityManager cManager=(ConnectivityManager)ctx.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni=cManager.getActiveNetworkInfo();
		SharedPreferences pref = ctx.getSharedPreferences("MyPref",
				MODE_PRIVATE);
		if (ni != null) {
			// Uses a 72-hour gap in milliseconds. abs also triggers a check if the clock was moved
			// back by that much. The timestamp is written before the service starts, so the next
			// minute's run does not start it again.
			if (Math.abs(System.currentTimeMillis()
					- pref.getLong("updateTime", 0)) >= 72 * 60 * 60 * 1000) {
				SharedPreferences.Editor editor=pref.edit();
				editor.putLong("updateTime", System.currentTimeMillis());
				editor.commit();
				
				if(UpdateService.self==null || !UpdateService.self.isRunning()){
					Intent intent=new Intent(ctx, UpdateService.class);
					intent.setAction(UpdateService.ACTION_UPDATE_APP_GET_INFO);
					intent.putExtra(UpdateService.EXTRA_ENTER_WAY, "auto");
					ctx.startService(intent);
				}
			} 
		} 
	}
}
