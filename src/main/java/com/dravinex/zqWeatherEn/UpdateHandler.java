/*
 * Runs weather refreshes for the saved cities on one background thread, owned by a single instance
 * created when the class loads. updateWeather queues the current city first and then the rest. The
 * worker peeks at the queue head, locates first for the auto-locate entry, then fetches, parses
 * and stores the weather. It then calls sendBroadcast, which pops the head and broadcasts the
 * result. The queue's monitor both guards the queue and wakes the worker, and each city attempted
 * while online is also pushed onto a second, living queue. Broadcast actions mark the start of a
 * round, each city's result, and a round in which nothing succeeded.
 */
package com.dravinex.zqWeatherEn;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.dravinex.zqUtil.db.WeatherDb;
import com.dravinex.zqUtil.tools.HttpTools;
import com.dravinex.zqUtil.tools.JsonTools;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.activity.MainActivity;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.growUp.UserReg;
import com.dravinex.zqWeatherEn.widget.Widget;

import java.util.ArrayList;
import java.util.LinkedList;

public class UpdateHandler {

	/**
	 * Built at class load, so the constructor's worker thread starts then; its loop has no exit.
	 */
	private static UpdateHandler self = new UpdateHandler();
	/**
	 * Milliseconds locate() waits for a position fix: 30000 ms is 30 seconds.
	 */
	private static final int TIMEOUT = 30000;
	public static final String ACTION_UPDATE_START = "com.dravinex.zqWeather.updateStart";
	public static final String ACTION_UPDATE_RESULT = "com.dravinex.zqWeather.updateResult";
	public static final String ACTION_UPDATE_END = "com.dravinex.zqWeather.updateEnd";
	/**
	 * Type codes are sent in the result broadcast's "type" extra: TYPE_LOCATE reports a position
	 * lookup, TYPE_WEATHER a finished city and TYPE_LIVING a living-queue removal.
	 */
	public static final int TYPE_LOCATE = 0;
	public static final int TYPE_WEATHER = 1;
	public static final int TYPE_LIVING = 2;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = 1;
	/**
	 * if it is complete recording user
	 */
	public boolean isRecordUsers = false;

	/**
	 * The head stays in the list while it is fetched and is removed only by sendBroadcast, so
	 * isUpdating reports it as busy.
	 */
	private LinkedList<Integer> weatherQueue = new LinkedList<Integer>();
	/**
	 * Cities whose fetch ran with network available, each added once and removed from the head by
	 * a TYPE_LIVING result.
	 */
	private LinkedList<Integer> livingQueue;
	private WeatherThread weatherThread;
	/**
	 * Set when a round is queued; cleared after a position lookup, when the queue empties, or on
	 * an offline failure.
	 */
	private boolean isLocating = false;
	private static final String TAG = "UpdateHandler";
	/**
	 * If service has been normal, don't show out alert dialog
	 */
	private boolean isServiceNormally = false;
	//if has has toast change source
	private boolean isChangeSource=false;
	private ArrayList<WeatherData> citylist; 
	public static final String ACTION_UPDATE_SERVICE_ERR = "com.dravinex.zqWeather.updateServiceErr";
	
	public static UpdateHandler getSelf() {
		return self;
	}

	private UpdateHandler() {
		// weatherQueue is already set by its field initializer here, so the new thread can wait on
		// it at once.
		weatherThread = new WeatherThread();
		weatherThread.start();
		livingQueue = new LinkedList<Integer>();
	}

	/**
	 * The worker swallows the interrupt and loops back; if it was inside locate(), that lookup
	 * returns no location.
	 */
	public void stopUpdateWeather() {
		synchronized (weatherQueue) {
			weatherQueue.clear();
		}
		weatherThread.interrupt();
	}

	/**
	 * Example: current city 5 with stored data and dataList [3,5,7] gives queue [5,3,7]. With
	 * nothing queued, no start broadcast goes out and the worker stays asleep.
	 */
	public void updateWeather() {
		App app = App.getApp();
		String lastLanguage = app.getContext().getResources()
				.getConfiguration().locale.getLanguage();
		app.addLanguagePref(lastLanguage);
		synchronized (weatherQueue) {
			// clear queue
			weatherQueue.clear();
			// add current city, if there is one
			int cur = Config.getConfig().getCityId();
			if (Config.getConfig().getWeatherDataById(cur) != null) {
				weatherQueue.add(cur);
			}
			// add other city
			for (WeatherData city : Config.getConfig().dataList) {
				if (city.cityId != cur) {
					weatherQueue.add(city.cityId);
				}
			}

			if (weatherQueue.size() > 0) {
				isLocating = true;
				notifyUpdateStart();
				// notify must be called while holding the monitor; it wakes the worker if it is
				// waiting on the empty queue.
				weatherQueue.notify();
			}
		}
	}

