/*
 * Builds a snapshot of the current mood from Config, stamped with today's date as a yyyyMMdd
 * number and with the current weather's mood text.
 */
package com.dravinex.zqWeatherEn;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 心情日历
 */
public class Mood {
	
	public int feeling;
	public String moodText;
	public long time;
	public String weather;
	
	/**
	 * Splits the yyyyMMdd number by integer division: dividing by 10000 drops the last four
	 * digits, / 100 % 100 keeps the middle two, and % 100 keeps the last two.
	 */
	public int[] getDate() {
		int[] date = new int[3];
		date[0] = (int)(time / 10000);
		date[1] = (int)(time / 100 % 100);
		date[2] = (int)(time % 100);
		return date;
	}

	public static Mood getCurMood() {
		return getCurMood(null);
	}
	
	public static Mood getCurMood(String text) {
		Mood mood = new Mood();
		Config config = Config.getConfig();
		mood.feeling = config.getMood();
		if (text == null || text.length() <= 0)
			mood.moodText = null;
		else
			mood.moodText = text;
		mood.time = getMoodTime();
		// No current city: the mood is kept without weather.
		WeatherData data = config.getWeatherData();
		mood.weather = data == null ? null : data.getMoodWeather();

		return mood;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static long getMoodTime() {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMdd");
		return Long.valueOf(myFmt.format(new Date()));
	}

}
