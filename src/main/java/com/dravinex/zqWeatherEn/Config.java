/*
 * Keeps the app's settings and its ordered list of followed cities in one process-wide instance,
 * backed by two SharedPreferences files: the main file for general flags and the widget file for
 * home-screen widget settings. The city list exists twice: as WeatherData objects in dataList,
 * loaded from WeatherDb, and as a '|'-joined id string in preferences that records their order.
 * The city methods (add, delete, drag, setCity) keep both copies and the current-city id in step,
 * then refresh widgets, notifications and the update handler. Most other methods are one-key
 * getter/setter pairs whose getters supply a default when the key is absent. Two methods report
 * device or user details to a server on background threads, each only once.
 */
package com.dravinex.zqWeatherEn;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravinex.zqUtil.db.WeatherDb;
import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.IWbCallback;
import com.dravinex.zqWeatherEn.widget.Widget;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 配置文件操作类
 */
public final class Config {
    private static final String TAG = "Config";
    /**
     * Key strings are the names stored on disk, so changing a value makes existing installs lose
     * that setting and fall back to the getter's default.
     */
    private static final String CITY_LIST = "cityList";
    private static final String CITY_ID = "cityId";
    /**
     * Stored under CITY_ID to mean that no current city is selected; deleteCity and
     * clearWeatherData write it back when the selection must be cleared.
     */
    private static final int CITY_ID_DEFAULT = -1;
    private static final String PREF = "Config";
    /**
     * Name of the second preferences file, opened as wpref; public so other code can open the same
     * file.
     */
    public static final String PREF_WIDGET = "widgestyle";
    public static final String PREF_SEND_CITY_INFO = "send_city_info";
    public static final String PREF_SEND_USER_INFO = "send_user_info";
    public static final String PREF_ACTIVITIES = "activities";
    public static final String PREF_IS_UPDATED = "isupdated";
    public static final String PREF_CONSTELLATION_ENABLE = "constellation_enable";
    public static final String PREF_GUESS_GAME_ENABLE = "guess_game_enable";
    //新手引导
    private static final String PREF_FIRST_ENTER_APP = "first_enter_app";
    private static final String PREF_DIALOG_LEVEL_MAX = "dialog_level_max";
    private static final String PREF_NOTIFY_WEATHER_TIPS_ENABLE = "warn_weather";
    private static final String PREF_NOTIFY_WEATHER_TIPS_DATE = "last_warn_info";
    //AQI排名接口请求时间
    private static final String PREF_AQI_RANK_MS = "aqi_rank_time";
    //分享奖励
    private static final String PREF_SHARE_REWARD_MS = "dialog_time";
    private static final String PREF_SHOP_NEW = "pref_shop_new";

    //上下午课程小花更新提示
    private static final String PREF_BEHIND_COURSE_NEW = "flower_update_tips";
    //心情更新提示
    private static final String PREF_BEHIND_MOOD_NEW = "mood_update_tips";
    //小图标更新提示
    private static final String PREF_BEHIND_SETTING_NEW = "setting_reminder";

    private static final String PREF_BEHIND_GUIDE = "behind_guide_slideleft";
    private static final String PREF_ABOVE_GUIDE = "above_guide";
    private static final String PREF_BEHIND_DEL_GUIDE = "behind_guide_del";

    //引导
    private static final String PREF_GUIDE_PULLDOWN = "guide_pulldown";
    private static final String PREF_GUIDE_SLIDEUP = "guide_slideup";

    private static final String PREF_MOOD_GUIDE = "moodLine_tips";
    private static final String PREF_SKIN_GUIDE = "skinPlug_tips";

    private static final String PREF_MOOD_CHANGE_GUIDE = "guide_change_moon";

    private static final String PREF_APP_UPDATE_VERSION_CODE = "versionCode";
    private static final String PREF_APP_UPDATE_VERSION_URL = "url";

    //自动更新时间、间隔
    private static final String PREF_UPDATE_WAY = "update_way";
    private static final String PREF_UPDATE_TIME_START = "update_time_start";
    private static final String PREF_UPDATE_TIME_END = "update_time_end";
    private static final String PREF_UPDATE_INTERVAL_INDEX = "updateInterval_index";

    //星座
    private static final String PREF_CONSTELLATION_UNLOGIN = "pref_constellation_unlogin";

    private static final String PREF_LOGIN_EMAIL = "last_login_email";
    private static final String PREF_LOGIN_PASSWORD = "last_login_password";

    //小花上传时间
    private static final String PREF_UPLOAD_USER_DATA_MS = "upload_flower_time";

    //代替系统时钟的app的包名
    private static final String PREF_SYS_CLOCK_PACKAGE = "clock_pkg_packageName";
    //代替系统时钟的app的activity name
    private static final String PREF_SYS_CLOCK_ACTIVITY = "clock_pkg_activityName";
    //极简模式设置
    private static final String PREF_LITE_MODE_ENABLE = "lite_mode";
    //天气通知栏开关
    private static final String PREF_NOTIFY_WEATHER_ENABLE = "remind_nm_weather";
    private static final String PREF_NOTIFY_LAST_UPDATE_MS = "nmWeatherLastRefreshMs";
    //提醒用户重要预警的开关
    private static final String PREF_NOTIFY_WARNING_ENABLE = "remind_weather";
    //提醒用户重要预警最近一次的日期
    private static final String PREF_NOTIFY_WARNING_DATE = "use_date";
    //aqi数据上次存储的时间
    private static final String PREF_NOTIFY_AQI_MS = "time";
    private static final String PREF_WEATHER_SOURCE = "weather_source";

