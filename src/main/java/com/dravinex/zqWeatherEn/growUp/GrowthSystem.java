/*
 * Keeps the player's progress in one shared instance. This covers level and experience, the daily
 * login streak, the token and flowerX counters, per-type flower counts and unlock flags, and a
 * single plant that cycles from no flower to seedling to flower, then back when picked. Everything
 * is loaded from and written to one of two SharedPreferences files, chosen by the User's login
 * flag. Plant timing uses SystemClock.elapsedRealtime: changeState stamps time, an AlarmManager
 * alarm fires GrowUpReceiver at the due moment, and growUp then advances the state or re-arms the
 * alarm. Level-ups and growth are announced with broadcasts.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.widget.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * ****************************************
 * 
 * 类功能介绍: 1、读取、存储等级系统和种花系统的数据 2、设置等级和花种子生长提示
 * 
 * ******************************************
 */

public class GrowthSystem {

    /**
     * showAddFlowerAnim calls the attached observer directly, so an observer must be attached
     * before it is used.
     */
    public interface IAddFlowerAnimObserver {
        public void addFlowerAnim(final int id);
    };

    private static final String TAG = "GrowthSystem";
    public static final String ACTION_LEVEL_UP = "com.dravinex.zqWeather.levelUp";
    public static final String ACTION_FLOWER_GROW_UP = "com.dravinex.zqWeather.flowerGrowUp";
    // 0:种子化 ；1:生长成花。
    private static final int[] GROW_INTERVAL = new int[] { 3000, 1000 * 60 * 60 * 1 };

    // 采花获得的经验，也用于每日登录奖励。
    public static final int FLOWER_EXP = 5;
    public static final int MAX_LEVEL = 30;
    private static final long DAY_MS = 86400000l;
    /**
     * Experience needed to leave each level, indexed by level 0 to MAX_LEVEL. levelUp stops at
     * MAX_LEVEL, so the last entry only serves as the progress-bar denominator there.
     */
    private static final int[] LEVEL_UP_EXP = {
            // 升级所需经验
            15, 30, 45, 67, 101, 151, 227, 341, 512, 768, 1153, 1729, 1816, 1907, 2002, 2102, 2207,
            2318, 2434, 2555, 2683, 2817, 2958, 3106, 3262, 3425, 3596, 3776, 3965, 4163,
            10000/* 最高级 */
    };

    // preference file
    private static final String PREF_LOGIN = "46583122";
    /**
     * PREF_LOGIN holds the data while the user is logged in and PREF_UNLOGIN holds it otherwise;
     * both files use the same keys below.
     */
    private static final String PREF_UNLOGIN = "75463452";

    private static final String PREF_LAST_LOGIN_MS = "e";
    private static final String PREF_CONT_LOGIN_DAYS = "c";

    private static final String PREF_FLOWER = "f";
    private static final String PREF_LEVEL = "b";
    private static final String PREF_EXPERIENCE = "a";

    private static final String PREF_TIME = "time";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_FLOWER_X = "flowerx";
    private static final String PREF_FLOWER_STATE = "flower_state";
    private static final String PREF_FLOWER_TYPE = "flower_type";
    private static final String PREF_FLOWER_UNLOCK = "flower_unlock";

    private static GrowthSystem instance;
    private int level; // 等级
    private int experience; // 当前经验
    private int contLoginDays; // 连续登陆天数
    private long lastLoginMs; // 上次登录时间
    private IAddFlowerAnimObserver addFlowerObserver;

    private int flowerState;
    private int flowerType;
    private int flowerX;
    private int token;
    /**
     * elapsedRealtime when flowerState last changed, which is the start of the current growth
     * wait.
     */
    private long time;

    private User user = new User();
    private Random random = new Random();
    private Context context;
    /**
     * One Flower per type in type order, so a type id is also its index here. readBackUp updates
     * these objects in place.
     */
    private ArrayList<Flower> flowers = new ArrayList<Flower>();

    public void attachAddFlowerAnimObserver(IAddFlowerAnimObserver obs) {
        addFlowerObserver = obs;
    }

    public void showAddFlowerAnim(int id) {
        addFlowerObserver.addFlowerAnim(id);
    }

    private GrowthSystem() {
        context = App.getContext();
        for (int i = 0; i < Flower.TypeNum; i++) {
            flowers.add(new Flower(i));
        }
        readData();
    }

    /**
     * Reads the growth data for the current login state
     */
    public void readData() {
        Log.i(TAG, "readData start. isLogin:" + user.login);
        // Switching user.login and calling readData replaces every in-memory value with the other
        // file's contents; nothing is merged.
        if (user.login) {
            readBackUp(PREF_LOGIN);
        } else {
            readBackUp(PREF_UNLOGIN);
        }
        Log.i(TAG, "readData end.");
    }

