package com.dravinex.zqWeatherEn;

/**
 * 锁
 */
public class BlankLock {
}
