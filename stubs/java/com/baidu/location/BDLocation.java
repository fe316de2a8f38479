/*
 * Stand-in for the Baidu location SDK (not served by any registry): a position without address names,
 * so the app finds the city by its own lookup.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Always null here; the SDK gives it when addresses are requested.
	 */
	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getProvince() {
		return null;
	}
}