    /**
     * Saves the growth data for the current login state
     */
    public void saveData() {
        Log.i(TAG, "saveData start. isLogin:" + user.login);
        if (user.login) {
            saveBackUp(PREF_LOGIN);
        } else {
            saveBackUp(PREF_UNLOGIN);
        }
        Log.i(TAG, "saveData end.");
    }

    /**
     * Reads the data from shared preference.
     * 
     * @param fileName The specified file name.
     */
    private void readBackUp(String fileName) {
        Log.i(TAG, "readBackUp start. fileName:" + fileName);
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // Absent keys give a fresh profile: level 0, no plant (STATE_NULL), and a timer starting
        // now.
        lastLoginMs = pref.getLong(PREF_LAST_LOGIN_MS, 0l);
        contLoginDays = pref.getInt(PREF_CONT_LOGIN_DAYS, 0);
        experience = pref.getInt(PREF_EXPERIENCE, 0);
        level = pref.getInt(PREF_LEVEL, 0);
        token = pref.getInt(PREF_TOKEN, 0);
        flowerX = pref.getInt(PREF_FLOWER_X, 0);
        flowerState = pref.getInt(PREF_FLOWER_STATE, Flower.STATE_NULL);
        flowerType = pref.getInt(PREF_FLOWER_TYPE, 0);
        time = pref.getLong(PREF_TIME, SystemClock.elapsedRealtime());

        // elapsedRealtime restarts at boot, so a saved time ahead of the clock comes from before a
        // reboot. Clamping it to now restarts the current wait rather than scheduling it far in
        // the future.
        if (time > SystemClock.elapsedRealtime())
            time = SystemClock.elapsedRealtime();

        for (int i = 0; i < Flower.TypeNum; i++) {
            flowers.get(i).count = pref.getInt(PREF_FLOWER + i, 0);
            // Types 0 to 3 are always unlocked whatever was saved, which gives create at least one
            // flower to choose from.
            if (i < 4) {
                flowers.get(i).isUnlock = true;
            } else {
                flowers.get(i).isUnlock = pref.getBoolean(PREF_FLOWER_UNLOCK + i, false);
            }
        }
        Log.i(TAG, "readBackUp end.");
    }

    /**
     * Saves the data to shared preference.
     * 
     * @param fileName The specified file name.
     */
    private void saveBackUp(final String fileName) {
        Log.i(TAG, "saveBackUp start. fileName:" + fileName);
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_LAST_LOGIN_MS, lastLoginMs);
        editor.putInt(PREF_CONT_LOGIN_DAYS, contLoginDays);
        editor.putInt(PREF_EXPERIENCE, experience);
        editor.putInt(PREF_LEVEL, level);
        editor.putInt(PREF_TOKEN, token);
        editor.putInt(PREF_FLOWER_X, flowerX);
        editor.putInt(PREF_FLOWER_STATE, flowerState);
        editor.putInt(PREF_FLOWER_TYPE, flowerType);
        editor.putLong(PREF_TIME, time);

