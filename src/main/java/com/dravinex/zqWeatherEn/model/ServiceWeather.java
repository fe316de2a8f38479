/*
 * Holds one forecast day: sun and moon times as text, four temperatures, sunshine hours, and the
 * nested lifestyle, day and night detail objects. The constructor creates the three nested
 * objects, so a fresh instance can have its nested setters called at once without null checks.
 */
package com.dravinex.zqWeatherEn.model;

/**
 * 一天的预报。温度为摄氏度，日出日落、月出月落为AccuWeather的Epoch秒（文字）。
 * WeatherDb 按公有字段名建列：maxTemp等四个温度是int，hoursOfSun是double，
 * livingData、dayDetailInfor、nightDetailInfor另外存，其余公有字段都是String。
 */
public class ServiceWeather {

	public String sunRiseTime;
	public String sunSetTime;
	public String moonRiseTime;
	public String moonSetTime;
	/**
	 * Temperatures default to 0 and `hoursOfSun` to 0.0 until set, so an unset value cannot be
	 * told apart from a real zero.
	 */
	public int maxTemp;
	public int minTemp;
	public int maxRelFeelTemp;
	public int minRelFeelTemp;
	public double hoursOfSun;
	/**
	 * These three start non-null, but being public they can be reassigned by other code.
	 */
	public LivingData livingData;
	public WeatherDetailInfor dayDetailInfor;
	public WeatherDetailInfor nightDetailInfor;

	/**
	 * The nested objects are created here rather than on demand, so the getters return them from
	 * the first call.
	 */
	public ServiceWeather() {
		livingData = new LivingData();
		dayDetailInfor = new WeatherDetailInfor();
		nightDetailInfor = new WeatherDetailInfor();
	}

	public void setSunRiseTime(String sunRiseTime) {
		this.sunRiseTime = sunRiseTime;
	}

	public void setSunSetTime(String sunSetTime) {
		this.sunSetTime = sunSetTime;
	}

	public void setMoonRiseTime(String moonRiseTime) {
		this.moonRiseTime = moonRiseTime;
	}

	public void setMoonSetTime(String moonSetTime) {
		this.moonSetTime = moonSetTime;
	}

	public int getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(int maxTemp) {
		this.maxTemp = maxTemp;
	}

	public int getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(int minTemp) {
		this.minTemp = minTemp;
	}

	public int getMaxRelFeelTemp() {
		return maxRelFeelTemp;
	}

	public void setMaxRelFeelTemp(int maxRelFeelTemp) {
		this.maxRelFeelTemp = maxRelFeelTemp;
	}

	public int getMinRelFeelTemp() {
		return minRelFeelTemp;
	}

	public void setMinRelFeelTemp(int minRelFeelTemp) {
		this.minRelFeelTemp = minRelFeelTemp;
	}

	public void setHoursOfSun(double hoursOfSun) {
		this.hoursOfSun = hoursOfSun;
	}

	public LivingData getLivingData() {
		return livingData;
	}

	public WeatherDetailInfor getDayDetailInfor() {
		return dayDetailInfor;
	}

	public WeatherDetailInfor getNightDetailInfor() {
		return nightDetailInfor;
	}
}
