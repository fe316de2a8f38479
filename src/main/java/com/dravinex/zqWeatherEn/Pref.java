/*
 * Holds the app's SharedPreferences-backed settings and the ordered list of saved cities, each a
 * WeatherData. A single instance is created when the class loads. Its constructor extracts the
 * city database, rebuilds dataList from the '|'-separated id string under CITY_LIST and picks the
 * current city. addCity, deleteCity, dragCity and clearWeatherData change dataList and each ends
 * by rewriting the stored id string through saveCityList. The current city lives both in the
 * cityId field and under CITY_ID; setCity updates both and refreshes widgets and the weather
 * notification.
 */
package com.dravinex.zqWeatherEn;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravinex.zqUtil.db.Db;
import com.dravinex.zqUtil.db.WeatherDb;
import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.widget.Widget;

import java.util.ArrayList;

/**
 * 偏好设置与已保存的城市列表
 *
 */
public class Pref {
    private static final String TAG = "Pref";

	/**
	 * Created eagerly at class load, so App.getContext() must already return a context by then;
	 * getConfig hands out this one instance.
	 */
	private static Pref pref = new Pref();
	private SharedPreferences spref = null;
	/**
	 * One editor is shared by every setter, and each setter commits at once, writing
	 * synchronously.
	 */
	private SharedPreferences.Editor editor = null;
	public ArrayList<WeatherData> dataList; //保存已保存的城市
	/**
	 * In-memory current city, -1 for none. getCityId reads CITY_ID from preferences instead, and
	 * the two can differ after the constructor falls back to the first city without storing it.
	 */
	public int cityId = -1; // 当前城市id
	private static final String FILENAME = "pref";
	
	public static	final String CITY_LIST = "cityList"; 
	public static	final String CITY_ID = "cityId"; 

	public static final String PREF_WEATHER_SOURCE = "weather_source";

	public static final String PREF_SYS_CLOCK_PACKAGE = "clock_pkg_packageName";
	public static final String PREF_SYS_CLOCK_ACTIVITY = "clock_pkg_activityName";

	public static final String PREF_UPDATE_WAY = "update_way";
	public static final String PREF_UPDATE_INTERVAL_INDEX = "updateInterval_index";

	public static final String PREF_FIRST_ENTER_APP = "first_enter_app";
	public static final String PREF_ABOVE_GUIDE = "above_guide";
	public static final String PREF_BEHIND_GUIDE = "behind_guide_slideleft";

	public static final String PREF_BEHIND_COURSE_NEW = "flower_update_tips";

	public static final String PREF_BEHIND_SETTING_NEW = "setting_reminder";
	public static final String PREF_BEHIND_MOOD_NEW = "mood_update_tips";

	public static final String PREF_MOOD_GUIDE = "moodLine_tips"; // 情绪线引导页
	public static final String PREF_MOOD_CHANGE_GUIDE = "guide_change_moon";  // 修改月亮引导

	public static final String PREF_NOTIFY_AQI_MS = "time";
	public static final String PREF_NOTIFY_WARNING_ENABLE = "remind_weather";
	public static final String PREF_NOTIFY_WEATHER_TIPS_ENABLE = "warn_weather"; // 天气变化通知
	public static final String PREF_NOTIFY_WEATHER_ENABLE = "remind_nm_weather";
	public static final String PREF_NOTIFY_LAST_UPDATE_MS = "nmWeatherLastRefreshMs";

	public static final String PREF_NOTIFY_WEATHER_TIPS_DATE = "last_warn_info";
	public static final String PREF_NOTIFY_WARNING_DATE = "use_date";

	public static final String PREF_WIDGET_SKIN_NAME = "skin_plug";  // 皮肤
	public static final String PREF_WIDGET_SKIN_PACKAGE = "use_package"; // 皮肤的包名
	public static final String PREF_WIDGET_SKIN_ASSISTANCE = "dialog_remind";  // 皮肤助手开关
	public static final String PREF_WIDGET_SKIN_INDEX = "position";  // 表示第几个皮肤

	public static final String PREF_APP_UPDATE_VERSION_URL = "url";
	public static final String PREF_APP_UPDATE_VERSION_CODE = "versionCode";
	public static final String PREF_WIDGET_4x2_STATE = "4x2_state";
	public static final String PREF_WIDGET_UPDATE_BUTTON_TIP = "2x1update_state";
	public static final String PREF_WIDGET_STYLE = "style";
	public static final String PREF_WIDGET_PICK_REMIND_ENABLE = "widget_flower";
	public static final String PREF_WIDGET_ALPHA = "alpha";