        for (int i = 0; i < flowers.size(); i++) {
            editor.putInt(PREF_FLOWER + i, flowers.get(i).count);
            editor.putBoolean(PREF_FLOWER_UNLOCK + i, flowers.get(i).isUnlock);
        }
        editor.commit();
        Log.i(TAG, "readBackUp end.");
    }

    /**
     * Removes all data from the shared file
     */
    public void deleteLoginData() {
        // Only the logged-in file is emptied; the in-memory fields and the other file keep their
        // values.
        SharedPreferences pref = context.getSharedPreferences(PREF_LOGIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Get the instance.this GrowthSystem is singleton.
     * 
     * @return The only GrowthSystem.
     */
    public static synchronized GrowthSystem getInstance() {
        if (instance == null) {
            instance = new GrowthSystem();
        }
        return instance;
    }

    /**
     * Get the user of Growth System.
     * 
     * @return The user.
     */
    public User getUser() {
        return user;
    }

    /**
     * Grants the daily reward on the first call of each calendar day. If lastLoginMs + DAY_MS
     * falls today, the last login was yesterday and the streak grows. A longer gap, or a first
     * login with lastLoginMs 0, resets it to 1. The reward is 5 × streak up to day 4, then 25: day
     * 3 gives 15 and day 9 gives 25. Every call updates lastLoginMs and saves.
     */
    public boolean login() {
        boolean isCont = false;
        if (!DateUtils.isToday(lastLoginMs)) {
            if (DateUtils.isToday(lastLoginMs + DAY_MS)) {
                contLoginDays++;
            } else {
                contLoginDays = 1;
            }
            // +5,10,15,20,25,25,25
            if (contLoginDays < 5) {
                addExp(GrowthSystem.FLOWER_EXP * (contLoginDays));
            } else {
                addExp(GrowthSystem.FLOWER_EXP * 5);
            }
            isCont = true;
        }
        lastLoginMs = System.currentTimeMillis();
        saveData();
        return isCont;
    }

    public int getContLoginDays() {
        return contLoginDays;
    }

    /**
     * 经验值
     */
    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getExperience() {
        return experience;

    }

    /**
     * the percent of the experience bar.
     * 
     * @return
     */
    public float getCurExpProgress() {
        // Fraction of the current level's bar; at level 0 with 6 experience this is 6 / 15 = 0.4.
        return experience / (float) getCurLevelUpExp();
    }

    /**
     * These setters leave saving to the caller, unlike addToken and addFlowerX, which save at
     * once.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setToken(int num) {
        token = num;
    }

    public void addToken(int num) {
        token += num;
        saveData();
    }

    public int getToken() {
        return token;
    }

    public void setFlowerX(int num) {
        flowerX = num;
    }

    public void addFlowerX(int num) {
        flowerX += num;
        saveData();
    }

    public int getFlowerX() {
        return flowerX;
    }

    /**
     * Saves only when levelUp crosses a threshold; otherwise the caller must call saveData, as
     * login does.
     */
    public void addExp(int num) {
        experience += num;
        levelUp();
    }

    /**
     * Levels up as long as the experience exceeds the current level's threshold
     */
    public void levelUp() {
        // The test is strict >, so experience exactly equal to the threshold does not level up.
        // Example: level 0 with 40 experience spends 15 and reaches level 1 with 25, then stops
        // because 25 is not above 30. Each step saves and broadcasts, so a large gain sends
        // several broadcasts.
        while (level < MAX_LEVEL && experience > getCurLevelUpExp()) {
            experience -= getCurLevelUpExp();
            level++;
            // Reaching level 22 discards any leftover experience.
            if (level == 22) {
                experience = 0;
            }
            UmengCustomEvent.upgrade(context, level);
            AchievementManager.getInstance().tickAchievement24(level);
            AchievementManager.getInstance().checkAchievement24();
            saveData();
            sendBroadcast(ACTION_LEVEL_UP);
        }
    }

    public int getCurLevelUpExp() {
        return LEVEL_UP_EXP[level];
    }

    public String getRank() {
        // Levels above MAX_LEVEL show the MAX_LEVEL title, so level_title needs at least MAX_LEVEL
        // + 1 entries.
        return (level < MAX_LEVEL ? context.getResources().getStringArray(R.array.level_title)[level]
                : context.getResources().getStringArray(R.array.level_title)[MAX_LEVEL]);
    }

    public ArrayList<Flower> getFlowers() {
        return flowers;
    }

    /**
     * Returns a new list on each call, ordered with the most collected first and ties broken by
     * type.
     */
    public ArrayList<Flower> getUnlockSortFlowers() {
        ArrayList<Flower> unlocked = new ArrayList<Flower>();
        ArrayList<Flower> all = getFlowers();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).isUnlock)
                unlocked.add(all.get(i));
        }
        Collections.sort(unlocked);
        return unlocked;
    }

    public void setFlowerNum(int id, int num) {
        // Out-of-range ids and negative counts are ignored, and nothing is saved.
        if (id >= Flower.TypeNum || id < 0)
            return;
        if (num < 0)
            return;
        flowers.get(id).count = num;
    }

    public void addFlowerNum(int id, int num) {
        // Any num is added, negative values included, and the result is saved.
        if (id >= Flower.TypeNum || id < 0)
            return;
        flowers.get(id).count += num;
        saveData();
    }

    public void unlockFlower(int id) {
        // Sets the flag and saves; unlockLevel and unlockCost are not consulted here.
        if (id >= Flower.TypeNum || id < 0)
            return;
        flowers.get(id).isUnlock = true;
        saveData();
    }

    public int getFlowerType() {
        return flowerType;
    }

    public int getFlowerState() {
        return flowerState;
    }

    public void create() {
        if (flowerState == Flower.STATE_NULL) {
            // Each unlocked type has an equal chance. Both calls yield the same list order because
            // nothing changes between them.
            int i = random.nextInt(getUnlockSortFlowers().size());
            flowerType = getUnlockSortFlowers().get(i).type;
            // Entering SEEDLING stamps the time and arms the one-hour bloom alarm.
            changeState(Flower.STATE_SEEDLING, true, true);
            sendBroadcast(ACTION_FLOWER_GROW_UP);
            saveData();
        }
    }

    public synchronized void growUp() {
        // GROW_INTERVAL[state + 1] is the wait before the next state: 3000 ms from no plant, one
        // hour from a seedling. Example: a seedling stamped at 10,000 ms and checked at 3,610,000
        // ms becomes a flower. Checked earlier, the alarm is re-armed for 3,610,000. A full flower
        // is left alone until picked.
        if (flowerState < Flower.STATE_FLOWER) {
            if (time + GROW_INTERVAL[flowerState + 1] <= SystemClock.elapsedRealtime()) {
                if (flowerState == Flower.STATE_NULL) {
                    create();
                } else {
                    changeState(flowerState + 1, true, true);
                    sendBroadcast(ACTION_FLOWER_GROW_UP);
                    saveData();
                }
            } else {
                setFlowerAlarm(time + GROW_INTERVAL[flowerState + 1]);
            }
        }
    }

    /**
     * Only a full flower can be picked. Picking returns to no flower, which restarts the 3000 ms
     * wait for the next seed, then counts the type, grants FLOWER_EXP and records the pick for the
     * LoveFlower, LittleBee, GoodWeather and NightOwl achievements.
     */
    public void pick() {
        if (flowerState == Flower.STATE_FLOWER) {
            changeState(Flower.STATE_NULL, true, true);
            // flowerType works as the list index because flowers are stored in type order.
            flowers.get(flowerType).count++;
            addExp(GrowthSystem.FLOWER_EXP);
            saveData();
            AchievementManager am = AchievementManager.getInstance();
            am.tickAchievement1();
            am.checkAchievement1();
            am.tickAchievement7or8();
            am.checkAchievement7();
            am.checkAchievement8();
            am.tickAchievement9();
            am.checkAchievement9();
        }
    }

    /**
     * 获取种子距离成长所需的剩余时间
     * 
     * @return 剩余时间 ms
     */
    public long getSeedRemainingTime() {
        long r = 0;
        if (flowerState == Flower.STATE_SEEDLING) {
            // Only a seedling has a countdown. Example: 20 minutes after the seedling appeared,
            // 3,600,000 - 1,200,000 = 2,400,000 ms remain. Once overdue, this returns 0 and calls
            // growUp, which turns the plant into a flower.
            r = GROW_INTERVAL[flowerState + 1] - (SystemClock.elapsedRealtime() - time);
            if (r < 0) {
                r = 0;
                growUp();
            }
        }
        return r;
    }

    public void changeState(int state, boolean updateWidget, boolean updateAlarm) {
        flowerState = state;
        // Every state change restarts the timer from now, so the next wait is measured from this
        // call.
        time = SystemClock.elapsedRealtime();
        Log.i(TAG, "state:" + flowerState + ", time:" + time);
        if (updateWidget) {
            Widget.updateAllWidgetData();
        }
        if (updateAlarm) {
            setFlowerAlarm();
        }
    }

    public void setFlowerAlarm() {
        // Cancelling first keeps at most one grow alarm pending. A full flower gets no alarm, and
        // an overdue wait grows at once instead of arming one.
        cancelFlowerAlarm();
        if (flowerState != Flower.STATE_FLOWER) {
            // 时间未到则设置alarm，否则立即生长
            if (time + GROW_INTERVAL[flowerState + 1] > SystemClock.elapsedRealtime()) {
                setFlowerAlarm(time + GROW_INTERVAL[flowerState + 1]);
            } else {
                growUp();
            }
        }
    }

    /**
     * 在指定的开机时间触发生长广播
     * 
     * @param time 触发时间（elapsedRealtime）
     */
    private void setFlowerAlarm(long time) {
        Log.v(TAG, "setFlowerAlarm Time:" + time + ", Realtime=" + SystemClock.elapsedRealtime());
        PendingIntent pi = getPendingIntent();
        AlarmManager am = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        // setExact is higher than API 18
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pi); // set the alarm
    }

    /**
     * Cancel the flower grow-up alarm.
     * 
     */
    private void cancelFlowerAlarm() {
        Log.v(TAG, "cancelFlowerAlarm");
        AlarmManager am = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = getPendingIntent();
        am.cancel(pi); // cancel the alarm
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(App.getContext(), GrowUpReceiver.class);
        intent.setAction(GrowUpReceiver.ACTION_GROW_UP);
        // The same component, action and request code are used on every call, so the PendingIntent
        // passed to cancel matches the one that was set.
        return PendingIntent.getBroadcast(App.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendBroadcast(String action) {
        // Action-only broadcast with no extras or target component; it reaches any receiver
        // registered for that action.
        Intent intent = new Intent();
        intent.setAction(action);
        App.getContext().sendBroadcast(intent);
    }
}
