/*
 * Caches advertisement descriptions keyed by ad site and refreshes them from a server. At
 * construction the singleton loads the last JSON array saved in the "ad" SharedPreferences file.
 * getAdvertisementInfo fetches a new array off the main thread; on success it saves the array
 * under the same key and rebuilds the map, so the preferences and the map hold the same data.
 * AdModel wraps one entry and keeps per-site timing and download state in that same preferences
 * file, and initImageLoader separately configures the shared ImageLoader.
 */
package com.dravinex.zqWeatherEn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.Time;

import com.dravinex.zqUtil.log.Log;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 广告管理类
 * 
 */
public class AdManager {
	private static final String URL = "http://ads.example/ad.aspx?debug=0";
	private static final String TAG = "AdManager";
	private static AdManager self;
	/**
	 * Keyed by each entry's adsite; when two entries share a site, the later one in the array
	 * wins.
	 */
	private HashMap<String, AdModel> adInfos = new HashMap<String, AdModel>();

	/**
	 * Reads the cached array so ads are available before any network request completes.
	 */
	private AdManager() {
		SharedPreferences sp = App.getContext().getSharedPreferences("ad",
				Context.MODE_PRIVATE);
		String adInfoStr = sp.getString("ad_info", "");
		parse(adInfoStr);
	}

	/**
	 * Created lazily on the first call; every later call returns the same instance.
	 */
	public static AdManager getSelf() {
		if (self == null) {
			self = new AdManager();
		}

		return self;
	}

