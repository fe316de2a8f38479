/*
 * Keeps a set of achievement counters, day streaks with their dates, short temperature windows and
 * sets of seen values in memory, loaded from and saved to one serialized HashMap in the app's
 * private file storage. getInstance lazily creates the single instance, whose constructor calls
 * initMap to read the file and fill every field, using a default for each missing key. Callers
 * change fields through setters and push methods, but nothing reaches disk until commit copies
 * every field back into the map and hands it to saveMap. clear deletes the file but leaves the
 * fields and the map as they are, so a later commit writes them back.
 */
package com.dravinex.zqWeatherEn.achievement;

import android.content.Context;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class Fix {
	
	private static final String TAG = "Achievement Fix";
	
	/**
	 * Name of the one file in the app's private storage that readMap opens, saveMap overwrites and
	 * clear deletes.
	 */
	private static final String FILE = "fix";
	
	// 采花次数
	private static final String KEY_PICK_FLOWER_NUM = "deflowerNum";
	// 分享天气次数
	private static final String KEY_SHARE_WEATHER_NUM = "shareNum";
	// 有效采花次数（用于符合节日）
	private static final String KEY_PICK_FLOWER_TIME = "nowDeflowerTime";
	// 连续采花天数
	private static final String KEY_CONT_PICK_FLOWER_DAYS = "continuousDeflowerCode";
	/**
	 * Each streak is stored as a day count plus a Calendar under its own key; the same pairing
	 * holds for the other date keys below.
	 */
	private static final String KEY_CONT_PICK_FLOWER_DATE = "continuousDeflowerDate";
	// 连续在高温(35)下打开应用
	private static final String KEY_CONT_TEMP35_DAYS = "continuousT35Code";
	private static final String KEY_CONT_TEMP35_DATE = "continuousT35Date";
	// 连续在温度为零下打开应用
	private static final String KEY_CONT_TEMP0_DAYS = "continuousT0Code";
	private static final String KEY_CONT_TEMP0_DATE = "continuousT0Date";
	// 出现过的天气类型
	private static final String KEY_WEATHER_TYPE = "weatherType";
	// 已添加城市个数
	private static final String KEY_ADD_CITY_NUM = "addCityNum";
	// 主界面停留时间
	private static final String KEY_STAY_MAIN_TIME = "mainDel";
	// 自动定位过的城市
	private static final String KEY_LOCATE_CITY = "autoCities";
	// 连续两天的温度
	private static final String KEY_TWO_DAY_TEMP = "twoDayHighTmp";
	/**
	 * The start Calendar is stored apart from the temperature array, so clearing the array leaves
	 * this date unchanged.
	 */
	private static final String KEY_TWO_DAY_START = "twoDayStartTime";
	// 连续三天的温度
	private static final String KEY_THREE_DAY_TEMP = "threeDayHighTmp";
	private static final String KEY_THREE_DAY_START = "threeDayStartTime";
	// 盛开流浪花丛个数(含流浪花丛)
	private static final String KEY_USER_LEVEL = "userLevel";
	// 流浪花丛数
	private static final String KEY_UNLOCK_FLOWER_NUM = "unlockFlowerNum";
	// 主界面工作模式停留时间
	private static final String KEY_WORK_MODE_TIME = "workModeTime";
	// 为产品和服务提出建议
	private static final String KEY_FEEDBACK_NUM = "feedbackNum";
	// 杂货店控制密度统计
	private static final String KEY_CONTROL_TYPE = "controlType";
	// 无闲事打扰
	private static final String KEY_ENTER_WORK_MODE_NUM = "enterWorkModeNum";
	// 拒绝无意义晒照
	private static final String KEY_SHARE_TIPS_NUM = "shareTipsNum";
	
	// 连续完美交易天数
	private static final String KEY_CONT_PERFECT_TRADE_DAYS = "contPerfectTradeDays";
	private static final String KEY_CONT_PERFECT_TRADE_DATE = "contPerfectTradeDate";
	// 连续点花100次所用秒数
	private static final String KEY_CLICK_FLOWER_NUM = "clickFlowerNum";
	// 单次交易获得的金币
	private static final String KEY_ONE_TRADE_TOKENS_NUM = "oneTradeTokensNum";

	/**
	 * Set on the first getInstance call and never reset, so the file is read once per process
	 * unless initMap is called again.
	 */
	private static Fix self;
	/**
	 * Map read from the file; commit overwrites only the keys declared here, so any other entries
	 * already in the file survive a load and save round trip.
	 */
	private HashMap<String, Object> map;

	/**
	 * All counters are boxed; initMap swaps null for a default, so a getter returns null only if a
	 * setter was given null, and that null is stored and becomes the default again on the next
	 * load.
	 */
	private Integer pickFlowerNum;
	private Integer shareWeatherNum;
	private Integer pickFlowerTime;
	private Integer contPickFlowerDays;
	private Calendar contPickFlowerDate;
	private Integer contTemp35Days;
	private Calendar contTemp35Date;
	private Integer contTemp0Days;
	private Calendar contTemp0Date;
	private Integer shareTipsNum;
	private Integer clickFlowerNum;
	private HashSet<Integer> weatherType;
	private Integer addCityNum;
	private Integer stayMainTime;
	private HashSet<String> locateCity;
	private Integer oneTradeTokensNum;
	/**
	 * Two-slot window with the oldest value at index 0; -255 marks a slot that has not been
	 * filled.
	 */
	private Integer[] twoDayTemp;
	private Calendar twoDayStart;
	private Integer[] threeDayTemp;
	private Calendar threeDayStart;
	private Integer userLevel;
	private Integer unlockFlowerNum;
	private Integer workModeTime;
	private Integer feedbackNum;
	private Integer controlType;
	private Integer enterWorkModeNum;
	private Integer contPerfectTradeDays;
	private Calendar contPerfectTradeDate;

	/**
	 * Reading the file here means the first getInstance call does file I/O on the calling thread.
	 */
	private Fix() {
		initMap();
	}

	public static Fix getInstance() {
		if(self == null){
			self = new Fix();
		}
		return self;
	}

	@SuppressWarnings("unchecked")
	public void initMap() {
		// readMap returns null when the file is missing or cannot be read, so loading then starts
		// from an empty map and every field gets its default.
		map = readMap();
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		// Each field follows the same two steps: cast the stored value, then replace null with a
		// default; a value of another type under a key would throw ClassCastException here.
		this.pickFlowerNum = (Integer) map.get(KEY_PICK_FLOWER_NUM);
		this.pickFlowerNum = (this.pickFlowerNum == null) ? 0 : this.pickFlowerNum;
		this.shareWeatherNum = (Integer) map.get(KEY_SHARE_WEATHER_NUM);
		this.shareWeatherNum = (this.shareWeatherNum == null) ? 0 : this.shareWeatherNum;
		this.pickFlowerTime = (Integer) map.get(KEY_PICK_FLOWER_TIME);
		this.pickFlowerTime = (this.pickFlowerTime == null) ? 0 : this.pickFlowerTime;
		this.contPickFlowerDays = (Integer) map.get(KEY_CONT_PICK_FLOWER_DAYS);
		this.contPickFlowerDays = (this.contPickFlowerDays == null) ? 0 : this.contPickFlowerDays;
		this.contPickFlowerDate = (Calendar) map.get(KEY_CONT_PICK_FLOWER_DATE);
		// Date fields default to the moment of loading rather than a fixed date, so with no saved
		// data the last streak date looks like today.
		this.contPickFlowerDate = (this.contPickFlowerDate == null) ? Calendar.getInstance() : this.contPickFlowerDate;
		this.contTemp35Days = (Integer) map.get(KEY_CONT_TEMP35_DAYS);
		this.contTemp35Days = (this.contTemp35Days == null) ? 0 : this.contTemp35Days;
		this.contTemp35Date = (Calendar) map.get(KEY_CONT_TEMP35_DATE);
		this.contTemp35Date = (this.contTemp35Date == null) ? Calendar.getInstance() : this.contTemp35Date;
		this.contTemp0Days = (Integer) map.get(KEY_CONT_TEMP0_DAYS);
		this.contTemp0Days = (this.contTemp0Days == null) ? 0 : this.contTemp0Days;
		this.contTemp0Date = (Calendar) map.get(KEY_CONT_TEMP0_DATE);
		this.contTemp0Date = (this.contTemp0Date == null) ? Calendar.getInstance() : this.contTemp0Date;
		// The cast is unchecked; element types are only checked when the elements are used.
		this.weatherType = (HashSet<Integer>) map.get(KEY_WEATHER_TYPE);
		this.weatherType = (this.weatherType == null) ? new HashSet<Integer>() : this.weatherType;
		this.addCityNum = (Integer) map.get(KEY_ADD_CITY_NUM);
		// Unlike the other counters, the city count starts at 1 when no value is saved.
		this.addCityNum = (this.addCityNum == null) ? 1 : this.addCityNum;
		this.stayMainTime = (Integer) map.get(KEY_STAY_MAIN_TIME);
		this.stayMainTime = (this.stayMainTime == null) ? 0 : this.stayMainTime;
		this.locateCity = (HashSet<String>) map.get(KEY_LOCATE_CITY);
		this.locateCity = (this.locateCity == null) ? new HashSet<String>() : this.locateCity;
		this.twoDayTemp = (Integer[]) map.get(KEY_TWO_DAY_TEMP);
		// A missing window starts with every slot at -255, the same empty value the clear methods
		// write.
		this.twoDayTemp = (this.twoDayTemp == null) ? new Integer[]{
				-255, -255
		} : this.twoDayTemp;
		this.twoDayStart = (Calendar) map.get(KEY_TWO_DAY_START);
		this.twoDayStart = (this.twoDayStart == null) ? Calendar.getInstance(): this.twoDayStart;
		this.threeDayTemp = (Integer[]) map.get(KEY_THREE_DAY_TEMP);
		this.threeDayTemp = (this.threeDayTemp == null) ? new Integer[]{
				-255, -255, -255
		} : this.threeDayTemp;
		this.threeDayStart = (Calendar) map.get(KEY_THREE_DAY_START);
		this.threeDayStart = (this.threeDayStart == null) ? Calendar.getInstance() : this.threeDayStart;
		this.userLevel = (Integer) map.get(KEY_USER_LEVEL);
		this.userLevel = (this.userLevel == null) ? 0 : this.userLevel;
		this.unlockFlowerNum = (Integer) map.get(KEY_UNLOCK_FLOWER_NUM);
		this.unlockFlowerNum = (this.unlockFlowerNum == null) ? 0 : this.unlockFlowerNum;
		this.workModeTime = (Integer) map.get(KEY_WORK_MODE_TIME);
		this.workModeTime = (this.workModeTime == null) ? 0 : this.workModeTime;
		this.feedbackNum = (Integer) map.get(KEY_FEEDBACK_NUM);
		this.feedbackNum = (this.feedbackNum == null) ? 0 : this.feedbackNum;
		this.controlType = (Integer) map.get(KEY_CONTROL_TYPE);
		this.controlType = (this.controlType == null) ? 0 : this.controlType;
		this.enterWorkModeNum = (Integer) map.get(KEY_ENTER_WORK_MODE_NUM);
		this.enterWorkModeNum = (this.enterWorkModeNum == null) ? 0 : this.enterWorkModeNum;
		this.shareTipsNum = (Integer) map.get(KEY_SHARE_TIPS_NUM);
		this.shareTipsNum = (this.shareTipsNum == null) ? 0 : this.shareTipsNum;
		this.contPerfectTradeDays = (Integer) map.get(KEY_CONT_PERFECT_TRADE_DAYS);
		this.contPerfectTradeDays = (this.contPerfectTradeDays == null) ? 0 : this.contPerfectTradeDays;
		this.contPerfectTradeDate = (Calendar) map.get(KEY_CONT_PERFECT_TRADE_DATE);
		this.contPerfectTradeDate = (this.contPerfectTradeDate == null) ? Calendar.getInstance() : this.contPerfectTradeDate;
		this.clickFlowerNum = (Integer) map.get(KEY_CLICK_FLOWER_NUM);
		this.clickFlowerNum = (this.clickFlowerNum == null) ? 0 : this.clickFlowerNum;
		this.oneTradeTokensNum = (Integer) map.get(KEY_ONE_TRADE_TOKENS_NUM);
		this.oneTradeTokensNum = (this.oneTradeTokensNum == null) ? 0 : this.oneTradeTokensNum;
	}

	/**
	 * Copies every field into the map and writes the whole map; the sets and arrays are put in by
	 * reference, so later changes to them reach disk only at the next commit.
	 */
	public void commit(){
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		map.put(KEY_PICK_FLOWER_NUM, this.pickFlowerNum);
		map.put(KEY_SHARE_WEATHER_NUM, this.shareWeatherNum);
		map.put(KEY_PICK_FLOWER_TIME, this.pickFlowerTime);
		map.put(KEY_CONT_PICK_FLOWER_DAYS, this.contPickFlowerDays);
		map.put(KEY_CONT_PICK_FLOWER_DATE, this.contPickFlowerDate);
		map.put(KEY_CONT_TEMP35_DAYS, this.contTemp35Days);
		map.put(KEY_CONT_TEMP35_DATE, this.contTemp35Date);
		map.put(KEY_CONT_TEMP0_DAYS, this.contTemp0Days);
		map.put(KEY_CONT_TEMP0_DATE, this.contTemp0Date);
		map.put(KEY_WEATHER_TYPE, this.weatherType);
		map.put(KEY_ADD_CITY_NUM, this.addCityNum);
		map.put(KEY_STAY_MAIN_TIME, this.stayMainTime);
		map.put(KEY_LOCATE_CITY, this.locateCity);
		map.put(KEY_TWO_DAY_TEMP, this.twoDayTemp);
		map.put(KEY_TWO_DAY_START, this.twoDayStart);
		map.put(KEY_THREE_DAY_TEMP, this.threeDayTemp);
		map.put(KEY_THREE_DAY_START, this.threeDayStart);
		map.put(KEY_USER_LEVEL, this.userLevel);
		map.put(KEY_UNLOCK_FLOWER_NUM, this.unlockFlowerNum);
		map.put(KEY_WORK_MODE_TIME, this.workModeTime);
		map.put(KEY_FEEDBACK_NUM, this.feedbackNum);
		map.put(KEY_CONTROL_TYPE, this.controlType);
		map.put(KEY_ENTER_WORK_MODE_NUM, this.enterWorkModeNum);
		map.put(KEY_SHARE_TIPS_NUM, this.shareTipsNum);
		map.put(KEY_CONT_PERFECT_TRADE_DAYS, this.contPerfectTradeDays);
		map.put(KEY_CONT_PERFECT_TRADE_DATE, this.contPerfectTradeDate);
		map.put(KEY_CLICK_FLOWER_NUM, this.clickFlowerNum);
		map.put(KEY_ONE_TRADE_TOKENS_NUM, this.oneTradeTokensNum);
		// Failures inside saveMap are logged and not rethrown, so commit returns normally even
		// when nothing was written.
		saveMap(map);
	}
	
	/**
	 * Only the file is removed; calling initMap afterwards finds no file and resets every field to
	 * its default, while calling commit first would recreate the file with the old values.
	 */
	public void clear() {
		try{
			App.getContext().deleteFile(FILE);
		} catch(Exception ex) {
			// The error is printed and swallowed, so callers cannot tell whether the delete
			// worked.
			ex.printStackTrace();
		}
	}

	/**采花次数统计**/
	public Integer getPickFlowerNum() {
		return pickFlowerNum;
	}

	public void setPickFlowerNum(Integer pickFlowerNum) {
		this.pickFlowerNum = pickFlowerNum;
	}

	/**分享天气次数统计**/
	public Integer getShareWeatherNum() {
		return shareWeatherNum;
	}

	public void setShareWeatherNum(Integer shareWeatherNum) {
		this.shareWeatherNum = shareWeatherNum;
	}

	/**节日采花次数统计**/
	public Integer getPickFlowerTime() {
		return pickFlowerTime;
	}
	
	public void setPickFlowerTime(Integer pickFlowerTime) {
		this.pickFlowerTime = pickFlowerTime;
	}

	/**连续采花次数**/
	public Integer getContPickFlowerDays() {
		return contPickFlowerDays;
	}

	public void setContPickFlowerDays(Integer contPickFlowerDays) {
		this.contPickFlowerDays = contPickFlowerDays;
	}

	public Calendar getContPickFlowerDate() {
		return contPickFlowerDate;
	}

	public void setContPickFlowerDate(Calendar contPickFlowerDate) {
		this.contPickFlowerDate = contPickFlowerDate;
	}

	/**高温开启应用的天数**/
	public Integer getContTemp35Days() {
		return contTemp35Days;
	}

	public void setContTemp35Days(Integer contTemp35Days) {
		this.contTemp35Days = contTemp35Days;
	}

	public Calendar getContTemp35Date() {
		return contTemp35Date;
	}

	public void setContTemp35Date(Calendar contTemp35Date) {
		this.contTemp35Date = contTemp35Date;
	}

	public Integer getContTemp0Days() {
		return contTemp0Days;
	}

	public void setContTemp0Days(Integer contTemp0Days) {
		this.contTemp0Days = contTemp0Days;
	}

	public Calendar getContTemp0Date() {
		return contTemp0Date;
	}

	public void setContTemp0Date(Calendar contTemp0Date) {
		this.contTemp0Date = contTemp0Date;
	}

	/**花累计次数**/
	public Integer getClickFlowerNum() {
		return clickFlowerNum;
	}

	public void setClickFlowerNum(Integer clickFlowerNum) {
		this.clickFlowerNum = clickFlowerNum;
	}

	/**出现过的天气类型**/
	public HashSet<Integer> getWeatherType() {
		// Returns the live set, so changes a caller makes to it are saved at the next commit.
		return weatherType;
	}
	
	/**
	 * Adds to the set instead of replacing it, so repeats are ignored; adding 3, 3 and 7 leaves a
	 * set of size 2.
	 */
	public void setWeatherType(Integer type) {
		weatherType.add(type);
	}

	/**城市管理  已添加城市个数**/
	public Integer getAddCityNum() {
		return addCityNum;
	}
	
	public void setAddCityNum(Integer addCityNum) {
		this.addCityNum = addCityNum;
	}

	/**主界面停留时间**/
	public Integer getStayMainTime() {
		return stayMainTime;
	}
	
	public void setStayMainTime(Integer stayMainTime) {
		this.stayMainTime = stayMainTime;
	}

	/**自动定位过的城市**/
	public HashSet<String> getLocateCitys() {
		return locateCity;
	}

	/**
	 * Like setWeatherType, this adds one entry; the set's size counts distinct area strings.
	 */
	public void setLocateCitys(String area) {
		this.locateCity.add(area);
	}
	
	/**连续两天的温度**/
	public Integer[] getTwoDayTemp() {
		// Returns the live array, so a caller that edits it changes the saved window.
		return twoDayTemp;
	}

	/**
	 * Shifts left and appends: from {-255, -255}, pushing 30 gives {-255, 30} and pushing 32 then
	 * gives {30, 32}, so index 0 is filled only after two pushes.
	 */
	public void pushTwoDayTemp(Integer temp) {
		this.twoDayTemp[0] = this.twoDayTemp[1];
		this.twoDayTemp[1] = temp;
	}
	
	/**
	 * Resets the slots in place, so an array reference a caller already holds sees the reset.
	 */
	public void clearTwoDayTemp() {
		this.twoDayTemp[0] = -255;
		this.twoDayTemp[1] = -255;
	}

	public Calendar getTwoDayStart() {
		return twoDayStart;
	}

	public void setTwoDayStart(Calendar twoDayStart) {
		this.twoDayStart = twoDayStart;
	}

	/**连续三天的温度**/
	public Integer[] getThreeDayTemp() {
		return threeDayTemp;
	}
	
	/**
	 * Same shift for three slots: {-255, 30, 32} after pushing 34 becomes {30, 32, 34}, and index
	 * 0 holds a real value only after three pushes.
	 */
	public void pushThreeDayTemp(Integer temp) {
		this.threeDayTemp[0] = this.threeDayTemp[1];
		this.threeDayTemp[1] = this.threeDayTemp[2];
		this.threeDayTemp[2] = temp;
	}

	/**
	 * Only the temperatures are reset; threeDayStart keeps its value.
	 */
	public void clearThreeDayTemp() {
		this.threeDayTemp[0] = -255;
		this.threeDayTemp[1] = -255;
		this.threeDayTemp[2] = -255;
	}

	public Calendar getThreeDayStart() {
		return threeDayStart;
	}

	public void setThreeDayStart(Calendar threeDayStart) {
		this.threeDayStart = threeDayStart;
	}

	/**盛开流浪花丛个数**/
	public Integer getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(Integer userLevel) {
		this.userLevel = userLevel;
	}

	/**流浪花丛总数**/
	public Integer getUnlockFlowerNum() {
		return unlockFlowerNum;
	}

	public void setUnlockFlowerNum(Integer unlockFlowerNum) {
		this.unlockFlowerNum = unlockFlowerNum;
	}

	/**一次交易支付令牌为**/
	public Integer getOneTradeTokensNum() {
		return oneTradeTokensNum;
	}
	
	public void setOneTradeTokensNum(Integer oneTradeTokensNum) {
		this.oneTradeTokensNum = oneTradeTokensNum;
	}

	/**工作模式停留时长**/
	public Integer getWorkModeTime() {
		return workModeTime;
	}
	
	public void setWorkModeTime(Integer workModeTime) {
		this.workModeTime = workModeTime;
	}

	/**反馈建议个数**/
	public Integer getFeedbackNum() {
		return feedbackNum;
	}
	
	public void setFeedbackNum(Integer feedbackNum) {
		this.feedbackNum = feedbackNum;
	}

	/**杂货店控制密度统计**/
	public Integer getControlType() {
		return controlType;
	}

	public void setControlType(Integer controlType) {
		this.controlType = controlType;
	}

	/**无闲事打扰进入工作模式次数**/
	public Integer getEnterWorkModeNum() {
		return enterWorkModeNum;
	}

	public void setEnterWorkModeNum(Integer enterWorkModeNum) {
		this.enterWorkModeNum = enterWorkModeNum;
	}

	public Integer getShareTipsNum() {
		return shareTipsNum;
	}

	public void setShareTipsNum(Integer shareTipsNum) {
		this.shareTipsNum = shareTipsNum;
	}
	
	/**连续完美交易天数**/
	public Integer getContPerfectTradeDays() {
		return contPerfectTradeDays;
	}
	
	public void setContPerfectTradeDays(Integer contPerfectTradeDays) {
		this.contPerfectTradeDays = contPerfectTradeDays;
	}
	
	public Calendar getContPerfectTradeDate() {
		return contPerfectTradeDate;
	}
	
	public void setContPerfectTradeDate(Calendar contPerfectTradeDate) {
		this.contPerfectTradeDate = contPerfectTradeDate;
	}
	
	/**
	 * Static and synchronized on the class, so a save and a read in this process never overlap;
	 * every value in the map must be Serializable, which Integer, Calendar, HashSet and Integer[]
	 * are.
	 */
	private static synchronized void saveMap(HashMap<String, Object> map) {
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;
		try {
			// MODE_PRIVATE replaces any existing file contents, so each save is a full snapshot of
			// the map.
			fileOut = App.getContext().openFileOutput(FILE, Context.MODE_PRIVATE);
			objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(map);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "save FileNotFoundException !!!", e);
		} catch (IOException e) {
			Log.e(TAG, "save IOException !!!", e);
		} finally {
			// The object stream is closed before the file stream it wraps; a failure while closing
			// is only printed.
			try {
				if (objOut != null) {
					objOut.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static synchronized HashMap<String, Object> readMap() {
		HashMap<String, Object> map = null;
		FileInputStream fileIn = null;
		ObjectInputStream objIn = null;
		try {
			fileIn = App.getContext().openFileInput(FILE);
			objIn = new ObjectInputStream(fileIn);
			// The cast to HashMap is unchecked; a stored object of another class would throw
			// ClassCastException, which none of the catch blocks below handle.
			map = (HashMap<String, Object>) objIn.readObject();
		} catch (FileNotFoundException e) {
			Log.w(TAG, "read FileNotFoundException !!!");
		} catch (IOException e) {
			Log.e(TAG, "read IOException !!!", e);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "read ClassNotFoundException !!!", e);
		} finally {
			try {
				if (objIn != null) {
					objIn.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
