/*
 * Tracks 24 achievements in a shared singleton that pairs the Fix progress store with a
 * SharedPreferences file of completion flags. Each tickAchievementN method records raw progress
 * into fix and commits it. Each checkAchievementN method returns at once if its "id"+N flag is
 * already true. Otherwise it calls fix.initMap(), reads the stored value back, and when the
 * threshold holds it sets the flag and calls callObserver, which awards experience and notifies
 * observers. getAchieveStates turns the same stored values into progress/target pairs for the
 * achievements still open.
 */
package com.dravinex.zqWeatherEn.achievement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AchievementManager {
    /**
     * Created lazily on the first getInstance call and then reused, so every caller shares one
     * queue, one pref handle and one Fix reference.
     */
    private static AchievementManager instance;
    /**
     * Name of the private preferences file that holds only the "id"+N completion booleans.
     */
    private static final String PREF_ACHIEVEMENT = "nature";
    /**
     * Matches the 24 constants in ID (0 to 23) and the 24 entries of AchievementExp, and bounds
     * the loop in getAchieveStates.
     */
    public static final int ACHIEVE_SIZE = 24;

    /**
     * Rolling window of tap timestamps, fed only by tickAchievement3.
     */
    private CharacterQueue characterQueue;
    private SharedPreferences pref;
    private Fix fix;

    /**
     * Static, so registrations are shared across the process and do not depend on the singleton.
     */
    private static Set<IAchievementObserver> mObservers = new HashSet<IAchievementObserver>();

    // 控制类型位标志: 移动、点击、返回
    public static final int CONTROL_MOVE = 1;
    public static final int CONTROL_CLICK = 2;
    public static final int CONTROL_BACK = 4;
    /**
     * The OR of the three flags above (1|2|4 = 7); checkAchievement17 needs the stored mask to
     * equal this exactly.
     */
    public static final int CONTROL_ALL = 7;

    /**
     * Needs App.getContext() to be ready, because the preferences file is opened here on first use
     * of getInstance.
     */
    private AchievementManager() {
        characterQueue = new CharacterQueue();
        pref = App.getContext().getSharedPreferences(PREF_ACHIEVEMENT, Context.MODE_PRIVATE);
        fix = Fix.getInstance();
    }

    public final static AchievementManager getInstance() {
        if (null == instance) {
            instance = new AchievementManager();
        }
        return instance;
    }

    /**
     * Achievement ids. Each one is both the index into AchievementExp and the suffix of its "id"+N
     * preference key.
     */
    public static class ID {
        public static final int LoveFlower = 0;
        public static final int CareFriends = 1;
        public static final int SunFinger = 2;
        public static final int Ornate = 3;
        public static final int BusyBee = 4;
        public static final int MoreFlower = 5;
        public static final int LittleBee = 6;
        public static final int GoodWeather = 7;
        public static final int NightOwl = 8;
        public static final int Teppanyaki = 9;
        public static final int FrozenSucker = 10;
        public static final int Corners = 11;
        public static final int WhatSeason = 12;
        public static final int BoilingFrog = 13;
        public static final int WeatherProficient = 14;
        public static final int QuestionCome = 15;
        public static final int BrainStorming = 16;
        public static final int TakeCare = 17;
        public static final int Discover = 18;
        public static final int Desperately = 19;
        public static final int Cute = 20;
        public static final int Rich = 21;
        public static final int Clever = 22;
        public static final int FlowerQueen = 23;
    }

    /**
     * Experience granted per achievement, indexed by ID. The entries at LoveFlower and FlowerQueen
     * are 0, so completing those adds no experience.
     */
    public static final int[] AchievementExp = {
        0,//LoveFlower
        10,//CareFriends
        30,//SunFinger
        5,//Ornate
        30,//BusyBee
        20,//MoreFlower
        50,//LittleBee
        100,//GoodWeather
        15,//NightOwl
        50,//Teppanyaki
        50,//FrozenSucker
        100,//Corners
        50,//WhatSeason
        50,//BoilingFrog
        100,//WeatherProficient
        10,//QuestionCome
        20,//BrainStorming
        10,//TakeCare
        10,//Discover
        50,//Desperately
        100,//Cute
        300,//Rich
        50,//Clever
        0//FlowerQueen
    };


    /**
     * Backed by a HashSet, so registering the same observer twice keeps a single entry and it is
     * notified once.
     */
    public static void addAchievementObserver(IAchievementObserver o) {
        mObservers.add(o);
    }

    public static void removeAchievementObserver(IAchievementObserver o) {
        mObservers.remove(o);
    }

    /**
     * id must be a valid index into AchievementExp. Any other value throws
     * ArrayIndexOutOfBoundsException before anything is updated.
     */
    private static void callObserver(final int id) {
        // Experience is added and saved, and the tips flag is set, on the calling thread before
        // any observer runs.
        GrowthSystem.getInstance().addExp(AchievementExp[id]);
        GrowthSystem.getInstance().saveData();
        Config.getConfig().setFlowerUpdateTips(1);
        // Observers are always invoked on the main looper, whatever thread the check ran on, so
        // they run after this method has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (final IAchievementObserver ia : mObservers) {
                    ia.onAchievementFinish(id);
                }
            }
        });
    }

    public interface IAchievementObserver {
        /**
         * 成就完成
         */
        public void onAchievementFinish(int id);
    }

    /**
     * Fixed 100-slot buffer of timestamps in which 0 marks an empty slot.
     */
    class CharacterQueue
    {
        private long[] slots;
        public CharacterQueue() {
            slots = new long[100];
            for (int i = 0; i < 100; i++){
                slots[i] = 0;
            }
        }
        //if the queue is not full ,we push this message into the queue
        //or we shift it and push it to the queue's end!
        public void push(long time) {
            // Fills the first slot that is still 0. Once no slot is 0, the oldest value is dropped
            // by shifting everything left one place.
            boolean isFull = true;
            for (int i = 0; i < 100; i++){
                if (slots[i] == 0){
                    isFull = false;
                    slots[i] = time;
                    break;
                }
            }
            if (isFull) {
                // Shifting left keeps the slots in time order, so slot 0 is the oldest of the last
                // 100 pushes and slot 99 is the newest.
                for (int i = 0; i < 100 - 1; i++) {
                    slots[i] = slots[i + 1];
                }
                slots[100 - 1] = time;
            }
        }
        /**
         * Only meaningful once all 100 slots are filled. Before that, slots[99] is still 0 and the
         * result is zero or negative, which the time > 0 test in checkAchievement3 rejects.
         */
        public long span() {
            return slots[99] - slots[0];
        }
        //for debug
        public void Queuelog(){
            String msg = "Queuelog: [";
            for (int i = 0; i < 100; i++) {
                msg += slots[i] + ",";
            }
            msg += "]";
            System.out.println(msg);
        }
    }

    /**
     * Counts pick events. checkAchievement1 completes once the count is above 0.
     */
    public void tickAchievement1() {
        int num = fix.getPickFlowerNum();
        fix.setPickFlowerNum(num + 1);
        fix.commit();
    }

    public void tickAchievement2() {
        int num = fix.getShareWeatherNum();
        fix.setShareWeatherNum(num + 1);
        fix.commit();
    }

    public void tickAchievement3() {
        // Each call adds one tap. The stored value is the time between the oldest and newest of
        // the last 100 taps.
        characterQueue.push(System.currentTimeMillis());
        long time = characterQueue.span();
        // Whole seconds, truncated. For example, a span of 30999 ms stores 30, which still
        // satisfies the limit of 30 or less in checkAchievement3.
        fix.setClickFlowerNum((int) (time/1000));
        fix.commit();
    }

    //主界面停留时间
    public void tickAchievement4(int time) {
        // Overwrites rather than accumulates, so the caller passes the total. checkAchievement4
        // needs 60 or more.
        fix.setStayMainTime(time);
        fix.commit();
    }

    //添加城市数量
    public void tickAchievement5(int num) {
        // Stores the given count as is. checkAchievement5 completes at 9 or more.
        fix.setAddCityNum(num);
        fix.commit();
    }

    //解锁花朵计数
    public void tickAchievement6or21() {
        // One counter serves two achievements: MoreFlower completes at 1 or more and Cute at 5 or
        // more.
        int num = fix.getUnlockFlowerNum();
        fix.setUnlockFlowerNum(num + 1);
        fix.commit();
    }

    //连续采花天数, 中断则从1重新计算
    public void tickAchievement7or8() {
        Calendar thisYMD = Calendar.getInstance();
        // The stored date is moved only when the streak resets, so day counts from the streak's
        // first day rather than from the last call.
        int day = daysBetween(fix.getContPickFlowerDate(), thisYMD);
        int streakDays = fix.getContPickFlowerDays();
        //考虑隔天点击
        if (day != streakDays) {
            // For example, with the date at 10:00 on day 1 and a streak of 1, a call at 15:00 on
            // day 2 gives 2 and extends the streak to 2. A call at 15:00 on day 4 gives 4, which
            // is neither equal nor one more, so the streak restarts at 1 from now.
            if (day == streakDays + 1) {
                fix.setContPickFlowerDays(day);
            } else {
                fix.setContPickFlowerDays(1);
                fix.setContPickFlowerDate(thisYMD);
            }
            fix.commit();
        }
    }

    //获取当前小时点
    public void tickAchievement9() {
        Calendar thisYMD = Calendar.getInstance();
        // Stores the 0–23 hour of the latest pick. checkAchievement9 completes when that hour is 1
        // through 5.
        int hour = thisYMD.get(Calendar.HOUR_OF_DAY);
        fix.setPickFlowerTime(hour);
        fix.commit();
    }

    public void tickAchievement10(int temp) {
        Calendar myCalendar = Calendar.getInstance();
        // A reading below 35 resets the streak to 0 and moves the date to now. A reading of 35 or
        // more is counted with the same streak rule as tickAchievement7or8.
        if(temp >= 35) {
            int day = daysBetween(fix.getContTemp35Date(), myCalendar);
            int streakDays = fix.getContTemp35Days();
            if (day == streakDays) {
                // A second hot reading on a day already counted returns here without committing
                // anything.
                return;
            }
            if (day == streakDays + 1) {
                fix.setContTemp35Days(day);
            } else {
                fix.setContTemp35Days(1);
                fix.setContTemp35Date(myCalendar);
            }
        } else {
            fix.setContTemp35Days(0);
            fix.setContTemp35Date(myCalendar);
        }
        fix.commit();
    }

    public void tickAchievement11(int temp) {
        Calendar myCalendar = Calendar.getInstance();
        // Mirrors tickAchievement10, with readings of 0 or below building the streak and anything
        // warmer resetting it to 0.
        if(temp <= 0) {
            int day = daysBetween(fix.getContTemp0Date(), myCalendar);
            int streakDays = fix.getContTemp0Days();
            if (day == streakDays) {
                return;
            }
            if (day == streakDays + 1) {
                fix.setContTemp0Days(day);
            } else {
                fix.setContTemp0Days(1);
                fix.setContTemp0Date(myCalendar);
            }
        } else {
            fix.setContTemp0Days(0);
            fix.setContTemp0Date(myCalendar);
        }
        fix.commit();
    }

    public void tickAchievement12(String cityName) {
        // Passes one city name to fix. checkAchievement12 later needs at least 4 entries in the
        // returned collection.
        fix.setLocateCitys(cityName);
        fix.commit();
    }

    public void tickAchievement13(int temp) {
        // checkAchievement13 compares the two stored values and needs the first to be at least 10
        // above the second.
        fix.pushTwoDayTemp(temp);
        fix.commit();
    }

    public void tickAchievement14(int temp) {
        Calendar myCalendar = Calendar.getInstance();
        // Days are measured from the last push, because every push below moves the start to now.
        int day = daysBetween(fix.getThreeDayStart(), myCalendar);
        if (day == 1) {
            Integer[] temps = fix.getThreeDayTemp();
            // A result of 1 with all three slots already filled (no -255 left) leaves the sequence
            // untouched and commits nothing.
            if(temps[2] != -255) {
                return;
            }
        }
        // Only a result of exactly 2 keeps earlier temperatures. Any other result clears the
        // sequence before this reading is pushed.
        if (day != 2) {
            fix.clearThreeDayTemp();
        }
        fix.pushThreeDayTemp(temp);
        fix.setThreeDayStart(myCalendar);
        fix.commit();
    }

    //记录解锁过的所有天气类型
    public void tickAchievement15(int weatherType) {
        // Records one weather type. checkAchievement15 completes once 13 or more have been
        // recorded.
        fix.setWeatherType(weatherType);
        fix.commit();
    }

    public void tickAchievement16() {
        int num = fix.getFeedbackNum();
        fix.setFeedbackNum(num + 1);
        fix.commit();
    }

    //累加控制类型位标志
    public void tickAchievement17(int controlType){
        int flag = fix.getControlType();
        // Bitwise OR accumulates the flags. For example, MOVE then BACK stores 5, and a later
        // CLICK makes it 7, which is CONTROL_ALL.
        fix.setControlType(flag|controlType);
        fix.commit();
    }

    public void tickAchievement18(){
        int num = fix.getShareTipsNum();
        fix.setShareTipsNum(num + 1);
        fix.commit();
    }

    //进入工作模式总次数
    public void tickAchievement19() {
        int num = fix.getEnterWorkModeNum();
        fix.setEnterWorkModeNum(num + 1);
        fix.commit();
    }

    //工作模式停留的时间
    public void tickAchievement20(int time) {
        // Overwrites the stored time. checkAchievement20 needs a value strictly above 120.
        fix.setWorkModeTime(time);
        fix.commit();
    }

    public void tickAchievement22(int tokens) {
        // Overwrites the stored value. checkAchievement22 needs 500 or more, and otherwise sets it
        // back to 0.
        fix.setOneTradeTokensNum(tokens);
        fix.commit();
    }

    public void tickAchievement23() {
        Calendar thisYMD = Calendar.getInstance();
        // Same streak rule as tickAchievement7or8, applied to its own date and counter.
        // checkAchievement23 completes only when the streak is exactly 7.
        int day = daysBetween(fix.getContPerfectTradeDate(), thisYMD);
        int streakDays = fix.getContPerfectTradeDays();
        //考虑隔天点击
        if (day != streakDays) {
            if (day == streakDays + 1) {
                fix.setContPerfectTradeDays(day);
            } else {
                fix.setContPerfectTradeDays(1);
                fix.setContPerfectTradeDate(thisYMD);
            }
            fix.commit();
        }
    }

    //等级成就
    public void tickAchievement24(int level) {
        // checkAchievement24 completes only when the stored level equals GrowthSystem.MAX_LEVEL.
        fix.setUserLevel(level);
        fix.commit();
    }

    public boolean isFinishAchievement(int id) {
        // For example, id 7 reads the key "id7". An id that was never opened reads as false.
        return pref.getBoolean("id" + id, false);
    }

    public void openAchievement(int id){
        // commit writes synchronously, so the flag is on disk before callObserver grants
        // experience.
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean("id" + id, true);
        prefEditor.commit();
    }

    // Check Module
    public void checkAchievement1() {
        // This early return is what makes each award happen once: after openAchievement the flag
        // is true and callObserver is never reached again.
        if ((pref.getBoolean("id" + ID.LoveFlower, false))) {
            return;
        }
        // Every check calls fix.initMap() before reading any value from fix.
        fix.initMap();
        int num = fix.getPickFlowerNum();
        if (num > 0) {
            openAchievement(ID.LoveFlower);
            callObserver(ID.LoveFlower);
        }
    }

    public void checkAchievement2() {
        if ((pref.getBoolean("id" + ID.CareFriends, false))) {
            return;
        }
        fix.initMap();
        int num = fix.getShareWeatherNum();
        if (num > 0) {
            openAchievement(ID.CareFriends);
            callObserver(ID.CareFriends);
        }
    }

    public void checkAchievement3() {
        if ((pref.getBoolean("id" + ID.SunFinger, false))) {
            return;
        }
        fix.initMap();
        int time = fix.getClickFlowerNum();
        // A span of 0 is rejected as well as negatives, so the 100 most recent taps must span
        // between 1 and 30 seconds once truncated.
        if (time > 0 && time <= 30) {
            openAchievement(ID.SunFinger);
            callObserver(ID.SunFinger);
        }
    }

    public void checkAchievement4() {
        if ((pref.getBoolean("id" + ID.Ornate, false))) {
            return;
        }
        fix.initMap();
        if (fix.getStayMainTime().intValue() >= 60) {
            openAchievement(ID.Ornate);
            callObserver(ID.Ornate);
        }
    }

    public void checkAchievement5() {
        if ((pref.getBoolean("id" + ID.BusyBee, false))) {
            return;
        }
        fix.initMap();
        if (fix.getAddCityNum().intValue() >= 9) {
            openAchievement(ID.BusyBee);
            callObserver(ID.BusyBee);
        }
    }

    public void checkAchievement6() {
        if ((pref.getBoolean("id" + ID.MoreFlower, false))) {
            return;
        }
        fix.initMap();
        if (fix.getUnlockFlowerNum().intValue() >= 1) {
            openAchievement(ID.MoreFlower);
            callObserver(ID.MoreFlower);
        }
    }

    public void checkAchievement7() {
        if ((pref.getBoolean("id" + ID.LittleBee, false))) {
            return;
        }
        fix.initMap();
        // Exact match, so this completes on the check made while the streak is at 5. A check first
        // made at 6 or later does not complete it.
        if (fix.getContPickFlowerDays().intValue() == 5) {
            openAchievement(ID.LittleBee);
            callObserver(ID.LittleBee);
        }
    }

    public void checkAchievement8() {
        if ((pref.getBoolean("id" + ID.GoodWeather, false))) {
            return;
        }
        fix.initMap();
        if (fix.getContPickFlowerDays().intValue() >= 20) {
            openAchievement(ID.GoodWeather);
            callObserver(ID.GoodWeather);
        }
    }

    public void checkAchievement9() {
        if ((pref.getBoolean("id" + ID.NightOwl, false))) {
            return;
        }
        fix.initMap();
        int time = fix.getPickFlowerTime();
        // Hours 1, 2, 3, 4 and 5 qualify. Hour 0 (midnight to 1 am) and hour 6 do not.
        if (time >= 1 && time < 6) {
            openAchievement(ID.NightOwl);
            callObserver(ID.NightOwl);
        }
    }

    public void checkAchievement10() {
        if ((pref.getBoolean("id" + ID.Teppanyaki, false))) {
            return;
        }
        fix.initMap();
        // Three consecutive counted days at 35 or above complete this.
        if (fix.getContTemp35Days().intValue() >= 3) {
            openAchievement(ID.Teppanyaki);
            callObserver(ID.Teppanyaki);
        }
    }

    public void checkAchievement11() {
        if ((pref.getBoolean("id" + ID.FrozenSucker, false))) {
            return;
        }
        fix.initMap();
        if (fix.getContTemp0Days().intValue() >= 3) {
            openAchievement(ID.FrozenSucker);
            callObserver(ID.FrozenSucker);
        }
    }

    public void checkAchievement12() {
        if ((pref.getBoolean("id" + ID.Corners, false))) {
            return;
        }
        fix.initMap();
        // Counts the entries fix returns for located cities. 4 or more completes this.
        if (fix.getLocateCitys().size() >= 4) {
            openAchievement(ID.Corners);
            callObserver(ID.Corners);
        }
    }

    public void checkAchievement13() {
        if ((pref.getBoolean("id" + ID.WhatSeason, false))) {
            return;
        }
        fix.initMap();
        Integer[] temps = fix.getTwoDayTemp();
        // Skips the comparison while either slot still holds -255. For example, values 25 then 14
        // differ by 11 and qualify.
        if (temps[0] != -255 && temps[1] != -255) {
            if (temps[0] - temps[1] >= 10) {
                openAchievement(ID.WhatSeason);
                callObserver(ID.WhatSeason);
            }
        }
    }

    public void checkAchievement14() {
        if ((pref.getBoolean("id" + ID.BoilingFrog, false))) {
            return;
        }
        fix.initMap();
        Integer[] temps = fix.getThreeDayTemp();
        if (temps[0] != -255 && temps[1] != -255 && temps[2] != -255) {
            // The three values must strictly rise and the last must be at least 10 above the
            // first. For example, 20, 25, 30 passes, while 20, 22, 29 rises but only by 9 and
            // fails.
            if (temps[2] > temps[1] && temps[1] > temps[0]) {
                if (temps[2] >= temps[0] + 10) {
                    openAchievement(ID.BoilingFrog);
                    callObserver(ID.BoilingFrog);
                }
            }
        }
    }

    public void checkAchievement15() {
        if ((pref.getBoolean("id" + ID.WeatherProficient, false))) {
            return;
        }
        fix.initMap();
        // 13 or more distinct recorded types complete this.
        if (fix.getWeatherType().size() >= 13) {
            openAchievement(ID.WeatherProficient);
            callObserver(ID.WeatherProficient);
        }
    }

    public void checkAchievement16() {
        if ((pref.getBoolean("id" + ID.QuestionCome, false))) {
            return;
        }
        fix.initMap();
        int num = fix.getFeedbackNum();
        if (num > 0) {
            openAchievement(ID.QuestionCome);
            callObserver(ID.QuestionCome);
        }
    }

    public void checkAchievement17() {
        if ((pref.getBoolean("id" + ID.BrainStorming, false))) {
            return;
        }
        fix.initMap();
        // Equality with 7 needs all three control flags to have been ORed in at some point.
        if (fix.getControlType().intValue() == AchievementManager.CONTROL_ALL) {
            openAchievement(ID.BrainStorming);
            callObserver(ID.BrainStorming);
        }
    }

    public void checkAchievement18() {
        if ((pref.getBoolean("id" + ID.TakeCare, false))) {
            return;
        }
        fix.initMap();
        int num = fix.getShareTipsNum();
        if (num > 0) {
            openAchievement(ID.TakeCare);
            callObserver(ID.TakeCare);
        }
    }

    public void checkAchievement19() {
        if ((pref.getBoolean("id" + ID.Discover, false))) {
            return;
        }
        fix.initMap();
        int num = fix.getEnterWorkModeNum();
        if (num > 0) {
            openAchievement(ID.Discover);
            callObserver(ID.Discover);
        }
    }

    public void checkAchievement20() {
        if ((pref.getBoolean("id" + ID.Desperately, false))) {
            return;
        }
        fix.initMap();
        // Strictly greater than 120, so exactly 120 does not qualify.
        if (fix.getWorkModeTime().intValue() > 120) {
            openAchievement(ID.Desperately);
            callObserver(ID.Desperately);
        }
    }

    public void checkAchievement21() {
        if ((pref.getBoolean("id" + ID.Cute, false))) {
            return;
        }
        fix.initMap();
        if (fix.getUnlockFlowerNum().intValue() >= 5) {
            openAchievement(ID.Cute);
            callObserver(ID.Cute);
        }
    }

    public void checkAchievement22() {
        if ((pref.getBoolean("id" + ID.Rich, false))) {
            return;
        }
        fix.initMap();
        // Below 500 the stored figure is set back to 0, so only a value of 500 or more that
        // reaches this check completes it.
        if (fix.getOneTradeTokensNum().intValue() >= 500) {
            openAchievement(ID.Rich);
            callObserver(ID.Rich);
        } else {
            //如果不满足成就就重新置零！
            fix.setOneTradeTokensNum(0);
        }
    }

    public void checkAchievement23() {
        if ((pref.getBoolean("id" + ID.Clever, false))) {
            return;
        }
        fix.initMap();
        // Exact match on 7, like LittleBee's exact match on 5.
        if (fix.getContPerfectTradeDays().intValue() == 7) {
            openAchievement(ID.Clever);
            callObserver(ID.Clever);
        }
    }

    public void checkAchievement24() {
        if ((pref.getBoolean("id" + ID.FlowerQueen, false))) {
            return;
        }
        fix.initMap();
        if (fix.getUserLevel().intValue() == GrowthSystem.MAX_LEVEL) {
            openAchievement(ID.FlowerQueen);
            callObserver(ID.FlowerQueen);
        }
    }

    /**
     * Lookup table from local id to a service-side index. Its 28 entries cover ids beyond
     * ACHIEVE_SIZE.
     */
    final static int[] Index ={
        0,
            6,
            5,
            7,
            -1,
            -1,
            -1,
            -1,
            1,
            2,
            3,
            4,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15,
            16,
            17,
            18,
            19,
            20,
            21,
            22,
            23
    } ;

    //返回对应的服务端索引, 超出范围返回 -1
    public final int getAchieveServiceIndex(int id)
    {
        // Ids from 28 up return -1. A negative id is not caught here and throws
        // ArrayIndexOutOfBoundsException.
        if (id < Index.length) {
            return Index[id];
        }
        return -1;
    }


    /**
     * Completed achievements keep the all-zero row {0, 0}. Counted ones whose progress falls
     * outside their range also keep {0, 0}.
     */
    public final int[][] getAchieveStates(){
        /*每项: [0:当前进度] [1:目标值], 已完成的成就保持 0*/
        int[][] achs = new int[ACHIEVE_SIZE][2];
        // Reads the same "id"+i flags that the check methods set.
        for (int i = 0; i < ACHIEVE_SIZE; i++) {
            if (pref.getBoolean("id" + i, false)) {
                continue;
            }
            switch (i){
                case ID.LoveFlower:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.CareFriends:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.SunFinger:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.Ornate:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.BusyBee:
                    int busyBee = fix.getAddCityNum();
                    // Requires more than 0, so with no cities added the row stays {0, 0} rather
                    // than {0, 9}. The other counted cases accept 0.
                    if (busyBee > 0 && busyBee < 9) {
                        achs[i][0] = busyBee;
                        achs[i][1] = 9;
                    }
                    break;
                case ID.MoreFlower:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.LittleBee:
                    int littleBee = fix.getContPickFlowerDays();
                    // A streak of 5 or more, which is possible because that counter keeps rising
                    // for GoodWeather, leaves the LittleBee row at {0, 0}.
                    if (littleBee >= 0 && littleBee < 5) {
                        achs[i][0] = littleBee;
                        achs[i][1] = 5;
                    }
                    break;
                case ID.GoodWeather:
                    int goodWeather = fix.getContPickFlowerDays();
                    if (goodWeather >= 0 && goodWeather < 20) {
                        achs[i][0] = goodWeather;
                        achs[i][1] = 20;
                    }
                    break;
                case ID.NightOwl:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.Teppanyaki:
                    int days = fix.getContTemp35Days();
                    if (days >= 0 && days < 3) {
                        achs[i][0] = days;
                        achs[i][1] = 3;
                    }
                    break;
                case ID.FrozenSucker:
                    days = fix.getContTemp0Days();
                    if (days >= 0 && days < 3) {
                        achs[i][0] = days;
                        achs[i][1] = 3;
                    }
                    break;
                case ID.Corners:
                    int citys = fix.getLocateCitys().size();
                    if (citys >= 0 && citys < 4) {
                        achs[i][0] = citys;
                        achs[i][1] = 4;
                    }
                    break;
                case ID.WhatSeason:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.BoilingFrog:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.WeatherProficient:
                    int weather = fix.getWeatherType().size();
                    if (weather < 13 && weather >= 0) {
                        achs[i][0] = weather;
                        achs[i][1] = 13;
                    }
                    break;
                case ID.QuestionCome:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.BrainStorming:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.TakeCare:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.Discover:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.Desperately:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.Cute:
                    int cute = fix.getUnlockFlowerNum();
                    if (cute < 5 && cute >= 0) {
                        achs[i][0] = cute;
                        achs[i][1] = 5;
                    }
                    break;
                case ID.Rich:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
                case ID.Clever:
                    int clever = fix.getContPerfectTradeDays();
                    if (clever >= 0 && clever < 7) {
                        achs[i][0] = clever;
                        achs[i][1] = 7;
                    }
                    break;
                case ID.FlowerQueen:
                    int queen = fix.getUserLevel().intValue();
                    // Progress is the current level against MAX_LEVEL, so at level 3 the row is
                    // {3, MAX_LEVEL}.
                    if (queen < GrowthSystem.MAX_LEVEL && queen >= 0) {
                        achs[i][0] = queen;
                        achs[i][1] = GrowthSystem.MAX_LEVEL;
                    }
                    break;
                default:
                    achs[i][0] = 0;
                    achs[i][1] = 1;
                    break;
            }
        }
        return achs;
    }

    /**
     * Clears both the fix progress store and every completion flag. Experience already granted
     * through GrowthSystem is not touched here.
     */
    public void clearAchieveStates() {
        if (fix != null) {
            fix.clear();
        }
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            prefEditor.clear();
            prefEditor.commit();
        }
    }

    //计算日期之间相隔的天数
    private int daysBetween(Calendar start, Calendar end) {
        // Works on a clone, so the stored start Calendar is not moved by the loop.
        Calendar clone = (Calendar) start.clone();
        int days = 0;
        // Steps one day at a time until the clone is no longer before end, so any later time on
        // the start day gives 1, and a start at or after end gives 0. For example, 10:00 on day 1
        // against 09:00 on day 2 gives 1, and against 11:00 on day 2 gives 2.
        while (clone.before(end)) {
            clone.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }
}
