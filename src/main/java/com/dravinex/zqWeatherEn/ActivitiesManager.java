/*
 * Decides which activity the UI should show: a festival from Festivalhandler takes priority,
 * otherwise an hourly guessing activity whose state is kept as an eight-character string in
 * Config. activitiesLogic makes the decision and reports it through the single registered
 * IActivitiesCallBack. The static helpers map an hour of the day to one of eight three-hour slots,
 * both to read that string and to mark a slot finished.
 */
package com.dravinex.zqWeatherEn;

import android.annotation.SuppressLint;

import com.dravinex.zqWeatherEn.Festival.Festivalhandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 节日活动类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ActivitiesManager {

	/**
	 * Only one observer is kept: a later addActivitiesObserver call replaces the earlier one, and
	 * a null callback silences both notifications.
	 */
	private IActivitiesCallBack callBack;

	/**
	 * 添加节日活动监听
	 * 
	 * @param callBack
	 *            监听类
	 */
	public void addActivitiesObserver(IActivitiesCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 开启活动
	 * 
	 * @param festival
	 *            节日类Model
	 */
	private void openActivities(int type, Festivalhandler.FestivalModel festival) {
		if (callBack != null) {
			callBack.onOpenActivities(type, festival);
		}
	}

	/**
	 * 关闭活动
	 */
	private void closeActivities() {
		if (callBack != null) {
			callBack.onCloseActivities();
		}
	}

	/**
	 * 判断是否有猜图活动
	 * 
	 * @return true有，false没有
	 */
	public static boolean isHasOpenActivities(int hour) {
		// Each three-hour slot maps to one character of the Config string at index hour / 3, and
		// '0' means the slot is still open. For example, hour 14 falls in 12–15 and reads
		// charAt(4). Hours outside 0–23 return false.
		boolean flag = true;
		String value = Config.getConfig().getActivitiesValue();
		if (isValidTime(hour, 0, 3)) {
			flag = value.charAt(0) == '0' ? true : false;
		} else if (isValidTime(hour, 3, 6)) {
			flag = value.charAt(1) == '0' ? true : false;
		} else if (isValidTime(hour, 6, 9)) {
			flag = value.charAt(2) == '0' ? true : false;
		} else if (isValidTime(hour, 9, 12)) {
			flag = value.charAt(3) == '0' ? true : false;
		} else if (isValidTime(hour, 12, 15)) {
			flag = value.charAt(4) == '0' ? true : false;
		} else if (isValidTime(hour, 15, 18)) {
			flag = value.charAt(5) == '0' ? true : false;
		} else if (isValidTime(hour, 18, 21)) {
			flag = value.charAt(6) == '0' ? true : false;
		} else if (isValidTime(hour, 21, 24)) {
			flag = value.charAt(7) == '0' ? true : false;
		} else {
			return false;
		}
		return flag;
	}

	/**
	 * 当前这次猜图活动已经结束
	 * 
	 * @param hour
	 */
	public static void setFinishActivities(int hour) {
		// Writes a string with a single '1' at the current slot, so marks for other slots are
		// dropped. Hour 14 stores "00001000": after that, hour 14 reports finished but hour 17
		// (charAt(5)) reports open again. Hours outside 0–23 write nothing.
		if (isValidTime(hour, 0, 3)) {
			Config.getConfig().setActivitiesValue("10000000");
		} else if (isValidTime(hour, 3, 6)) {
			Config.getConfig().setActivitiesValue("01000000");
		} else if (isValidTime(hour, 6, 9)) {
			Config.getConfig().setActivitiesValue("00100000");
		} else if (isValidTime(hour, 9, 12)) {
			Config.getConfig().setActivitiesValue("00010000");
		} else if (isValidTime(hour, 12, 15)) {
			Config.getConfig().setActivitiesValue("00001000");
		} else if (isValidTime(hour, 15, 18)) {
			Config.getConfig().setActivitiesValue("00000100");
		} else if (isValidTime(hour, 18, 21)) {
			Config.getConfig().setActivitiesValue("00000010");
		} else if (isValidTime(hour, 21, 24)) {
			Config.getConfig().setActivitiesValue("00000001");
		}
	}

	/**
	 * 判断时间是否在时段内
	 * 
	 * @param hour
	 *            当前小时
	 * @param start
	 *            起始小时
	 * @param end
	 *            结束小时
	 * @return 在区间返回true，不在返回false
	 */
	private final static boolean isValidTime(int hour, int start, int end) {
		return hour >= start && hour < end;
	}

	/**
	 * 节日逻辑处理，包括显示不同界面
	 */
	public void activitiesLogic() {
		/** 节日判断 **/
		ArrayList<Festivalhandler.FestivalModel> festivalModels = Festivalhandler
				.getAllModel(App.getContext());
		// A festival wins when one exists and the stored time flag differs from the first model's
		// end time. The early return then skips the guessing activity entirely.
		if (festivalModels.size() > 0
				&& !Festivalhandler.getTimeFlag().equals(
						festivalModels.get(0).getEndTime())) {
			Festivalhandler.FestivalModel festivalModel = festivalModels.get(0);
			// Goes through the instance held by App, so the observer registered on that instance
			// is the one notified.
			App.getApp().activitiesManager
					.openActivities(1, festivalModel);
			return;
		}

		/** 是否第一次进入应用，如果是的话，就不计为一次猜图 **/
		if (Config.getConfig().isFirstEnterApp()) {
			// Marking the current slot finished on first entry makes the check below report false,
			// so the guessing icon stays closed for the rest of that slot.
			setFinishActivities(Calendar.getInstance().get(
					Calendar.HOUR_OF_DAY));
		}

		/** 根据是否开启了猜图活动判断图标显示 **/
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (isHasOpenActivities(hour) && Config.getConfig().getGuessOpen()) {
			App.getApp().activitiesManager.openActivities(2, null);
		} else {
			App.getApp().activitiesManager.closeActivities();
		}
	}

	/**
	 * 节假日猜图活动监听接口
	 * 
	 */
	public static interface IActivitiesCallBack {

		/**
		 * 开启活动回调
		 * 
		 * @param type
		 *            1节日，2猜图活动
		 * @param festival
		 *            节日类Model
		 */
		public void onOpenActivities(int type,
				Festivalhandler.FestivalModel festival);

		/**
		 * 关闭活动回调
		 */
		public void onCloseActivities();
	}

}