	/**
	 * The map is cleared only after the text parses as an array, so unparsable text keeps the
	 * previous entries. An error on a later element leaves the map holding only the entries read
	 * before it.
	 */
	private void parse(String adInfoStr) {
		if (adInfoStr != null) {
			try {
				JSONArray array = new JSONArray(adInfoStr);
				adInfos.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					AdModel ad = new AdModel(obj);
					adInfos.put(ad.getAdsite(), ad);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从服务端获取广告信息
	 */
	public void getAdvertisementInfo() {
		// Province and city stay empty unless current weather data exists. They are URL-encoded
		// because they go into the query string.
		String province = "";
		String city = "";

		WeatherData data = Config.getConfig().getWeatherData();
		if (data != null && data.hasData) {
			try {
				province = URLEncoder.encode(data.prov, "utf-8");
				city = URLEncoder.encode(data.relCity, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		PackageManager pm = App.getContext().getPackageManager();
		// Stays -1 if the package lookup fails, which sends an empty ver parameter.
		int version = -1;
		try {
			PackageInfo pi = pm.getPackageInfo(
					App.getContext().getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, "Can not find this application, really strange.", ex);
		}

		StringBuilder builder = new StringBuilder();
		builder.append(URL)
				.append("&sc=")
				.append(App.getContext().getString(R.string.umeng_channel_id))
				.append("&pl=")
				.append(App.getContext().getString(R.string.model_id))
				.append("&prov=").append(province).append("&city=")
				.append(city).append("&ver=")
				.append(version >= 0 ? ("" + version) : "");

		final String url = builder.toString();
		Log.i(TAG, "URL: " + url);

		// doInBackground runs on a worker thread and onPostExecute runs on the main thread, so the
		// map is only replaced on the main thread.
		new AsyncTask<String, Integer, JSONArray>() {
			@Override
			protected JSONArray doInBackground(String... params) {
				JSONArray array = null;
				InputStream in = null;
				try {
					URL url = new URL(params[0]);
					URLConnection con = App.openConnection(url);
					in = con.getInputStream();
					// Reads the whole body in 4096-byte chunks before decoding it as UTF-8,
					// because a chunk boundary could split a multi-byte character.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					int len;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
					}

					String adInfoStr = out.toString("UTF-8");
					Log.i(TAG, "AD: " + adInfoStr);
					if (adInfoStr != null) {
						array = new JSONArray(adInfoStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Null on any network or JSON failure, which leaves both the saved text and the
				// map unchanged.
				return array;
			}

			@Override
			protected void onPostExecute(JSONArray array) {
				if (array != null) {
					SharedPreferences sp = App.getContext()
							.getSharedPreferences("ad", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					// The response is saved before parsing so the next constructor call starts
					// from it.
					edit.putString("ad_info", array.toString());
					edit.commit();

					parse(array.toString());
				}
			}
		}.execute(url);

	}

	public AdModel getAdBySite(String adSite) {
		return adInfos.get(adSite);
	}

	/**
	 * 
	 * 广告实例
	 * 
	 */
	public class AdModel {
		private String id;
		private String adname;
		private String adsite;
		private String imgurl;
		private String starttime;
		private String endtime;
		private String isclick;

		private String clickurl;
		private String show;
		private String showtime;
		private String adinterval;

		public AdModel(String id, String adname, String adsite, String imgurl,
				String starttime, String endtime, String isclick,
				String clickurl, String show, String showtime, String adinterval) {
			super();
			this.id = id;
			this.adname = adname;
			this.adsite = adsite;
			this.imgurl = imgurl;
			this.starttime = starttime;
			this.endtime = endtime;
			this.isclick = isclick;
			this.clickurl = clickurl;
			this.show = show;
			this.showtime = showtime;
			this.adinterval = adinterval;
		}

		/**
		 * optString yields an empty string rather than null for a missing key, so the null checks
		 * in the timing methods only apply to objects built with the other constructor.
		 */
		public AdModel(JSONObject json) {
			this.id = json.optString("id");
			this.adname = json.optString("adname");
			this.adsite = json.optString("adsite");
			this.imgurl = json.optString("imgurl");
			this.starttime = json.optString("starttime");
			this.endtime = json.optString("endtime");
			this.isclick = json.optString("isclick");
			this.clickurl = json.optString("clickurl");
			this.show = json.optString("show");
			this.showtime = json.optString("showtime");
			this.adinterval = json.optString("adinterval");
		}

		/**
		 * Writes the same eleven keys the JSON constructor reads; on a JSONException the empty
		 * initial string is returned.
		 */
		public String toJsonString() {
			String adModelStr = "";
			JSONObject json = new JSONObject();
			try {
				json.put("id", id);
				json.put("adname", adname);
				json.put("adsite", adsite);
				json.put("imgurl", imgurl);
				json.put("starttime", starttime);
				json.put("endtime", endtime);
				json.put("isclick", isclick);

				json.put("clickurl", clickurl);
				json.put("show", show);
				json.put("showtime", showtime);
				json.put("adinterval", adinterval);

				adModelStr = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return adModelStr;
		}

		public String getId() {
			return id;
		}

		public String getAdname() {
			return adname;
		}

		public String getAdsite() {
			return adsite;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getStarttime() {
			return starttime;
		}

		public String getEndtime() {
			return endtime;
		}

		public String getIsclick() {
			return isclick;
		}

		public String getClickurl() {
			return clickurl;
		}

		public String getShow() {
			return show;
		}

		public String getShowtime() {
			return showtime;
		}

		public String getAdinterval() {
			return adinterval;
		}

		/**
		 * Expects endtime as six dash-separated numbers in the order year, month, day, hour,
		 * minute, second. Time.set takes them in reverse order, and the month is reduced by one
		 * because Time counts months from 0, so a month field of 3 becomes 2. Returns true only
		 * while now is before that moment; any other part count, or a non-numeric part, gives
		 * false.
		 */
		public boolean isNotEnd() {
			Time time = new Time();
			time.setToNow();

			String endTimeString = getEndtime();
			if (endTimeString != null) {
				try {
					String[] timeArray = endTimeString.split("-");
					if (timeArray.length == 6) {
						Time endTime = new Time();
						endTime.set(Integer.valueOf(timeArray[5]),
								Integer.valueOf(timeArray[4]),
								Integer.valueOf(timeArray[3]),
								Integer.valueOf(timeArray[2]),
								Integer.valueOf(timeArray[1]) - 1,
								Integer.valueOf(timeArray[0]));
						return time.before(endTime);
					}
				} catch (Exception e) {
					Log.e(TAG, "time format error!");
				}
			}

			return false;
		}

		/**
		 * Converts showtime from hours to milliseconds: "2" gives 2 × 60 × 60 × 1000 = 7,200,000
		 * ms after now. The key has no site suffix, so every AdModel shares one remind time. A
		 * non-numeric value throws inside the try and nothing is written.
		 */
		public void setAppAdNextRemindTime() {
			try {
				SharedPreferences sp = App.getContext()
						.getSharedPreferences("ad", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();

				long interval = getShowtime() != null ? Long
						.valueOf(getShowtime()) * 60 * 60 * 1000 : 0;
				edit.putLong("ad_app_next_remind_time",
						System.currentTimeMillis() + interval);
				edit.commit();
			} catch (Exception e) {
				Log.e(TAG, "show interval format error!");
			}
 
		}

		/**
		 * Returns 0 when never set, so any current time is already past it.
		 */
		public long getAppAdNextRemindTime() {
			SharedPreferences sp = App.getContext().getSharedPreferences("ad",
					Context.MODE_PRIVATE);
			return sp.getLong("ad_app_next_remind_time", 0);
		}

		/**
		 * Same hour-to-millisecond conversion as above but using adinterval, and stored per site
		 * by adding the adsite to the key.
		 */
		public void setAdNextShowTime() {
			try {
				SharedPreferences sp = App.getContext()
						.getSharedPreferences("ad", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();

				long interval = getAdinterval() != null ? Long
						.valueOf(getAdinterval()) * 60 * 60 * 1000 : 0;
				edit.putLong("ad_next_show_time_" + getAdsite(),
						System.currentTimeMillis() + interval);
				edit.commit();
			} catch (Exception e) {
				Log.e(TAG, "show interval format error!");
			}
		}

		public long getAdNextShowTime() {
			SharedPreferences sp = App.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
			return sp.getLong("ad_next_show_time_" + getAdsite(), 0);
		}

		/**
		 * Per-site flag that reads false until it is set.
		 */
		public void setHasDownload(boolean hasDownload) {
			SharedPreferences sp = App.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			
			edit.putBoolean("ad_has_download_" + getAdsite(), hasDownload);
			edit.commit();
		}

		public boolean getHasDownload() {
			SharedPreferences sp = App.getContext().getSharedPreferences("ad", Context.MODE_PRIVATE);
			return sp.getBoolean("ad_has_download_" + getAdsite(), false);
		}
	}

	/**
	 * ImageLoader must be initialised before it loads any image. This sets defaults that cache in
	 * memory and on disk, downsample by an integer factor (IN_SAMPLE_INT), and decode to RGB_565,
	 * which uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
	 */
	public static void initImageLoader(Context context) {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		builder.showImageOnFail(null);
		builder.showImageOnLoading(null);
		builder.showImageForEmptyUri(null);
		builder.bitmapConfig(Bitmap.Config.RGB_565);

		DisplayImageOptions defaultOptions = builder.build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.memoryCache(new WeakMemoryCache());
		// 2 × 1024 × 1024 = 2,097,152 bytes of weakly referenced memory cache. The disk cache is
		// capped at 1000 files and 50 × 1024 × 1024 = 52,428,800 bytes.
		config.memoryCacheSize(2 * 1024 * 1024);

		config.diskCacheFileCount(1000);
		config.diskCacheSize(50 * 1024 * 1024);

		config.defaultDisplayImageOptions(defaultOptions);
		ImageLoaderConfiguration configuration = config.build();

		ImageLoader.getInstance().init(configuration);

	}

}
