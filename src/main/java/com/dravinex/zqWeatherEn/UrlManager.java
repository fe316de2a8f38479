/*
 * Holds the fixed HTTP endpoints the app calls for weather, living tips, app and skin updates,
 * constellation data, warning pushes and the air-quality city ranking.
 */
package com.dravinex.zqWeatherEn;

public class UrlManager {
	public static final String ADDRESS_UPDATE_WEATHER = "http://sixweather.service.example/SixWeather.aspx";
	public static final String ADDRESS_UPDATE_LIVING = "http://weather.service.example/android/WeatherSuggest.aspx";
	/**
	 * Constants ending in "=" are prefixes, and callers append the id or city value.
	 */
	public static final String ADDRESS_UPDATE_APP = "http://update.service.example/updatesoft.aspx?id=";
	public static final String SKIN_URL_PATH = "http://update.service.example/WeatherSkin/skin.aspx";
	public static final String CONSTELLATION_URL_PATH = "http://weather.service.example/xingzuo/xingzuo.aspx?id=";
	public static final String PUSH_URL = "http://weather.service.example/android/WeatherWarnInfo/WeatherWarnInfo.aspx?city=";
	public static final String PUSH_URL_ACCU = "http://accuweather.service.example/WeatherWarnInfoAccu/WeatherWarnAccu.aspx?city=";
	public static final String ADDRESS_UPDATE_WEATHER_ACCU = "http://accuweather.service.example/AccuWeatherInfo.aspx";
	public static final String AQI_CITY_RANK = "http://aqicityweather.service.example/CityRank.aspx";
}
