/*
 * Plain holder for one day's lifestyle index texts; every field stays null until its setter runs.
 */
package com.dravinex.zqWeatherEn.model;

/**
 * 生活指数（AccuWeather AirAndPollen 的 Category 文字）。
 * WeatherDb 按公有字段名建列，所以每个公有字段都必须是String，且不能与ServiceWeather的字段同名。
 */
public class LivingData {

	/**
	 * Only `airQuality` has a getter; the others are read through their public fields.
	 */
	public String airQuality;
	public String gress;
	public String mold;
	public String ragweed;
	public String tree;
	public String uvIndex;

	public String getAirQuality() {
		return airQuality;
	}

	public void setAirQuality(String airQuality) {
		this.airQuality = airQuality;
	}

	public void setGress(String gress) {
		this.gress = gress;
	}

	public void setMold(String mold) {
		this.mold = mold;
	}

	public void setRagweed(String ragweed) {
		this.ragweed = ragweed;
	}

	public void setTree(String tree) {
		this.tree = tree;
	}

	/**
	 * The setter name `setUVIndex` differs in case from the field `uvIndex` it writes.
	 */
	public void setUVIndex(String uvIndex) {
		this.uvIndex = uvIndex;
	}
}