	public boolean isUpdating(int cityId) {
		synchronized (weatherQueue) {
			for (int i = 0; i < weatherQueue.size(); i++) {
				if (weatherQueue.get(i) == cityId) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * if the current city is updating
	 * @return
	 */
	public boolean isUpdating() {
		synchronized (weatherQueue) {
			for (int i = 0; i < weatherQueue.size(); i++) {
				if (weatherQueue.get(i) == Config.getConfig().getCityId()) {
					return true;
				}
			}
		}
		return false;
	}
	
/**
 * If there are some cities updating
 * @return
 */
	public boolean hasUpdating(){
		synchronized (weatherQueue) {
			if(weatherQueue.size()>0) return true;			
		}
		return false;
	}

	public boolean isLocating() {
		return this.isLocating;
	}

	private void notifyUpdateStart() {
		Widget.updateAllWidgetData();
		Intent updateIntent = new Intent();
		updateIntent.setAction(ACTION_UPDATE_START);
		App.getContext().sendBroadcast(updateIntent);
	}

	// remove the finished city from its queue and broadcast the result
	private void sendBroadcast(int type, int cityId, int result) {
		if (TYPE_WEATHER == type) {
			// remove update city form queue
			synchronized (weatherQueue) {
				// Only a matching head is removed, so after deleteUpdating drops the city being
				// fetched, its result does not pop the next waiting city.
				if (weatherQueue.size() > 0 && cityId == weatherQueue.get(0)) {
					weatherQueue.remove(0);
				}
			}

			if (cityId == Config.getConfig().getCityId()) {
				Widget.updateAllWidgetData();
			}			
			//if normally,won't show dialog again
			if(result==RESULT_SUCCESS){
				isServiceNormally = true;
			}
			// When the round's last city finishes, the round counts as failed only if no city
			// succeeded, and isServiceNormally is reset for the next round.
			if (weatherQueue.size() <= 0) {
				isLocating = false;
				if (!isServiceNormally	) {
					// The error notice alternates across failed rounds: fail, fail, fail gives
					// broadcast and toast, nothing, broadcast and toast.
					if(!isChangeSource){
						//all update finished and have error,show a toast
						Intent updateServerErrIntent = new Intent();
						updateServerErrIntent.setAction(ACTION_UPDATE_SERVICE_ERR);
						App.getContext().sendBroadcast(updateServerErrIntent);
						//show toast
						showToast(App.getContext().getString(R.string.service_err_change));
					
						isChangeSource = true;
					}else{
						isChangeSource = false;
					}
					
				}
				isServiceNormally = false;
			}
		} else if (TYPE_LIVING == type) {
			// remove update city form queue
			synchronized (livingQueue) {
				if (livingQueue.size() > 0 && cityId == livingQueue.get(0)) {
					livingQueue.remove(0);
				}
			}
		}

		Intent updateResult = new Intent();
		updateResult.setAction(ACTION_UPDATE_RESULT);
		updateResult.putExtra("type", type);
		updateResult.putExtra("cityId", cityId);
		updateResult.putExtra("relult", result);		
		App.getContext().sendBroadcast(updateResult);
		
        // User recording runs only after a successful city that empties the queue, while
        // isRecordUsers is false and the saved upload time is not today.
        if (type == TYPE_WEATHER && result == RESULT_SUCCESS
            && weatherQueue.size() == 0 && isRecordUsers == false
            && DateUtils.isToday(Config.getConfig().getUploadFlowerTime()) == false)
        {
            // record user
            UserReg.autoRecordUsers(App.getContext());
        }
	}

	/**
	 * Removes only the first match; a city that is the head being fetched still finishes its
	 * update.
	 */
	public void deleteUpdating(int cityId) {
		synchronized (weatherQueue) {
			for (int i = 0; i < weatherQueue.size(); i++) {
				if (weatherQueue.get(i) == cityId) {
					weatherQueue.remove(i);
					break;
				}
			}
		}
	}

	private class WeatherThread extends Thread {

		@Override
		public void run() {
			while (true) {
				Integer updateCityId = null;
				synchronized (weatherQueue) {
					// Peeks without removing; removal happens in sendBroadcast once the city's
					// result is known.
					if (weatherQueue.size() > 0) {
						updateCityId = weatherQueue.get(0);
					}
				}

				if (updateCityId == null) {
					try {
						// The wait sits inside the monitor, and after a notify, an interrupt or a
						// spurious wakeup the loop re-checks the queue.
						synchronized (weatherQueue) {
							weatherQueue.wait();
						}
					} catch (InterruptedException e) {
					}
				} else {
					// Both branches end in a TYPE_WEATHER result for this city, which pops it;
					// otherwise the loop would fetch the same head forever.
					if (App.hasNetwork()) {
						update(updateCityId);
						synchronized (livingQueue) {
							if (!livingQueue.contains(updateCityId)) {
								livingQueue.add(updateCityId);
							}
							livingQueue.notify();
						}
					} else {
						if(updateCityId == TYPE_WEATHER){
							isLocating = false;
							sendBroadcast(TYPE_LOCATE, TYPE_WEATHER,
									UpdateHandler.RESULT_FAIL);
						}
						// The no-network toast appears only for the current city, so an offline
						// round shows one toast rather than one per city.
						if(updateCityId == Config.getConfig().getCityId()){
							showToast(App.getContext().getString(R.string.no_network));
						}
						sendBroadcast(TYPE_WEATHER, updateCityId,
								UpdateHandler.RESULT_FAIL);
					}

				}
			}
		}

		private void update(int cityId) {
			HttpTools httpTools = new HttpTools(App.getContext());
			WeatherData updateData = Config.getConfig().getWeatherDataById(cityId);
			// City id 1 gets the localized auto-locate label as its display name before any
			// lookup.
			if(updateData != null && updateData.cityId==1){
				updateData.city = App.getContext().getResources().getString(R.string.auto_locate);
			}
			if (updateData != null) {
				if (updateData.isAutoLocate()) {
					Locate.LocationEx loc = locate();
					isLocating = false;
					if (loc != null && loc.getCity() != null) {
						updateData.relCity = loc.getCity();
						updateData.prov = loc.getProv();
						Log.i("he",updateData.relCity);
						// if language is not Chinese
				        if (!App.getContext().getResources()
				                .getConfiguration().locale.getLanguage().equals("zh"))
				        {
				            httpTools.changeCityToEn(updateData, updateData.relCity);
				        }
						updateData.key = httpTools.getAutoLocateCityKey(updateData.relCity);
						httpTools.changeCityLanguage(updateData, updateData.key);
						sendBroadcast(TYPE_LOCATE, cityId,
								UpdateHandler.RESULT_SUCCESS);
						UmengCustomEvent.autoLocateState(App.getContext(), 1);
                        com.dravinex.zqUtil.log.Log.v(TAG, "After locate, city is " + updateData.relCity
                                + " prov is " + updateData.prov);
					} else {
						com.dravinex.zqUtil.log.Log.v(TAG, "After locate, city is null");
						UmengCustomEvent.autoLocateState(App.getContext(), 0);
						sendBroadcast(TYPE_LOCATE, cityId,
								UpdateHandler.RESULT_FAIL);
					}
				} else {
					// The key is fetched only when empty and kept on updateData, so later rounds
					// reuse it.
					if (TextUtils.isEmpty(updateData.key)) {
						updateData.key = httpTools.getCityKey(updateData.relCity);
					}
					httpTools.changeCityLanguage(updateData, updateData.key);
				}
				String jsonString = httpTools.getCityFromAccuWeather(updateData.relCity, updateData.key);
				// Both paths meet here, and the city info is sent even if the fetch returned
				// nothing.
				Config.getConfig().sendCityInfo(updateData);
				if (TextUtils.isEmpty(jsonString)) {
					// relCity stays null when an auto-locate entry never found a city, so the user
					// is asked to choose one.
					if(updateData.relCity==null){
						showToast(App.getContext().getString(R.string.main_locate_choose));
					}else{
						String messageFail = String.format(App.getContext().getString(R.string.city_updated_fail), updateData.relCity);
						showToast(messageFail);
					}
					sendBroadcast(TYPE_WEATHER, cityId,
							UpdateHandler.RESULT_FAIL);
				} else {
					// Success path: stamp the time, parse, mark hasData, run the achievement
					// checks, write the row, and only then broadcast success.
					updateData.updateDate = System.currentTimeMillis();
					JsonTools parseJson = new JsonTools();
					parseJson.getWeatherFiveDayData(updateData, jsonString);

					updateData.hasData = true;
					checkNotify(updateData);
					
                    WeatherDb.updateWeather(App.getContext(),
                        updateData.cityId, updateData);
					sendBroadcast(TYPE_WEATHER, cityId,
							UpdateHandler.RESULT_SUCCESS);
				}
			} else {
				sendBroadcast(TYPE_WEATHER, cityId, UpdateHandler.RESULT_FAIL);
			}
		}

		private synchronized Locate.LocationEx locate() {
			Locate.LocationEx loc = null;
			App app = App.getApp();
			app.startLocate(this);
			try {
				// The wait releases this method's lock on the thread object passed to startLocate;
				// a notify on that object ends it early, otherwise it ends after TIMEOUT.
				// lastLocation is read either way and used only if it is a LocationEx.
				this.wait(TIMEOUT);
				if (app.lastLocation instanceof Locate.LocationEx) {
					loc = (Locate.LocationEx) app.lastLocation;
				}
			} catch (InterruptedException e) {
				com.dravinex.zqUtil.log.Log.v(TAG, "Interrupted.", e);
			}
			// Runs after a fix, a timeout or an interrupt alike.
			app.stopLocate();

			return loc;
		}
	}

	/**
	 * check the achievement
	 * 
	 * @param updateData
	 */
	private void checkNotify(WeatherData updateData) {
		// The temperature ticks, weather notification and air-quality push apply only to the
		// current city; the forecast and type ticks run for every city, and every check call
		// follows all ticks.
		AchievementManager achievementManager = AchievementManager
				.getInstance();
		if (updateData.cityId == Config.getConfig().getCityId()) {
			// INVALID_TEMPERATURE is excluded so a missing reading cannot count as heat or frost.
			if (updateData.getCurrentTemperature() >= 35
					&& updateData.getCurrentTemperature() != WeatherData.INVALID_TEMPERATURE) {
					achievementManager.tickAchievement10(updateData
							.getCurrentTemperature());
			}
			if (updateData.getCurrentTemperature() <= 0
					&& updateData.getCurrentTemperature() != WeatherData.INVALID_TEMPERATURE) {
					achievementManager.tickAchievement11(0);
			}
			NM.showWeather(App.getContext());
			pushAqi(updateData);
		}
		if (updateData.isAutoLocate()) {
				achievementManager.tickAchievement12(updateData.relCity);
		}

			// The day-0 and day-1 maximums both feed the same tick.
			achievementManager.tickAchievement13(updateData
					.getFutureMaxTemperature(0));
			
			achievementManager.tickAchievement13(updateData
					.getFutureMaxTemperature(1));
			
				achievementManager.tickAchievement14(updateData
						.getFutureMaxTemperature(0));

			achievementManager.tickAchievement15(updateData.getType());


		achievementManager.checkAchievement10();
		achievementManager.checkAchievement11();
		achievementManager.checkAchievement12();
		achievementManager.checkAchievement13();
		achievementManager.checkAchievement14();
		achievementManager.checkAchievement15();
		
		citylist = Config.getConfig().dataList;
		if(citylist!=null&&citylist.size()<=0){
			
		}
	}
	
	/**
	 * Notifies the current city's air quality, at most once in 24 hours.
	 */
	private void pushAqi(WeatherData updateData) {
		String aqi = updateData.getCurrentAqi();
		// Math.abs also blocks when the saved time is ahead of the clock. Example: a push 10 hours
		// ago is 36,000,000 ms, under DAY_IN_MILLIS, so nothing is sent.
		if (aqi == null || Math.abs(System.currentTimeMillis() - Config.getConfig().getAqiTime()) < DateUtils.DAY_IN_MILLIS) {
			return;
		}
		// The time is saved before pushing, so the next 24 hours are blocked even if the push has
		// no effect.
		Config.getConfig().saveAqiTime();
		// indexOf gives -1 when the object is not in dataList, and Math.max turns that into slot
		// 0.
		WeatherChargeWarn.pushAQI(App.getContext(), WeatherChargeWarn.AQI_ID[Math.max(0, Config.getConfig().dataList.indexOf(updateData))],
				updateData.relCity, App.getContext().getString(R.string.main_aqi, aqi));
	}

	private void showToast(final String msg) {
		// Callers run on the worker thread, so the toast is posted to the main looper;
		// inMainActivity is checked when the post runs, not when it is made.
		Handler handler = new Handler(App.getContext().getMainLooper());
		handler.post(new Runnable() {

			// 在这里执行UI操作
			@Override
			public void run() {
				if (MainActivity.inMainActivity) {
					Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

}
