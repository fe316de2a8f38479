/*
 * Receives the alarm broadcast scheduled by GrowthSystem and asks the shared GrowthSystem to
 * advance the flower.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravinex.zqUtil.log.Log;

/**
 * ****************************************
 * <p>
 * 类功能介绍:
 * <p>
 * 当收到"com.dravinex.zqWeather.growUp"（种子生长）广播时，触发成长系统的成长函数
 * <p>
 * ******************************************
 */

public class GrowUpReceiver extends BroadcastReceiver {
    private static final String TAG = "GrowUpReceiver";
    public static final String ACTION_GROW_UP = "com.dravinex.zqWeather.growUp";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, intent.getAction());
        // Other actions are only logged; growUp checks for itself whether the wait has elapsed.
        if (ACTION_GROW_UP.equals(intent.getAction())) {
            GrowthSystem.getInstance().growUp();
        }
    }
}
