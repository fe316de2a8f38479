/*
 * Downloads a JSON array of festival promotions on a background thread and keeps the entries whose
 * channel list and area list match this build and the current weather location. The kept entries
 * go into a SQLite table, and their images are prefetched into FileCache. Readers load the rows
 * with getAllModel. One chosen model can be kept as JSON in SharedPreferences, next to a time flag
 * copied from the first stored row's end time. FlowerAward separately keeps a serialized set of
 * keys in a private file. The database methods are static synchronized on this class, so clear,
 * add and read never interleave, and each call opens and closes its own helper.
 */
package com.dravinex.zqWeatherEn.Festival;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.FileCache;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.WeatherData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.core.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Festivalhandler {

	private static final String FESTIVAL_PREF = "festival_pref";
	private static final String TIME_FLAG = "time_flag";

	/**
	 * The app's versionCode is appended after "ver="; if the package lookup failed, the URL ends
	 * at "ver=" with no number.
	 */
	static final String URL = "http://weather-api.example/tuiguang/dataapi.aspx?id=1&ver=";

	/**
	 * Each call starts its own thread, so the network, database and image work all stay off the
	 * caller's thread.
	 */
	public static void updateFestival() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("Festivalhandler: updateFestival run ...");
				// -1 marks a failed lookup; for example, versionCode 57 gives a URL ending
				// "ver=57", while -1 leaves nothing after "ver=".
				int versionCode = -1;
				PackageManager pm = App.getContext().getPackageManager();
				try {
					PackageInfo pi = pm.getPackageInfo(App.getContext().getPackageName(), 0);
					versionCode = pi.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("Festivalhandler", "Can not find this application, really strange.", e);
				}
				JSONArray object = downloadFestivals(URL + (versionCode >= 0 ? versionCode + "" : ""));
				// 只有在取到新数据时才清空旧数据
				if (object != null) {
					// The table is cleared before any filtering, so if every downloaded entry
					// fails the filters below, the table ends up empty rather than keeping old
					// rows.
					Festivalhandler.clearAllModel(App.getApp());
					final int len = object.length();
					FestivalModel model = null;
					for (int i = 0; i < len; i++) {
						// An exception while handling one entry skips only that entry, and the
						// loop goes on with the next index.
						try {
							model = new FestivalModel(object.getJSONObject(i));
							// The constructor joined the channel array with "-", so splitting
							// restores the list; the entry passes if it names this build's channel
							// id or the all-channels value.
							List<String> qudaoList = Arrays.asList(model.getQudao().split("-"));
							if(qudaoList.contains((App.getApp().getString(R.string.umeng_channel_id)))
									|| qudaoList.contains(App.getApp().getString(R.string.channel_all))){
								WeatherData weatherData = Config.getConfig().getWeatherData();
								// Without weather data there is no city or province to compare, so
								// the entry is dropped even when its channel matched.
								if(weatherData != null){
									String city = weatherData.relCity;
									String province = weatherData.prov;
									
									String area_all = App.getApp().getString(R.string.area_all);
									List<String> areaList = Arrays.asList(model.getArea().split("-"));
									// Matching is exact string equality against relCity, prov or
									// the all-areas value; one hit is enough.
									if(areaList.contains(city) || areaList.contains(province) 
											|| areaList.contains(area_all)){
										addModel(App.getApp(), model);
										// Both images are fetched now so they are already in
										// FileCache when displayed; the returned bitmaps are
										// discarded.
										getItemImage(model.getsCoverImg());
										getItemImage(model.getIndexImg());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 加载图片
	 * 如果缓存中有，则从缓存中获取，如果没有，则通过url下载
	 */
	public static Bitmap getItemImage(String url){		
		// On a cache miss the download also writes the bitmap into FileCache, so the next call for
		// the same URL hits the cache.
		Bitmap itemBitmap = FileCache.getInstance().getImage(url);
		if (itemBitmap == null) {
			itemBitmap = downloadBitmap(url);				
		} 
		return itemBitmap;
	}
	
	private static Bitmap downloadBitmap(String urlString){
		Bitmap itemBitmap = null;
		URL url = null;
		URLConnection conn = null;
		InputStream in = null;
		try{
			url = new URL(urlString);
			conn = url.openConnection();
			// Only the connect timeout is set here; reads use the connection's default.
			conn.setConnectTimeout(3000);//网络连接超时设置为3s
			conn.connect();
			in = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and any exception leaves
			// itemBitmap null, so callers must handle a null result.
			itemBitmap = BitmapFactory.decodeStream(in);
			FileCache.getInstance().saveBitmap(itemBitmap, urlString);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return itemBitmap;
	}
	
	/**
	 * 取得Bitmap对象，如果缓存命中，取出快照，否则返回launcher
	*/
	public static Bitmap getImg(String url) {
		// Unlike getItemImage, this never goes to the network; a miss falls back to the bundled
		// launcher icon.
		Bitmap img = FileCache.getInstance().getImage(url);
		if (img == null) {
			img = BitmapFactory.decodeResource(App.getApp().getResources(), R.drawable.ic_launcher);
		}
		return img;
	}
	
	public static Bitmap getIndexImgBitmap(String url){
		// Cache-only lookup with no fallback, so the result is null on a miss.
		return FileCache.getInstance().getImage(url);
		
	}
	
	public static String getImagePath(String url){
		// FileCache computes a path even for images it never stored, so the existence check turns
		// "not cached" into null.
		String path = FileCache.getInstance().getImagePath(url);
		File file = new File(path);
		if(!file.exists()){
			path = null;
		}
		return path;
		
	}

	/**
	 * 在私有文件中保存已奖励的key集合
	 */
	public static class FlowerAward {
		/**
		 * Name of a file in the app's private files directory, passed to openFileOutput and
		 * openFileInput.
		 */
		public static final String FILE_NAME = "floweraward";


		/**
		 * Reads the whole set, adds str and rewrites the file; the set absorbs duplicates, and a
		 * missing or unreadable file starts a fresh empty set.
		 */
		public static void addFlowerAward(String str){
			HashSet<String> flowerAwardSet = read();
			if ( flowerAwardSet == null )
				flowerAwardSet = new HashSet<String>();

			flowerAwardSet.add(str);
			save( flowerAwardSet );
		}
		
		/**
		 * When the file is missing, an empty set is written first, so the file exists after the
		 * first check.
		 */
		public static boolean isFlowerAward( String str ){
			HashSet<String> flowerAwardSet = read();
			if (flowerAwardSet == null)
				flowerAwardSet = new HashSet<String>();
			save(flowerAwardSet);
			return flowerAwardSet.contains(str);
		}

		/**
		 * MODE_PRIVATE replaces the file, so each save rewrites the full set; oos wraps fos, so it
		 * is closed first to flush its buffered bytes.
		 */
		private synchronized static void save( HashSet<String> flowerAwardSet ){
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = App.getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject( flowerAwardSet );
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(oos != null)
						oos.close();
					if(fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns null when the file is absent or cannot be deserialized; both callers replace
		 * null with an empty set.
		 */
		private synchronized static HashSet<String> read() {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			HashSet<String> flowerAwardSet = null;
	
			try {
				fis = App.getContext().openFileInput(FILE_NAME);
				ois = new ObjectInputStream(fis);
				flowerAwardSet = (HashSet<String>) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(ois != null)
						ois.close();
					if(fis != null)
						fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return flowerAwardSet;

		}

	}

	public static class FestivalModel implements Parcelable{
		private String sTitle;
		private String sCoverImg;
		private String sAbstract;
		private String endTime;
		private String Qudao;
		private int Award;
		private String area;
		private String url;
		private String indeximg;

		/**
		 * A JSONException stops parsing at the failing key and is only printed, so later fields
		 * keep their defaults (null, or 0 for Award). The abstract uses the JSON key "abstract",
		 * not the column name.
		 */
		public FestivalModel(JSONObject jsonObject) {
			super();
			try {
				this.sTitle = jsonObject.getString(FestivalDbHelper.KEY_STITLE);
				this.sCoverImg = jsonObject.getString(FestivalDbHelper.KEY_SCOVERIMG);
				this.sAbstract = jsonObject.getString("abstract");
				this.endTime = jsonObject.getString(FestivalDbHelper.KEY_ENDTIME);
				this.Award = jsonObject.getInt(FestivalDbHelper.KEY_AWARD);
				this.url = jsonObject.getString(FestivalDbHelper.KEY_URL);
				// optString gives "" when the key is missing, so only indeximg is optional; the
				// getString and getInt calls throw instead.
				this.indeximg = jsonObject.optString(FestivalDbHelper.KEY_INDEXIMG);
				JSONArray dataArray = jsonObject.getJSONArray(FestivalDbHelper.KEY_QUDAO);
				int qudaoLen = dataArray.length();
				for(int i = 0;i < qudaoLen;i++){
					// Joins the array with "-": for ["a","b","c"], i=0 gives "a", i=1 gives "a-b",
					// and i=2 gives "a-b-c".
					this.Qudao = (i == 0 ? "" : this.Qudao + "-") + dataArray.optString(i);
				}
				
				JSONArray areaArray = jsonObject.getJSONArray(FestivalDbHelper.KEY_AREA);
				for(int i = 0;i < areaArray.length();i++){
					// Same join for the area array, read from the JSON key "skey".
					this.area = (i == 0 ? "" : this.area + "-")+areaArray.optString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}		

		public FestivalModel() {
			super();
		}

		/**
		 * Reverses the JSON constructor by splitting the "-" strings back into arrays, so
		 * saveModel and readModel round-trip these fields. A channel or area value containing "-"
		 * comes back as separate entries. Returns "" if building the JSON fails.
		 */
		public String toJsonString(){
			String ret = "";
			JSONObject object = new JSONObject();
			try {
				object.put(FestivalDbHelper.KEY_STITLE, sTitle);
				object.put(FestivalDbHelper.KEY_SCOVERIMG, sCoverImg);
				object.put("abstract", sAbstract);
				object.put(FestivalDbHelper.KEY_ENDTIME, endTime);
				object.put(FestivalDbHelper.KEY_AWARD, Award);
				object.put(FestivalDbHelper.KEY_URL, url);
				object.put(FestivalDbHelper.KEY_INDEXIMG, indeximg);
				String[] qudao = Qudao.split("-");
				JSONArray dataArray = new JSONArray();
				if(qudao != null){
					int qudaoLen = qudao.length;
					for(int i = 0;i < qudaoLen;i++){
						dataArray.put(qudao[i]);
					}
				}
				object.put(FestivalDbHelper.KEY_QUDAO, dataArray);
				String[] areaData = area.split("-");
				JSONArray areaArray = new JSONArray();
				if(areaData != null){
					int areaDataLen = areaData.length;
					for(int i = 0;i < areaDataLen;i++){
						areaArray.put(areaData[i]);
					}
				}
				object.put(FestivalDbHelper.KEY_AREA, areaArray);
				
				ret = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
			
		}

		/**
		 * Parameter order matches the read order in createFromParcel, and award is the only int.
		 */
		public FestivalModel(String sTitle, String sCoverImg, String sAbstract,
				String endTime, String qudao, int award, String area,String url,String indeximg) {
			super();
			this.sTitle = sTitle;
			this.sCoverImg = sCoverImg;
			this.sAbstract = sAbstract;
			this.endTime = endTime;
			this.Qudao = qudao;
			this.Award = award;
			this.area = area;
			this.url = url;
			this.indeximg = indeximg;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(sTitle);
			dest.writeString(sCoverImg);
			dest.writeString(sAbstract);
			dest.writeString(endTime);
			dest.writeString(Qudao);
			dest.writeInt(Award);
			dest.writeString(area);
			dest.writeString(url);
			dest.writeString(indeximg);
			
		}
		public static final Parcelable.Creator<FestivalModel> CREATOR =
				new Creator<FestivalModel>() {
					
					@Override
					public FestivalModel[] newArray(int size) {
						return new FestivalModel[size];
					}
					
					@Override
					public FestivalModel createFromParcel(Parcel source) {
						// Java evaluates arguments left to right, so the reads follow the write
						// order of writeToParcel and land on the matching constructor parameters.
						return new FestivalModel(source.readString(), source.readString(), source.readString(), 
								source.readString(), source.readString(), source.readInt(), source.readString(),source.readString(),source.readString());
					}
		};

		public String getsTitle() {
			return sTitle;
		}

		public String getsCoverImg() {
			return sCoverImg;
		}

		public String getsAbstract() {
			return sAbstract;
		}

		public int getAward() {
			return Award;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getQudao() {
			return Qudao;
		}
		public String getArea() {
			return area;
		}
		
		public String getUrl(){
			return url;
		}
		
		public String getIndexImg(){
			return indeximg;
		}

		public void setsTitle(String sTitle) {
			this.sTitle = sTitle;
		}

		public void setsCoverImg(String sCoverImg) {
			this.sCoverImg = sCoverImg;
		}

		public void setsAbstract(String sAbstract) {
			this.sAbstract = sAbstract;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public void setQudao(String Qudao) {
			this.Qudao = Qudao;
		}

		public void setArea(String Area) {
			this.area = Area;
		}
		
		public void setAward(int Award) {
			this.Award = Award;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}

		public void setIndexImg(String indeximg) {
			this.indeximg = indeximg;
		}

	}

	/**
	 * Reads the whole body into memory in 4 KB chunks, decodes it as UTF-8 and parses it as a JSON
	 * array. Any failure, including a body that is not an array, returns null, and updateFestival
	 * then leaves the stored rows untouched.
	 */
	private static JSONArray downloadFestivals(String url) {
		JSONArray object = null;
		InputStream in = null;
		try {
			URL url_ = new URL(url);
			URLConnection con = App.openConnection(url_);
			in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int len; (len = in.read(b)) != -1;) {
				out.write(b, 0, len);
			}
			String result = out.toString("UTF-8");
			System.out.println("festival: " + result);
			if (result != null) {
				object = new JSONArray(result);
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
		return object;
	}

	/**
	 * The column names double as JSON keys for FestivalModel, so renaming a constant changes both
	 * the table schema and the expected download format.
	 */
	private static class FestivalDbHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "festival_activities.db";
		/**
		 * onCreate runs only for a new database file, so a change to the columns reaches existing
		 * installs only by raising this number, which triggers onUpgrade.
		 */
		private static final int DB_VERSION = 6;
		public static final String TABLE_FESTIVAL = "festival_activities_tab";

		public static final String KEY_STITLE = "sTitle";
		public static final String KEY_SCOVERIMG = "sCoverImg";
		public static final String KEY_SABSTRACT = "sAbstract";
		public static final String KEY_ENDTIME = "endTime";
		public static final String KEY_QUDAO = "Qudao";
		public static final String KEY_AWARD = "Award";
		public static final String KEY_URL="url";
		public static final String KEY_INDEXIMG="indeximg";
		/**
		 * Area is stored under "skey", both as the column name and as the JSON key.
		 */
		public static final String KEY_AREA = "skey";
		private static final String KEY_MARK = "mark";

		public FestivalDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(TABLE_FESTIVAL)
					.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT")
					.append("," + KEY_MARK + " INTEGER")
					.append("," + KEY_STITLE + " TEXT")
					.append("," + KEY_SCOVERIMG + " TEXT")
					.append("," + KEY_SABSTRACT + " TEXT")
					.append("," + KEY_ENDTIME + " TEXT")
					.append("," + KEY_QUDAO + " TEXT")
					.append("," + KEY_AWARD + " INTEGER")
					.append("," + KEY_AREA + " TEXT")
					.append("," + KEY_URL + " TEXT")
					.append("," + KEY_INDEXIMG + " TEXT")
					.append(");");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table with all its rows and rebuilds it empty; nothing is
			// migrated.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FESTIVAL);
			onCreate(db);
		}

	}

	/**
	 * Reads every row with no ORDER BY, so order is whatever SQLite returns. An empty table gives
	 * an empty list, never null, and the database is closed before returning.
	 */
	public synchronized static ArrayList<FestivalModel> getAllModel(Context context) {
		ArrayList<FestivalModel> modelList = new ArrayList<FestivalModel>();
		FestivalDbHelper dbOpenHelper = new FestivalDbHelper(context);
		SQLiteDatabase database = dbOpenHelper.getReadableDatabase();
		Cursor c = database.rawQuery("select * from " + FestivalDbHelper.TABLE_FESTIVAL, null);
		if (c != null) {
			while (c.moveToNext()) {
				FestivalModel festivalModel = new FestivalModel();
				festivalModel.setsTitle(c.getString(c
						.getColumnIndex(FestivalDbHelper.KEY_STITLE)));
				festivalModel.setsCoverImg(c.getString(c
						.getColumnIndex(FestivalDbHelper.KEY_SCOVERIMG)));
				festivalModel.setsAbstract(c.getString(c
						.getColumnIndex(FestivalDbHelper.KEY_SABSTRACT)));
				festivalModel.setEndTime(c.getString(c
						.getColumnIndex(FestivalDbHelper.KEY_ENDTIME)));
				festivalModel.setQudao(c.getString(c
						.getColumnIndex(FestivalDbHelper.KEY_QUDAO)));
				festivalModel.setAward(c.getInt(c
						.getColumnIndex(FestivalDbHelper.KEY_AWARD)));
				festivalModel.setArea(c.getString(c.getColumnIndex(FestivalDbHelper.KEY_AREA)));
				festivalModel.setUrl(c.getString(c.getColumnIndex(FestivalDbHelper.KEY_URL)));
				festivalModel.setIndexImg(c.getString(c.getColumnIndex(FestivalDbHelper.KEY_INDEXIMG)));
				
				modelList.add(festivalModel);
			}
			c.close();
		}
		database.close();
		return modelList;
	}

	/**
	 * delete with a null where clause removes every row, but the table itself is kept.
	 */
	public synchronized static void clearAllModel(Context context) {
		FestivalDbHelper dbOpenHelper = new FestivalDbHelper(context);
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		database.delete(FestivalDbHelper.TABLE_FESTIVAL, null, null);
		database.close();
	}

	/**
	 * Inserts one row per call with no duplicate check, so adding the same model twice stores two
	 * rows.
	 */
	public synchronized static void addModel(Context context, FestivalModel festivalModel) {
		FestivalDbHelper dbOpenHelper = new FestivalDbHelper(context);
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FestivalDbHelper.KEY_STITLE, festivalModel.getsTitle());
		values.put(FestivalDbHelper.KEY_SCOVERIMG, festivalModel.getsCoverImg());
		values.put(FestivalDbHelper.KEY_SABSTRACT, festivalModel.getsAbstract());
		values.put(FestivalDbHelper.KEY_ENDTIME, festivalModel.getEndTime());
		values.put(FestivalDbHelper.KEY_QUDAO, festivalModel.getQudao());
		values.put(FestivalDbHelper.KEY_AWARD, festivalModel.getAward());
		values.put(FestivalDbHelper.KEY_URL, festivalModel.getUrl());
		values.put(FestivalDbHelper.KEY_INDEXIMG, festivalModel.getIndexImg());
		values.put(FestivalDbHelper.KEY_AREA, festivalModel.getArea());
		
		database.insert(FestivalDbHelper.TABLE_FESTIVAL, null, values);
		database.close();
	}
	
	public static void saveModel(FestivalModel festivalModel) {
		SharedPreferences pref = App.getContext().getSharedPreferences(
				FESTIVAL_PREF, Context.MODE_PRIVATE);
		try {
			// The model is stored as JSON text under "festival_model"; commit writes synchronously
			// before returning.
			String string = festivalModel.toJsonString();
			SharedPreferences.Editor editor = pref.edit();		
			editor.putString("festival_model", string);
			editor.commit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static FestivalModel readModel() {
		

		SharedPreferences pref = App.getContext().getSharedPreferences(FESTIVAL_PREF, Context.MODE_PRIVATE);
		// When nothing was saved, or after clearModel, the string is "", so the JSONObject
		// constructor throws and this returns null.
		String string = pref.getString("festival_model", "");
		FestivalModel festivalModel = null;
		try {
			JSONObject jsonObject = new JSONObject(string);
			festivalModel = new FestivalModel(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return festivalModel;

	}

	public static void clearModel() {
		SharedPreferences pref = App.getContext().getSharedPreferences(FESTIVAL_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Writes "" instead of removing the key, and readModel treats that as no model.
		editor.putString("festival_model", "");
		editor.commit();
	}

	public static void setTimeFlag(){
		// Takes the end time of the first row getAllModel returns; if the table is empty, nothing
		// is written and any earlier flag stays.
		ArrayList<FestivalModel> modelList = getAllModel(App.getApp());
		if(modelList.size() >0){
			FestivalModel model = modelList.get(0);
			SharedPreferences pref = App.getContext().getSharedPreferences(FESTIVAL_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(TIME_FLAG, model.getEndTime());
			editor.commit();
		}
	}

	public static String getTimeFlag(){
		SharedPreferences pref = App.getContext().getSharedPreferences(FESTIVAL_PREF, Context.MODE_PRIVATE);
		// Returns "" when setTimeFlag has never stored a value.
		return pref.getString(TIME_FLAG, "");
	}
}