	public static final String PREF_AQI_RANK_MS = "aqi_rank_time";

	public static final String PREF_FEELING_INDEX = "feeling";
	
	public static final String PREF_ACTIVITIES = "activities";  // 某个活动是否是显示的
	
	public static final String PREF_SHARE_REWARD_MS = "dialog_time";
	public static final String PREF_UPLOAD_USER_DATA_MS = "upload_flower_time";
	public static final String PREF_UPDATE_TIME_START = "update_time_start"; //夜间不更新 开始时间
	public static final String PREF_UPDATE_TIME_END = "update_time_end"; //夜间不更新 结束时间

	public static final String PREF_LOGIN_EMAIL = "last_login_email";
	public static final String PREF_LOGIN_PASSWORD = "last_login_password";

	public static final String PREF_CONSTELLATION_UNLOGIN = "pref_constellation_unlogin";  // 星象界面离开后的星座包名

	private Pref() {
        spref = App.getContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		editor = spref.edit();
		// The list is loaded before cityId so that the fallback below can use it.
		dataList = getAllWeather();
		cityId = getParam(Pref.CITY_ID, -1);  // 数据库里的id
		// With no stored id, the first saved city becomes current, in memory only.
		if(dataList.size() > 0 && cityId == -1) {
			cityId = dataList.get(0).cityId;
		}
	}
	
	public static Pref getConfig() {
		return pref;
	}
	
