/*
 * Turns a BDLocation fix into a city and province known to the bundled city database. The listener
 * strips administrative suffixes from the reported names and tries the district, then the city,
 * against city.db. It falls back to a latitude/longitude lookup and stores the result in
 * App.lastLocation. Threads waiting on the listener's waiter object are woken after each callback,
 * whether or not a city was found.
 */
package com.dravinex.zqWeatherEn;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dravinex.zqUtil.db.Db;
import com.dravinex.zqUtil.log.Log;

public class Locate {

	public static final String BAIDU_PROVIDER = "baidu";

	private static final String TAG = "locate";

	private Locate() {
	}

	/**
	 * 在城市数据库中查找城市，返回{城市名, 省份名}，找不到返回null
	 */
	static public String[] findCity(String cityEn, String provEn) {
		// Returns null without opening the database when cityEn is null.
		String[] res = null;
		if (cityEn != null) {
			SQLiteDatabase db = null;
			try {
				// The preset database file is extracted before opening, so the helper has a file
				// to read.
				Db.extractDatabase(App.getApp().getApplicationContext(),
						"city.db");
				Db.PresetDbHelper dbHelper = new Db.PresetDbHelper(
						App.getApp().getApplicationContext(), "city.db");
				db = dbHelper.getReadableDatabase();
				Cursor c = db.query("CITY", new String[] {
						"cityname", "province" }, "cityname=?",
						new String[] { cityEn }, null, null, null);

				if (c != null) {
					String matchCityEn = null;
					String matchProvEn = null;
					while (c.moveToNext()) {
						matchCityEn = c.getString(c
								.getColumnIndex("cityname"));
						matchProvEn = c.getString(c
								.getColumnIndex("province"));
						// With no province, the first row matching the name wins. Otherwise the
						// first row whose province is contained in provEn wins; for example, a row
						// province "Hebei" matches provEn "Hebei Province".
						if (provEn == null) {
							// there is no prov, so just use the first
							// matched result
							res = new String[] { matchCityEn, matchProvEn };
							break;
						}
						// check if provEn contains matchProvEn
						else if (provEn.contains(matchProvEn)) {
							res = new String[] { matchCityEn, matchProvEn };
							break;
						}
					}
					c.close();
				}
			} finally {
				if (db != null)
					db.close();
			}

			if (res == null)
				Log.d(TAG, cityEn + " is not exist in db");

		}
		return res;
	}

	/**
	 * Location subclass carrying the matched city and province; its fields are only set by
	 * MyLocationListener.
	 */
	public static class LocationEx extends Location {

		private String city;
		private String prov;

		public String getCity() {
			return city;
		}

		public String getProv() {
			return prov;
		}

		public LocationEx(String provider) {
			super(provider);
		}

	}

	public static class MyLocationListener implements BDLocationListener {

		private Object waiter;
		public static final int[] CODE_SUCCESS = { 61, 65, 161 };

		public MyLocationListener(Object waiter) {
			this.waiter = waiter;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Resources res = App.getApp().getResources();
				String city = location.getCity();
				if (city != null) {
					// The resource suffix is matched only at the end of the name ("$") and
					// removed, so the name can match the database's cityname column.
					city = city.replaceAll(res.getString(R.string.s_city) + "$",
							"");
				}

				String district = location.getDistrict();
				if (district != null) {
					district = district.replaceAll(
							res.getString(R.string.s_county) + "$", "").replaceAll(
							res.getString(R.string.s_region) + "$", "");
				}
				
				String prov = location.getProvince();
				if (prov != null) {
					prov = prov.replaceAll(
							res.getString(R.string.s_prov) + "$", "");
				}
				
				LocationEx lastLocation = new LocationEx(BAIDU_PROVIDER);
				// District is tried before city, so a district listed in the database takes
				// precedence.
				String[] cityAndProv = findCity(district, prov);
				
				if (cityAndProv == null) {
					cityAndProv = findCity(city, prov);
				}

				if (cityAndProv != null) {
					lastLocation.city = cityAndProv[0];
					lastLocation.prov = cityAndProv[1];
					App.getApp().lastLocation = lastLocation;
				}
				else {
					// The coordinate lookup is the last resort. If it also fails, lastLocation
					// keeps its previous value, whereas a null fix clears it.
					String[] cityNameAndProv = Db.getCityByLatLon(App.getContext(), location.getLatitude(), location.getLongitude());
					if (cityNameAndProv != null) {
						lastLocation.city = cityNameAndProv[0];
						lastLocation.prov = cityNameAndProv[1];
						App.getApp().lastLocation = lastLocation;
					}
				}
			} else {
				App.getApp().lastLocation = null;
			}

			// Waiters are notified on every callback, so a thread blocked in waiter.wait() must
			// check App.lastLocation itself to tell success from failure.
			if (waiter != null) {
				synchronized (waiter) {
					waiter.notifyAll();
				}
			}
		}
	}
}