    public static final String PREF_UNIT_INFO = "unit_info";

    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_USER_NAME = "user_name";

    private static final String PREF_FEELING_INDEX = "feeling";

    //桌面
    private static final String PREF_WIDGET_STYLE = "style";
    private static final String PREF_WIDGET_ALPHA = "alpha";
    private static final String PREF_WIDGET_4x2_STATE = "4x2_state";
    private static final String PREF_WIDGET_5x2_STATE = "5x2_state";
    private static final String PREF_WIDGET_PICK_REMIND_ENABLE = "widget_flower";
    private static final String PREF_WIDGET_UPDATE_BUTTON_TIP = "2x1update_state";
    //收花朵
    private static final String PREF_WORK_MODE_HARVEST_COUNT = "harvest_count";
    private static final String PREF_WORK_MODE_HARVEST_DATE = "harvest_date";
    //皮肤
    private static final String PREF_WIDGET_SKIN_INDEX = "position";
    private static final String PREF_WIDGET_SKIN_NAME = "skin_plug";
    private static final String PREF_WIDGET_SKIN_PACKAGE = "use_package";
    private static final String PREF_WIDGET_SKIN_ASSISTANCE = "dialog_remind";

    /**
     * Config单例
     */
    private static Config config = new Config();

    /**
     * The instance is built eagerly when the class first loads, so the first caller's thread does
     * the preference and database reads in the constructor.
     */
    public static Config getConfig() {
        return config;
    }

    /**
     * Ordered in-memory city list, and the order the UI and saveCityList use; public and mutable,
     * so outside changes must be followed by saveCityList to persist the new order.
     */
    public ArrayList<WeatherData> dataList;

    /**
     * Main preferences and one shared editor; every setter calls commit, which writes to disk
     * synchronously before returning.
     */
    private SharedPreferences pref;
    private Editor editor;

    /**
     * Widget preferences file; only the widget alpha, style, skin and state setters use this pair.
     */
    private SharedPreferences wpref;
    private Editor wedit;
    /**
     * Mirrors the current city for this instance, but getCityId and the lookups built on it read
     * the stored preference, not this field.
     */
    private int cityId;

    private Config() {
        // The preferences must be opened before getAllWeather runs, because it reads the stored
        // city list from pref.
        pref = App.getContext().getSharedPreferences(PREF, 0);
        editor = pref.edit();
        wpref = App.getContext().getSharedPreferences(PREF_WIDGET, 0);
        wedit = wpref.edit();
        dataList = getAllWeather();
        cityId = pref.getInt(CITY_ID, CITY_ID_DEFAULT);
        // 防止配置与数据不对齐
        if (dataList.size() > 0 && cityId == CITY_ID_DEFAULT) {
            cityId = dataList.get(0).cityId;
            setCityId(cityId);
        }
    }

