/*
 * Plain holder for one half-day's detail values: icon number, descriptions, probabilities, wind,
 * amounts and hours. Each field is written through a setter or directly, because they are public.
 * Ints and doubles default to 0 and Strings to null when never set. Because columns follow the
 * public field names, renaming a field here changes the column it maps to.
 */
package com.dravinex.zqWeatherEn.model;

/**
 * 白天或夜间的天气详情。
 * WeatherDb 按公有字段名建列：下面的int、double字段名与WeatherDb中的列表一致，其余公有字段都是String。
 */
public class WeatherDetailInfor {

	public int weatherIcon;
	public String shortWeatherDescription;
	public String weatherDescription;
	public String longWeatherDescription;
	/**
	 * Field names such as `perfcipitationProbability` and `cloudOver` are used exactly as spelled,
	 * and their setters follow the same spelling.
	 */
	public int perfcipitationProbability;
	public int thunderstormProbability;
	public int rainProbability;
	public int snowProbability;
	public int iceProbability;
	/**
	 * Only a few fields have getters, including the icon, the two shorter descriptions, gust speed
	 * and localized wind; the rest are set-only through these methods.
	 */
	public double windGustSpeed;
	public int windDegree;
	public String windLocalized;
	/**
	 * Two wind text fields are kept side by side; only `windLocalized` has a getter.
	 */
	public String windEnLocalized;
	public double rainValue;
	public double snowValue;
	public double iceValue;
	public double hoursOfPrecipitation;
	public double hoursOfRain;
	/**
	 * Last public field; any field added below also becomes a column, so its type has to match how
	 * the columns are read.
	 */
	public int cloudOver;

	public int getWeatherIcon() {
		return weatherIcon;
	}

	public void setWeatherIcon(int weatherIcon) {
		this.weatherIcon = weatherIcon;
	}

	public String getShortWeatherDescription() {
		return shortWeatherDescription;
	}

	public void setShortWeatherDescription(String shortWeatherDescription) {
		this.shortWeatherDescription = shortWeatherDescription;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public void setLongWeatherDescription(String longWeatherDescription) {
		this.longWeatherDescription = longWeatherDescription;
	}

	public void setPerfcipitationProbability(int perfcipitationProbability) {
		this.perfcipitationProbability = perfcipitationProbability;
	}

	public void setThunderstormProbability(int thunderstormProbability) {
		this.thunderstormProbability = thunderstormProbability;
	}

	public void setRainProbability(int rainProbability) {
		this.rainProbability = rainProbability;
	}

	public void setSnowProbability(int snowProbability) {
		this.snowProbability = snowProbability;
	}

	public void setIceProbability(int iceProbability) {
		this.iceProbability = iceProbability;
	}

	public double getWindGustSpeed() {
		return windGustSpeed;
	}

	public void setWindGustSpeed(double windGustSpeed) {
		this.windGustSpeed = windGustSpeed;
	}

	public void setWindDegree(int windDegree) {
		this.windDegree = windDegree;
	}

	public String getWindLocalized() {
		return windLocalized;
	}

	public void setWindLocalized(String windLocalized) {
		this.windLocalized = windLocalized;
	}

	public void setWindEnLocalized(String windEnLocalized) {
		this.windEnLocalized = windEnLocalized;
	}

	public void setRainValue(double rainValue) {
		this.rainValue = rainValue;
	}

	public void setSnowValue(double snowValue) {
		this.snowValue = snowValue;
	}

	public void setIceValue(double iceValue) {
		this.iceValue = iceValue;
	}

	public void setHoursOfPrecipitation(double hoursOfPrecipitation) {
		this.hoursOfPrecipitation = hoursOfPrecipitation;
	}

	public void setHoursOfRain(double hoursOfRain) {
		this.hoursOfRain = hoursOfRain;
	}

	public void setCloudOver(int cloudOver) {
		this.cloudOver = cloudOver;
	}
}
