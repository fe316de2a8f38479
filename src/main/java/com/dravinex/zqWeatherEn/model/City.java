/*
 * Immutable holder for one city search result: the fields are set only in the constructors and
 * there are no setters.
 */
package com.dravinex.zqWeatherEn.model;

/**
 * 城市搜索结果：key为AccuWeather的城市key，"1"表示自动定位
 */
public class City {

	private String key;
	private String name;
	private String prov;
	private String country;

	public City(String key, String name) {
		// The short form leaves province and country null.
		this(key, name, null, null);
	}

	public City(String key, String name, String prov, String country) {
		this.key = key;
		this.name = name;
		this.prov = prov;
		this.country = country;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getProv() {
		return prov;
	}

	public String getCountry() {
		return country;
	}
}