    /**
     * 保存/更新城市列表
     */
    public void saveCityList() {
        // Builds each id followed by '|', so ids 101 and 205 become "101|205|"; getAllWeather's
        // split drops the trailing empty piece.
        StringBuilder sb = new StringBuilder();
        // An empty list writes nothing, so the previously stored string is left as it was.
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                sb.append(dataList.get(i).cityId);
                sb.append('|');
            }
            Log.v(TAG, "saveCityList:" + sb.toString());
            editor.putString(CITY_LIST, sb.toString());
            editor.commit();
        }
    }

    /**
     * 返回本地数据库天气信息
     *
     * @return
     */
    private ArrayList<WeatherData> getAllWeather() {
        ArrayList<WeatherData> dataList = new ArrayList<WeatherData>();
        // Rebuilds the list in stored order by querying WeatherDb once per id; with no stored
        // string it returns an empty list, never null.
        String cityList = pref.getString(CITY_LIST, null);
        Log.v(TAG, "getAllWeather:" + cityList);
        if (cityList != null) {
            // The bar is escaped because split takes a regex; "101|205|" yields ["101", "205"].
            String[] clist = cityList.split("\\|");
            for (String cidStr : clist) {
                // A non-numeric piece throws NumberFormatException and an id with no database row
                // returns null; both are skipped, so one bad entry never stops the rest from
                // loading.
                try {
                    WeatherData weatherData = WeatherDb.queryWeather(
                            App.getContext(), Integer.valueOf(cidStr));

                    if (weatherData != null) {
                        dataList.add(weatherData);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }
        return dataList;
    }


    /**
     * 添加城市
     *
     * @param dat
     */
    public void addCity(WeatherData dat) {
        Log.v(TAG, "addCity:" + dat.cityId);
        // At most nine cities are kept; a tenth add is logged and ignored without touching the
        // database or preferences.
        if (dataList.size() < 9) {
            // A city whose id is already listed is rejected before anything is saved, so repeated
            // adds of the same city are harmless.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).cityId == dat.cityId) {
                    Log.e(TAG, "addCity Error:" + dat.city + " was added!");
                    return;
                }
            }
            // The city must be in dataList before setCity, because setCity looks its data up
            // through getWeatherData. The list string is saved only afterwards, so the stored
            // order includes the new id.
            WeatherDb.saveWeather(App.getContext(), dat);
            dataList.add(dat);

            // Every successful add makes the new city current, which also refreshes widgets and
            // the weather notification.
            setCity(dat.cityId);
            saveCityList();
            // Asks the update handler to fetch fresh weather now that the list holds the new city.
            UpdateHandler.getSelf().updateWeather();
        } else {
            Log.e(TAG, "addCity Error: dataList size is 9!");
        }
    }

    /**
     * 删除城市
     *
     * @param cityId
     */
    public void deleteCity(int cityId) {
        Log.v(TAG, "deleteCity:" + cityId);
        // Pending updates for the city are dropped first so a running fetch does not act on a city
        // that is being removed.
        UpdateHandler.getSelf().deleteUpdating(cityId);
        WeatherDb.deleteCity(App.getContext(), cityId);
        // Removes entries with the id from the list; addCity's duplicate check normally keeps at
        // most one such entry.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).cityId == cityId) {
                dataList.remove(i);
            }
        }
        // Only when the deleted city was current are the change and warning notifications blanked
        // and a new current city chosen.
        if (this.cityId == cityId) {
            new NM(App.getContext()).showWeatherChange("", "", "", false);
            new NM(App.getContext()).showWarning("", "", false);
            // The first remaining city becomes current. With none left, the id is reset to -1 and
            // the weather notification is cancelled, so no deleted city stays on screen.
            if (dataList.size() > 0) {
                setCity(dataList.get(0).cityId);
            } else {
                // 没有城市了：小部件和常驻通知不再显示删掉的城市
                setCity(CITY_ID_DEFAULT);
                NM.cancelWeather(App.getContext());
            }
        }

        saveCityList();
    }

    /**
     * 拖动城市，改变城市顺序
     *
     * @param from
     * @param to
     */
    public void dragCity(int from, int to) {
        Log.v(TAG, "dragCity");
        // from and to are positions in the list; to is applied after the removal. For [A, B, C,
        // D], dragCity(0, 2) gives [B, C, A, D]. Out-of-range indices throw
        // IndexOutOfBoundsException.
        WeatherData dat = dataList.get(from);
        dataList.remove(from);
        dataList.add(to, dat);
        saveCityList();
    }

    /**
     * 清除所有天气数据
     */
    public void clearWeatherData() {
        Log.w(TAG, "clearWeatherData");
        dataList.clear();
        // Resets the field and the stored id together, then empties the weather table through
        // WeatherDb.
        cityId = CITY_ID_DEFAULT;
        editor.putInt(CITY_ID, CITY_ID_DEFAULT);
        editor.commit();
        WeatherDb.clearWeather(App.getContext());
    }


    /**
     * 保存默认id
     *
     * @param id
     */
    public void setCityId(int id) {
        // Writes only the stored id; unlike setCity it does not update the field or refresh
        // widgets and notifications.
        editor.putInt(CITY_ID, id);
        editor.commit();
    }

    /**
     * 获取默认城市id
     *
     * @return
     */
    public int getCityId() {
        // Reads from preferences each time, so it returns -1 when no city is selected even if
        // dataList is not empty.
        return pref.getInt(CITY_ID, CITY_ID_DEFAULT);
    }

    /**
     * 获取当前城市Index
     *
     * @return
     */
    public int getCurCityIndex() {
        // Returns -1 when the stored id is -1 or is no longer in the list.
        return getCityIndexById(getCityId());
    }


    /**
     * 根据城市id获取该城市在列表中位置
     *
     * @param id
     * @return
     */
    public int getCityIndexById(int id) {
        // Linear search by id; the first match wins and -1 means absent.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).cityId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取默认城市天气数据
     *
     * @return
     */
    public WeatherData getWeatherData() {
        return getWeatherDataById(getCityId());
    }

    /**
     * 根据id值获取WeatherData
     *
     * @return
     */
    public WeatherData getWeatherDataById(int id) {
        // Returns null (after logging) for an unknown id or an empty list, so callers of
        // getWeatherData must check for null.
        if (dataList != null && dataList.size() > 0) {
            for (WeatherData data : dataList) {
                if (data.cityId == id) {
                    return data;
                }
            }
        }
        Log.e(TAG, "getWeatherDataById id:" + id + " data is null");
        return null;
    }


    /**
     * 获取所有城市ID数组
     *
     * @return
     */
    public int[] getCityIdArray() {
        // Copies the ids into a new array in list order; an empty list gives a zero-length array.
        int len = dataList.size();
        int[] list = new int[len];
        for (int i = 0; i < len; i++) {
            list[i] = dataList.get(i).cityId;
        }
        return list;
    }

    /**
     * 在有天气缓存的情况下，设置默认城市，并刷新数据显示
     *
     * @param id
     */
    public void setCity(int id) {
        // Does nothing when the id is already current, so repeated calls do not refresh widgets
        // again.
        if (getCityId() != id) {
            Log.v(TAG, "setCity:" + id);
            cityId = id;
            // The id is stored before the widget and notification refresh, so getWeatherData below
            // resolves the new city.
            setCityId(cityId);
            Widget.updateAllWidgetData();
            NM.showWeather(App.getContext());
            WeatherData data = getWeatherData();
            // Only data that has loaded content is written back to the database; a city without
            // cached weather is skipped.
            if (data != null && data.hasData) {
                WeatherDb.updateWeather(App.getContext(), data.cityId, data);
            }
        }
    }

    /**
     * 添加本地定位
     */
    public void addAutoLocate() {
        Log.i(TAG, "addAutoLocate");
        // Builds a fixed city entry and hands it to addCity, whose duplicate check means repeated
        // calls add it only once.
        WeatherData data = new WeatherData(10073, App.getContext().getString(R.string.HoChiMinhCity));
        if (data != null) {
            data.city = App.getContext().getString(R.string.HoChiMinhCity);
            data.key = "353981";
            config.addCity(data);
        }
    }

    /**
     * 自定义代替系统需要的包名
     *
     * @param value
     */
    public void setSystemClockPackage(String value) {
        // Stores the package of the app to open in place of the system clock; null is returned
        // until one has been saved.
        editor.putString(PREF_SYS_CLOCK_PACKAGE, value);
        editor.commit();
    }

    public String getSystemClockPackage() {
        return pref.getString(PREF_SYS_CLOCK_PACKAGE, null);
    }

    /**
     * 自定义代替系统需要的activity name
     *
     * @param value
     */
    public void setSystemClockActivity(String value) {
        editor.putString(PREF_SYS_CLOCK_ACTIVITY, value);
        editor.commit();
    }

    public String getSystemClockActivity() {
        return pref.getString(PREF_SYS_CLOCK_ACTIVITY, null);
    }

    /**
     * 极简模式设置
     *
     * @param liteMode
     */
    public void setLiteModeEnable(boolean liteMode) {
        editor.putBoolean(PREF_LITE_MODE_ENABLE, liteMode);
        editor.commit();
    }

    public boolean getLiteModeEnable() {
        return pref.getBoolean(PREF_LITE_MODE_ENABLE, false);
    }

    /**
     * 通知栏天气开关
     *
     * @param enable
     */
    public void setShowNmWeather(boolean enable) {
        editor.putBoolean(PREF_NOTIFY_WEATHER_ENABLE, enable);
        editor.commit();
    }

    public boolean isShowNmWeather() {
        // The notification-bar weather is off unless turned on.
        return pref.getBoolean(PREF_NOTIFY_WEATHER_ENABLE, false);
    }

    /**
     * 记录通知栏天气上次更新时间（毫秒数）
     */
    public void refreshNmWeatherMs() {
        // Timestamps are wall-clock milliseconds; the getters return 0 when nothing was recorded,
        // which reads as "never".
        editor.putLong(PREF_NOTIFY_LAST_UPDATE_MS, System.currentTimeMillis());
        editor.commit();
    }

    public long getNmWeatherLastRefreshMs() {
        return pref.getLong(PREF_NOTIFY_LAST_UPDATE_MS, 0L);
    }

    /**
     * 记录AQI上次存储时间（毫秒数）
     */
    public void saveAqiTime() {
        editor.putLong(PREF_NOTIFY_AQI_MS, System.currentTimeMillis());
        editor.commit();
    }

    public long getAqiTime() {
        return pref.getLong(PREF_NOTIFY_AQI_MS, 0L);
    }

    /**
     * 开启恶劣天气提醒开关
     *
     * @param remind
     */
    public void setRemindWeather(boolean remind) {
        editor.putBoolean(PREF_NOTIFY_WARNING_ENABLE, remind);
        editor.commit();
    }

    public boolean isRemindWeather() {
        // Both warning switches (this one and isWarnWeather) default to on.
        return pref.getBoolean(PREF_NOTIFY_WARNING_ENABLE, true);
    }

    /**
     * 恶劣天气提醒最近一次的提示时间
     *
     * @param time
     */
    public void setUseDate(String time) {
        editor.putString(PREF_NOTIFY_WARNING_DATE, time);
        editor.commit();
    }

    public String getUseDate() {
        return pref.getString(PREF_NOTIFY_WARNING_DATE, "1970-10-1");
    }

    /**
     * 恶劣天气提示开关
     *
     * @param warnEnable
     */
    public void setWarnWeather(boolean warnEnable) {
        editor.putBoolean(PREF_NOTIFY_WEATHER_TIPS_ENABLE, warnEnable);
        editor.commit();
    }

    public boolean isWarnWeather() {
        return pref.getBoolean(PREF_NOTIFY_WEATHER_TIPS_ENABLE, true);
    }

    /**
     * 恶劣天气提示最近一次的提示时间
     *
     * @param time
     */
    public void setLastWarnInfo(String time) {
        editor.putString(PREF_NOTIFY_WEATHER_TIPS_DATE, time);
        editor.commit();
    }

    public String getLastWarnInfo() {
        return pref.getString(PREF_NOTIFY_WEATHER_TIPS_DATE, "1970-1-1");
    }

    /**
     * 竞猜游戏开关
     *
     * @param open
     */
    public void setGuessOpen(boolean open) {
        editor.putBoolean(PREF_GUESS_GAME_ENABLE, open);
        editor.commit();
    }

    public boolean getGuessOpen() {
        return pref.getBoolean(PREF_GUESS_GAME_ENABLE, false);
    }

    /**
     * 星座开关
     *
     * @param open
     */
    public void setConstellation(boolean open) {
        editor.putBoolean(PREF_CONSTELLATION_ENABLE, open);
        editor.commit();
    }

    public boolean getConstellation() {
        return pref.getBoolean(PREF_CONSTELLATION_ENABLE, true);
    }

    /**
     * 记录用户心情
     *
     * @param moodIndex
     */
    public void setMood(int moodIndex) {
        editor.putInt(PREF_FEELING_INDEX, moodIndex);
        editor.commit();
    }

    public int getMood() {
        return pref.getInt(PREF_FEELING_INDEX, 0);
    }

    public void setWeatherSource(int source) {
        editor.putInt(PREF_WEATHER_SOURCE, source);
        editor.commit();
    }

    public int getWeatherSource() {
        return pref.getInt(PREF_WEATHER_SOURCE, 0);
    }

    /**
     * 记录上次登录的账号；密码不以明文保存，并清掉以前存下的
     *
     * @param account
     * @param psw
     */
    public void setLoginAccount(String account, String psw) {
        // The psw argument is not stored: only the account is written, and any password kept under
        // the old key is removed in the same commit.
        editor.putString(PREF_LOGIN_EMAIL, account);
        editor.remove(PREF_LOGIN_PASSWORD);
        editor.commit();
    }

    public String getLoginEmail() {
        return pref.getString(PREF_LOGIN_EMAIL, null);
    }

    /**
     * Returns null after setLoginAccount has run, because that method removes this key.
     */
    public String getLoginPassword() {
        return pref.getString(PREF_LOGIN_PASSWORD, null);
    }

    /**
     * 记录小花上传的最新一次时间
     */
    public void refreshUploadFlowerTime() {
        editor.putLong(PREF_UPLOAD_USER_DATA_MS, System.currentTimeMillis());
        editor.commit();
    }

    public long getUploadFlowerTime() {
        return pref.getLong(PREF_UPLOAD_USER_DATA_MS, 0L);
    }

    /**
     * 主界面左滑引导记录
     */
    public void finishSlidingMenuGuide() {
        editor.putBoolean(PREF_BEHIND_GUIDE, true);
        editor.commit();
    }

    public boolean isFinishSlidingMenuGuide() {
        return pref.getBoolean(PREF_BEHIND_GUIDE, false);
    }

    /**
     * 主界面删除城市引导记录
     */
    public void finishDelCityGuide() {
        editor.putBoolean(PREF_BEHIND_DEL_GUIDE, true);
        editor.commit();
    }

    public boolean isFinishDelCityGuide() {
        return pref.getBoolean(PREF_BEHIND_DEL_GUIDE, false);
    }

    //下拉引导
    public boolean isGuidePullDown() {
        return pref.getBoolean(PREF_GUIDE_PULLDOWN, false);
    }

    public void finishGuidePullDown() {
        // Uses a new editor instead of the shared one; the commit has the same effect.
        Editor edit = pref.edit();
        edit.putBoolean(PREF_GUIDE_PULLDOWN, true);
        edit.commit();
    }

    //上滑引导
    public boolean isGuideSlideUp() {
        return pref.getBoolean(PREF_GUIDE_SLIDEUP, false);
    }

    public void finishGuideSlideUp() {
        Editor edit = pref.edit();
        edit.putBoolean(PREF_GUIDE_SLIDEUP, true);
        edit.commit();
    }

    public void setFlowerUpdateTips(int update) {
        editor.putInt(PREF_BEHIND_COURSE_NEW, update);
        editor.commit();
    }

    public int getFlowerUpdateTips() {
        return pref.getInt(PREF_BEHIND_COURSE_NEW, 0);
    }

    //心情的更新提示
    public void setMoodUpdateTips(int update) {
        editor.putInt(PREF_BEHIND_MOOD_NEW, update);
        editor.commit();
    }

    public int getMoodUpdateTips() {
        return pref.getInt(PREF_BEHIND_MOOD_NEW, 0);
    }

    //小图标的更新提示
    public void saveSettingRemind(int remind) {
        editor.putInt(PREF_BEHIND_SETTING_NEW, remind);
        editor.commit();
    }

    public int getSettingRemind() {
        // Unlike the neighbouring tip counters, this defaults to 1 rather than 0.
        return pref.getInt(PREF_BEHIND_SETTING_NEW, 1);
    }

    //新手引导
    public void finishFirstEnterApp() {
        // This flag stores false when finished and defaults to true, the inverse of the guide
        // flags that store true when done.
        editor.putBoolean(PREF_FIRST_ENTER_APP, false);
        editor.commit();
    }

    public boolean isFirstEnterApp() {
        return pref.getBoolean(PREF_FIRST_ENTER_APP, true);
    }

    //AQI排名接口的请求时间
    public void saveAqiRankTime(long time) {
        editor.putLong(PREF_AQI_RANK_MS, time);
        editor.commit();
    }

    public long getAqiRankTime() {
        return pref.getLong(PREF_AQI_RANK_MS, 0l);
    }

    //分享奖励弹窗时间
    public void saveDialogShareTime() {
        editor.putLong(PREF_SHARE_REWARD_MS, System.currentTimeMillis());
        editor.commit();
    }

    public long getDialogShareTime() {
        return pref.getLong(PREF_SHARE_REWARD_MS, 0);
    }

    public void setMoodLineTipsValue(int i) {
        editor.putInt(PREF_MOOD_GUIDE, i);
        editor.commit();
    }

    public int getMoodLineTipsValue() {
        return pref.getInt(PREF_MOOD_GUIDE, 0);
    }

    public void setSkinPlugTipsState(boolean b) {
        editor.putBoolean(PREF_SKIN_GUIDE, b);
        editor.commit();
    }

    public boolean getSkinPlugTipsState() {
        return pref.getBoolean(PREF_SKIN_GUIDE, true);
    }

    //第一次进入Moon
    public void finishGuideChangeMoon() {
        editor.putBoolean(PREF_MOOD_CHANGE_GUIDE, true);
        editor.commit();
    }

    public boolean isGuideChangeMoon() {
        return pref.getBoolean(PREF_MOOD_CHANGE_GUIDE, false);
    }

    public void saveVersionInfo(int versionCode, String url) {
        editor.putInt(PREF_APP_UPDATE_VERSION_CODE, versionCode);
        editor.putString(PREF_APP_UPDATE_VERSION_URL, url);
        editor.commit();
    }

    public int getVersionCode() {
        return pref.getInt(PREF_APP_UPDATE_VERSION_CODE, 0);
    }

    public String getVersionUrl() {
        return pref.getString(PREF_APP_UPDATE_VERSION_URL, null);
    }

    // 更新方式
    public void setUpdateWay(int updateWay) {
        editor.putInt(PREF_UPDATE_WAY, updateWay);
        editor.commit();
    }

    public int getUpdateWay() {
        return pref.getInt(PREF_UPDATE_WAY, 0);
    }

    //表示分钟数，如7:00AM为420，默认为7:00
    public void setUpdateTimeStart(int updateTimeStart) {
        editor.putInt(PREF_UPDATE_TIME_START, updateTimeStart);
        editor.commit();
    }

    public int getUpdateTimeStart() {
        // Minutes since midnight: the default 420 is 7 × 60, that is 7:00.
        return pref.getInt(PREF_UPDATE_TIME_START, 420);
    }

    public void setUpdateTimeEnd(int updateTimeEnd) {
        editor.putInt(PREF_UPDATE_TIME_END, updateTimeEnd);
        editor.commit();
    }

    public int getUpdateTimeEnd() {
        // Same unit as the start time; the default 1320 is 22 × 60, that is 22:00.
        return pref.getInt(PREF_UPDATE_TIME_END, 1320);
    }

    public void setUpdateIntervalIndex(int updateIntervalIndex) {
        editor.putInt(PREF_UPDATE_INTERVAL_INDEX, updateIntervalIndex);
        editor.commit();
    }

    public int getUpdateIntervalIndex() {
        return pref.getInt(PREF_UPDATE_INTERVAL_INDEX, 0);
    }

    //星座未登陆提示
    public void saveConstellationUnlogin(int state) {
        editor.putInt(PREF_CONSTELLATION_UNLOGIN, state);
        editor.commit();
    }

    public int getConstellationUnlogin() {
        return pref.getInt(PREF_CONSTELLATION_UNLOGIN, 0);
    }

    //桌面天气透明度
    public void saveWidgetAlpha(int alpha) {
        // Goes to the widget file, so it is read back only through getAlpha, which defaults to 30.
        wedit.putInt(PREF_WIDGET_ALPHA, alpha);
        wedit.commit();
    }

    public int getAlpha() {
        return wpref.getInt(PREF_WIDGET_ALPHA, 30);
    }

    //桌面天气皮肤
    public void saveWidgetStyle(int style) {
        wedit.putInt(PREF_WIDGET_STYLE, style);
        wedit.commit();
    }

    public int getStyle() {
        return wpref.getInt(PREF_WIDGET_STYLE, 0);
    }

    //皮肤所在位置
    public void saveSkinPlugPosition(int position) {
        wedit.putInt(PREF_WIDGET_SKIN_INDEX, position);
        wedit.commit();
    }

    public int getSkinPlugPosition() {
        // -1 means no skin position has been saved.
        return wpref.getInt(PREF_WIDGET_SKIN_INDEX, -1);
    }

    //当前皮肤box的名字
    public void saveSkinPlug(String name) {
        wedit.putString(PREF_WIDGET_SKIN_NAME, name);
        wedit.commit();
    }

    public String getSkinPlug() {
        // Defaults to the built-in skin name from resources; the skin package likewise defaults to
        // this app's own package name.
        return wpref.getString(PREF_WIDGET_SKIN_NAME, App.getContext().getString(R.string.skin_name));
    }

    //当前皮肤包的包名
    public void saveSkinPlugPackage(String packageName) {
        wedit.putString(PREF_WIDGET_SKIN_PACKAGE, packageName);
        wedit.commit();
    }

    public String getSkinPlugPackage() {
        return wpref.getString(PREF_WIDGET_SKIN_PACKAGE, App.getContext().getPackageName());
    }

    //添加桌面时获取皮肤的提示
    public void saveDialogRemind(int remind) {
        // Although grouped with the widget settings, this value lives in the main preferences
        // file, not the widget file.
        editor.putInt(PREF_WIDGET_SKIN_ASSISTANCE, remind);
        editor.commit();
    }

    public int getDialogRemind() {
        return pref.getInt(PREF_WIDGET_SKIN_ASSISTANCE, 0);
    }

    //桌面天气花朵提醒开关，true为开
    public void saveWidgetFlower(boolean enable) {
        wedit.putBoolean(PREF_WIDGET_PICK_REMIND_ENABLE, enable);
        wedit.commit();
    }

    public boolean getWidgetFlower() {
        return wpref.getBoolean(PREF_WIDGET_PICK_REMIND_ENABLE, true);
    }

    //桌面2x1上方更新按钮更新状态
    public void saveWidget2x1UpdateState(int state) {
        wedit.putInt(PREF_WIDGET_UPDATE_BUTTON_TIP, state);
        wedit.commit();
    }

    public int getWidget2x1UpdateState() {
        return wpref.getInt(PREF_WIDGET_UPDATE_BUTTON_TIP, 0);
    }

    //桌面5x2的状态
    public void saveWidget5x2State(int state) {
        wedit.putInt(PREF_WIDGET_5x2_STATE, state);
        wedit.commit();
    }

    public int getState_5x2() {
        return wpref.getInt(PREF_WIDGET_5x2_STATE, 0);
    }

    //桌面4x2的状态
    public void saveWidgetState(int state) {
        wedit.putInt(PREF_WIDGET_4x2_STATE, state);
        wedit.commit();
    }

    public int getState() {
        return wpref.getInt(PREF_WIDGET_4x2_STATE, 0);
    }

    //收取花朵的次数
    public void setWorkModeHarvestFrequency(int frequency) {
        editor.putInt(PREF_WORK_MODE_HARVEST_COUNT, frequency);
        editor.commit();
    }

    public int getWorkModeHarvestFrequency() {
        return pref.getInt(PREF_WORK_MODE_HARVEST_COUNT, 0);
    }

    //上一次收花朵的时间
    public void setWorkModeHarvestDate(String date) {
        editor.putString(PREF_WORK_MODE_HARVEST_DATE, date);
        editor.commit();
    }

    public String getWorkModeHarvestDate() {
        return pref.getString(PREF_WORK_MODE_HARVEST_DATE, "2015-05-07");
    }

    public void setShopNew(boolean is) {
        editor.putBoolean(PREF_SHOP_NEW, is);
        editor.commit();
    }

    public boolean getShopNew() {
        return pref.getBoolean(PREF_SHOP_NEW, false);
    }

    public void setActivitiesValue(String value) {
        editor.putString(PREF_ACTIVITIES, value);
        editor.commit();
    }

    public String getActivitiesValue() {
        return pref.getString(PREF_ACTIVITIES, "00000000");
    }

    public void saveisUpdated(int i) {
        Editor edit = pref.edit();
        edit.putInt(PREF_IS_UPDATED, i);
        edit.commit();
    }

    public int getisUpdated() {
        return pref.getInt(PREF_IS_UPDATED, 0);
    }

    public boolean showDialogLevelMax() {
        return pref.getBoolean(PREF_DIALOG_LEVEL_MAX, false);
    }

    public void finishDialogLevelMax() {
        Editor edit = pref.edit();
        edit.putBoolean(PREF_DIALOG_LEVEL_MAX, true);
        edit.commit();
    }

    private IWbCallback callback;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the instance; sendUserInfo posts to it so the callback runs there rather than on its worker
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage " + msg.what);
            switch (msg.what) {

                // Message 2 is posted only after the user info upload returns 200; with no
                // callback set it is ignored.
                case 2:
                    if (callback != null) {
                        callback.onAuthSuccess(4);
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public void setSendCityInfo(boolean isNeed) {
        Editor edit = pref.edit();
        edit.putBoolean(PREF_SEND_CITY_INFO, isNeed);
        edit.commit();
    }

    public boolean hasSendCityInfo() {
        return pref.getBoolean(PREF_SEND_CITY_INFO, false);
    }

    private String sendCity;
    private String latitude;
    private String longitude;

    public void sendCityInfo(WeatherData data) {
        // Runs at most once per install: the flag is set only after the server answers 200, so
        // failed attempts are retried on later calls.
        if (!getConfig().hasSendCityInfo()) {

            sendCity = "";
            latitude = "";
            longitude = "";
            // The entry named with the auto-locate string wins and stops the loop. Until one is
            // found, each other entry copies data's fields instead, and an empty list leaves all
            // three values empty.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).city.equals(App.getContext().getString(R.string.auto_locate))) {
                    sendCity = dataList.get(i).relCity;
                    latitude = dataList.get(i).latitude;
                    longitude = dataList.get(i).longitude;
                    break;
                } else {
                    sendCity = data.relCity;
                    latitude = data.latitude;
                    longitude = data.longitude;
                }
            }

            // Networking runs on a new thread. It reads the shared sendCity, latitude and
            // longitude fields, so an overlapping call can replace them before the request is
            // built.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String addr;
                    try {
                        // Null values are sent as empty parameters, and each value is URL-encoded
                        // as UTF-8 before being joined into the query string.
                        String urlCity = URLEncoder.encode(sendCity != null ? sendCity : "", "utf-8");
                        String urlDeviceid = URLEncoder.encode(App.deviceID, "utf-8");
                        String urlLatitude = URLEncoder.encode(latitude != null ? latitude : "", "utf-8");
                        String urlLongitude = URLEncoder.encode(longitude != null ? longitude : "", "utf-8");
                        addr = "http://api.example/yuelan.aspx?imei=" + urlDeviceid + "&city="
                                + urlCity + "&latitude="
                                + urlLatitude + "&longitude="
                                + urlLongitude;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    System.out.println("City----" + addr);
                    try {
                        URL url = new URL(addr);

                        HttpURLConnection con = (HttpURLConnection) App.openConnection(url);
                        // Both the connect and read timeouts are 30000 ms, that is 30 seconds.
                        con.setConnectTimeout(30000);
                        con.setReadTimeout(30000);

                        int ret = con.getResponseCode();
                        con.disconnect();
                        // Any status other than 200, or an I/O error, leaves the flag unset so the
                        // next call tries again.
                        if (ret == 200) {
                            System.out.println("----send city OK");
                            getConfig().setSendCityInfo(true);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void setSendUserInfo(boolean isNeed) {
        Editor edit = pref.edit();
        edit.putBoolean(PREF_SEND_USER_INFO, isNeed);
        edit.commit();
    }

    public boolean hasSendUserInfo() {
        return pref.getBoolean(PREF_SEND_USER_INFO, false);
    }

    public void sendUserInfo(final String id, final String name, final String firstName, final String middleName, final String lastName, final IWbCallback wbCallback) {
        // Skipped when the info was already sent or no id is given; the other fields may be null
        // and are sent as empty strings.
        if (!getConfig().hasSendUserInfo() && id != null) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    String addr;
                    try {
                        String userId = URLEncoder.encode(id, "utf-8");
                        String userName = URLEncoder.encode(name != null ? name : "", "utf-8");
                        String userFirstName = URLEncoder.encode(firstName != null ? firstName : "", "utf-8");
                        String userMiddleName = URLEncoder.encode(middleName != null ? middleName : "", "utf-8");
                        String userLastName = URLEncoder.encode(lastName != null ? lastName : "", "utf-8");

                        addr = "http://api.example/userfb.aspx?id=" + userId + "&name="
                                + userName + "&firstName=" + userFirstName + "&middleName=" + userMiddleName + "&lastName=" + userLastName;

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    System.out.println("User----" + addr);
                    try {
                        // The callback is stored in the shared field before the request so the
                        // handler can reach it once the 200 message arrives.
                        callback = wbCallback;
                        URL url = new URL(addr);
                        HttpURLConnection con = (HttpURLConnection) App.openConnection(url);
                        con.setConnectTimeout(30000);
                        con.setReadTimeout(30000);
                        int ret = con.getResponseCode();
                        con.disconnect();
                        if (ret == 200) {
                            System.out.println("----send user OK");
                            System.out.println("---er " + getPrefUserId());
                            getConfig().setSendUserInfo(true);
                            // The success message is posted only after the sent flag has been
                            // committed, so the callback never runs while the flag is still unset.
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void setUnitInfo(boolean isC) {
        Editor edit = pref.edit();
        edit.putBoolean(PREF_UNIT_INFO, isC);
        edit.commit();
    }

    public boolean getUnitInfo() {
        // true means Celsius, the default; false switches changeTemp to Fahrenheit.
        return pref.getBoolean(PREF_UNIT_INFO, true);
    }

    /**
     * Input is Celsius and is returned unchanged when Celsius is selected; otherwise the cast
     * truncates toward zero, so 25 becomes 77 and -3 becomes 26 (26.6 truncated).
     */
    public int changeTemp(int t) {
        if (!getUnitInfo()) {
            t = (int) (t * 1.8f + 32);
        }
        return t;
    }

    /**
     * true when any listed city is named with the auto-locate resource string; a null or empty
     * list gives false.
     */
    public boolean getAutoLocateData() {
        boolean flag = false;
        if (dataList != null && !dataList.isEmpty()) {
            for (WeatherData data : dataList) {
                if (!TextUtils.isEmpty(data.city)
                        && data.city.equals(App.getContext().getResources().getString(R.string.auto_locate))) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public void setPrefUserName(String name) {
        Editor edit = pref.edit();
        edit.putString(PREF_USER_NAME, name);
        edit.commit();
    }

    public String getPrefUserName() {
        return pref.getString(PREF_USER_NAME, null);
    }

    public void setPrefUserId(String id) {
        Editor edit = pref.edit();
        edit.putString(PREF_USER_ID, id);
        edit.commit();
    }

    public String getPrefUserId() {
        return pref.getString(PREF_USER_ID, null);
    }

    /**
     * Makes the HTTP request on the calling thread and blocks until it finishes; it returns null
     * when no user id is stored or when the request or decoding fails.
     */
    public Bitmap getPrefUserPic() {
        Bitmap bp = null;
        String id = getPrefUserId();
        if (!TextUtils.isEmpty(id)) {
            // The picture address is built from the stored user id and asks for the large picture
            // size.
            String headUrl = "http://graph.facebook.com/" + id + "/picture?type=large";
            try {
                // 获取图片
                HttpGet httpGet = new HttpGet(headUrl);
                // 获取 http client对象
                HttpClient client = new DefaultHttpClient();
                // 服务器响应信息
                HttpResponse httpResponse;
                // 执行请求
                httpResponse = client.execute(httpGet);
                // 响应实体
                HttpEntity httpEntity = httpResponse.getEntity();
                // 获得输入流
                InputStream inStream = httpEntity.getContent();
                // decodeStream can also return null when the response body is not an image; the
                // stream is closed only on the success path.
                bp = BitmapFactory.decodeStream(inStream);
                inStream.close();
            } catch (Exception e) {
                android.util.Log.i("he", "getPrefUserPic failed:" + e);
            }
        }
        return bp;
    }
}