	// 以下，保存喜好/数据
	public void setParam(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void setParam(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void setParam(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public void setParam(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setParam(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Each getter returns defValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public int getParam(String key, int defValue) {
        return spref.getInt(key, defValue);
    }

    public long getParam(String key, long defValue) {
        return spref.getLong(key, defValue);
    }

    public float getParam(String key, float defValue) {
        return spref.getFloat(key, defValue);
    }

    public boolean getParam(String key, boolean defValue) {
        return spref.getBoolean(key, defValue);
    }

    public String getParam(String key, String defValue) {
        return spref.getString(key, defValue);
    }

	public void saveCityList() {
		
		StringBuilder sb = new StringBuilder();
		
		// The stored format is ids followed by '|', e.g. ids 3 and 7 give "3|7|". An empty list
		// removes the stored value, so no deleted city comes back on the next load.
		if(dataList.size()>0) {
			
			for (int i = 0; i < dataList.size(); i++) {
				sb.append(dataList.get(i).cityId);
				sb.append('|');
			}
			
			Log.v(TAG, "saveCityList:" + sb.toString());
			
			setParam(CITY_LIST, sb.toString());
		} else {
			editor.remove(CITY_LIST);
			editor.commit();
		}
	}

	private ArrayList<WeatherData> getAllWeather() {
		
		// city.db is extracted before any WeatherDb query below runs.
		Db.extractDatabase(App.getContext(), "city.db");

		ArrayList<WeatherData> Datas = new ArrayList<WeatherData>();
		// 读取城市列表
		
		String citys = getParam(CITY_LIST, (String)null);
		Log.v(TAG, "getAllWeather:" + citys);
		if(citys != null) {
			// split drops trailing empty strings, so "3|7|" yields "3" and "7".
			String[] cityIds = citys.split("\\|");
			
			for (String cityId : cityIds) {	
				// A bad entry, such as one that is not a number, throws, and the catch skips only
				// that entry and goes on loading the rest.
				try {
					WeatherData data = WeatherDb.queryWeather(App.getContext(), Integer.valueOf(cityId));
					if(data == null){  //数据库获取不到时新建并保存
						data = new WeatherData(Integer.valueOf(cityId).intValue());
						WeatherDb.saveWeather(App.getContext(), data);
					}
					Datas.add(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return Datas;
	}

	public void addCity(WeatherData data) {
		Log.v(TAG, "addCity:" + data.cityId);
		// At most 9 cities; a tenth is rejected with a log entry and nothing is stored.
		if(dataList.size() < 9) {
			// Duplicates are detected by cityId and rejected before anything is saved.
			for (int i = 0; i < dataList.size(); i++) {
				if(dataList.get(i).cityId == data.cityId) {
					Log.e(TAG, "addCity Error:" + data.city + " was added!");
					return;
				}
			}
			// Saved and appended before setCity, which looks the city up in dataList through
			// getWeatherData.
			WeatherDb.saveWeather(App.getContext(), data);
			dataList.add(data);
			
			setCity(data.cityId);
			
			saveCityList();
			
			//加入后立刻进行更新
			UpdateHandler.getSelf().updateWeather();
		} else {
			Log.e(TAG, "addCity Error: dataList size is 9!");
		}
	}

	public void deleteCity(int id) {
		Log.v(TAG, "deleteCity:" + id);
		
		// Stops any running update for this id before its rows are deleted.
		UpdateHandler.getSelf().deleteUpdating(id);
		
		WeatherDb.deleteCity(App.getContext(), id);
		
		// Removal comes before a new current city is chosen, so the choice below comes from the
		// remaining cities.
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).cityId == id) {
				dataList.remove(i);
			}
		}
		
		// Compares with the in-memory field, not the stored CITY_ID.
		if(cityId == id) {
			//当前城市被删除后，将天气变化通知和预警通知都取消
			new NM(App.getContext()).showWeatherChange("", "", "", false);
			new NM(App.getContext()).showWarning("", "", false);
			//判断是否还有城市
			if(dataList.size() > 0) {
				// setCity stores the new id and refreshes widgets and the notification.
				setCity(dataList.get(0).cityId);
			} else {
				// -1 is stored too, so getCityId reports no city after a restart.
				cityId = -1;
				setParam(CITY_ID, cityId);
			}
		}
		
		saveCityList();
	}

	public void dragCity(int from, int to) {
		Log.v(TAG, "dragCity");
		
		// Example: [A, B, C] with from 0 and to 2 becomes [B, C] after the removal and then [B, C,
		// A]; to indexes the shortened list, and an index out of range throws.
		WeatherData data = dataList.get(from);
		
		dataList.remove(from);
		
		dataList.add(to, data);
		
		saveCityList();
	}

	public void clearWeatherData(){
		Log.i(TAG, "clearWeatherData");
		// With the list now empty, saveCityList removes CITY_LIST.
		WeatherDb.clearWeather(App.getContext());
		dataList.clear();
		cityId = -1;
		setParam(Pref.CITY_ID, cityId);
		saveCityList();
	}

	/**
	 * Returns the first entry with the id, or null with an error log when none matches or the list
	 * is empty.
	 */
	public WeatherData getWeatherDataById(int id) {
		if(dataList != null && dataList.size() > 0){
			for(WeatherData data : dataList){
				if(data.cityId == id){
					return data;
				}
			}
		}
		Log.e(TAG, "getWeatherDataById id:" + id + " data is null");
		return null;
	}

	
/**
 * Ids in list order; an empty list gives a zero-length array.
 */
public int[] getCityIdArray() {
		
		int length = dataList.size();
		
		int[] list = new int[length];
		
		for (int i = 0; i < length; i++) {
			list[i] = dataList.get(i).cityId;
		}
		
		return list;
	}

	public int getCityId() {
		return getParam(CITY_ID, -1);
	}
	
	/**
	 * Index of the stored current city in dataList, or -1 when it is not there.
	 */
	public int getCurCityIndex() {
		return getCityIndexById(getCityId());
	}

	public int getCityIndexById(int cityId) {
		for (int i = 0; i < dataList.size(); i++) {
			if(dataList.get(i).cityId == cityId) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Looks up the stored CITY_ID, not the field.
	 */
	public WeatherData getWeatherData() {
		return getWeatherDataById(getCityId());
	}
	
	public void setCity(int cityId) {
		// Does nothing when the id is already the stored current city.
		if (getCityId() != cityId) {
			Log.v(TAG, "setCity:" + cityId);
			this.cityId = cityId;
			setParam(CITY_ID, cityId);
			//更新所有小部件
			Widget.updateAllWidgetData();
			//更新通知栏天气
			NM.showWeather(App.getContext());
			//保存当前城市数据到数据库中
			WeatherData data = getWeatherData();
			// Only entries with data are written back to the database.
			if(data != null && data.hasData) {
				WeatherDb.updateWeather(App.getContext(), data.cityId, data);
			}
		}
	}

	public void addAutoLocate() {
		Log.i(TAG, "addAutoLocate");
		// The auto-locate entry uses city id 1. addCity's duplicate check means a second call adds
		// nothing, and the entry counts toward the 9-city limit.
		WeatherData data = new WeatherData(1, App.getContext().getString(R.string.auto_locate));
		if(data != null) {
			data.city = App.getContext().getString(R.string.auto_locate);
            pref.addCity(data);
		}
	}
	
}
