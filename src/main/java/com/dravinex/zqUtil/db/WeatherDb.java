/*
 * Stores the weather for each saved city in one SQLite table, one row per city, and converts rows
 * to and from WeatherData objects. Every public method is synchronized on the class, opens its own
 * helper and database, does its read or write, and closes the database before returning. Writes
 * build their values through createContentValues and setDetailInforValue, and reads rebuild
 * objects through getWeatherFromCursor. Nothing lists the per-day columns for the five forecast
 * days by hand: onCreate, the writers and the reader each derive them by reflection from the
 * public instance fields of ServiceWeather, WeatherDetailInfor and LivingData, so all of them must
 * agree on one naming scheme.
 */
package com.dravinex.zqUtil.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.model.LivingData;
import com.dravinex.zqWeatherEn.model.ServiceWeather;
import com.dravinex.zqWeatherEn.model.WeatherDetailInfor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;

public class WeatherDb {
	private static final String TAG = "WeatherDb";
	/**
	 * 数据库名
	 */
	private static final String DB_NAME = "data.db";
	/**
	 * 数据库版本号
	 */
	public static final int DB_VERSION = 301;
	private static final String DB_TABLE_WEATHER = "weathers";
	private static final String KEY_ID = "_id";
	private static final String KEY_SEARCH_KEY = "searchKey";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_CITY = "city";
	private static final String KEY_CITY_ID = "cityId";
	private static final String KEY_RELCITY = "relCity";
	private static final String KEY_PROV = "prov";
	private static final String KEY_HAS_DATA = "hasdata";
	private static final String KEY_UPDATE_DATE = "updateDate";
	private static final String KEY_WARNING_DATE_MS = "warningDateMs";
	private static final String KEY_SHOW_WARNING_DATE_MS = "showWarningMs";
	private static final String KEY_SHOW_WARNING = "isShowWarning";
	private static final String KEY_LAST_WEATHER_CHANGE_MS = "lastWeatherChangeMs";
	private static final String KEY_HAS_LIVING = "hasLiving";
	private static final String FUTURE_TEXT = "futureText";
	
	// 数据类型
	private static final String TEXT = "TEXT";
	private static final String REAL = "REAL";
	private static final String INTEGER = "INTEGER";
	
	/**
	 * Prefixes for the detail-info columns. Joined with a field name and a day index, they form
	 * names such as DayweatherIcon0 or NightrainValue4.
	 */
	private static final String NIGHT = "Night";
	private static final String DAY = "Day";
	private static final String LIVING_PRE = "living_";

	/**
	 * 将数据加入到数据中
	 * @param context
	 * @param weatherData
	 */
	public synchronized static void insertWeather(Context context,WeatherData weatherData){
		// A fresh helper is made for each call, and the database is opened before the null check,
		// so a null weatherData still opens and closes it.
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		if (weatherData!=null) {
			Log.v(TAG, "insert weather city: "+weatherData.city);
			// Per-day columns are written only when hasData is set. The schema has no unique
			// constraint on cityId, so inserting a city that is already stored adds a second row,
			// and queryWeather reads only the first row its cursor yields.
			ContentValues values = createContentValues(weatherData, true, true);
			database.insert(DB_TABLE_WEATHER, null, values);
		}
		database.close();
	}

	/**
	 * 将保存该城市天气的数据删除
	 * @param context
	 * @param cityId
	 */
	public synchronized static void deleteCity(Context context,int cityId){
		// -1 stands for no city here: the call does nothing and never opens the database.
		if (cityId!=-1) {
			Log.v(TAG, "delete weather city: "+cityId);
			DatabaseHelper databaseHelper = new DatabaseHelper(context);
			SQLiteDatabase database = databaseHelper.getWritableDatabase();
			// Removes every row with that cityId, so duplicate rows left by insertWeather are
			// removed too.
			database.delete(DB_TABLE_WEATHER, KEY_CITY_ID+"=?",new String[]{cityId+""});
			database.close();
		}
	}

	/**
	 * 查询出该城市的天气数据
	 * @param context
	 * @param cityId
	 * @return
	 */
	public synchronized static WeatherData queryWeather(Context context,int cityId){
		Log.v(TAG, "query weather city:"+cityId);
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		WeatherData weatherData = null;
		// The id is bound as a string. The cityId column has INTEGER affinity, which SQLite
		// applies to the bound value, so "12" matches a stored 12.
		Cursor cursor = database.rawQuery("select * from "+DB_TABLE_WEATHER +" where "+KEY_CITY_ID+"=?", new String[]{cityId+""});
		// Only the first matching row is read, and with no match the method returns null.
		if (cursor.moveToNext()) {
			weatherData = getWeatherFromCursor(context,cursor);
		}
		cursor.close();
		database.close();
		return weatherData;
	}

	/**
	 * 删除所有的天气数据
	 * @param context
	 */
	public synchronized static void clearWeather(Context context){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		database.delete(DB_TABLE_WEATHER, null, null);
		database.close();
	}

	/**
	 * 查询出所有的天气数据
	 * @param context
	 * @return
	 */
	public synchronized static ArrayList<WeatherData> getAllWeather(Context context){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		ArrayList<WeatherData> weatherDatas = new ArrayList<WeatherData>();
		Cursor cursor = database.rawQuery("select * from "+DB_TABLE_WEATHER,null);
		if (cursor!=null) {
			int cityCount = cursor.getCount();
			Log.i(TAG, "Weather count is "+cityCount);
			// At most nine rows become WeatherData, even when the count logged above is larger.
			// Rows past the ninth are not read.
			int maxCityCount = 9;
			int index = 0;
			WeatherData weatherData;
			while (cursor.moveToNext() && index<maxCityCount) {
				index++;
				weatherData = getWeatherFromCursor(context,cursor);
				if (weatherData!=null) {
					weatherDatas.add(weatherData);
				}
			}
			cursor.close();
		}
		database.close();
		return weatherDatas;
	}

	/**
	 * 查询所有的城市名
	 * @param context
	 * @return
	 */
	public synchronized static ArrayList<String> getCity(Context context){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		// Only this method opens the database read-only. It reads just the city column, in cursor
		// order, and keeps duplicates and null names.
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		Cursor cursor = database.query(DB_TABLE_WEATHER, new String[]{KEY_CITY}, null, null, null, null, null);
		ArrayList<String> citys = new ArrayList<String>();
		if (cursor!=null) {
			int cityCount = cursor.getCount();
			Log.v(TAG, "City count is "+cityCount);
			while (cursor.moveToNext()) {
				citys.add(cursor.getString(0));
			}
			cursor.close();
		}
		database.close();
		return citys;
	}

	/**
	 * 更新相关城市天气数据
	 * @param context
	 * @param cityId
	 * @param weatherData
	 */
	public synchronized static void updateWeather(Context context,int cityId,WeatherData weatherData){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		if (weatherData!=null) {
			Log.v(TAG, "updateWeather cityId is "+cityId+", data cityId is "+weatherData.cityId);
			// The WHERE clause uses the cityId argument, while the values carry
			// weatherData.cityId. If the two differ the row is re-keyed: cityId 5 with data cityId
			// 7 leaves the row stored under 7. With hasData false the per-day columns are left out
			// of the values and keep their old contents.
			ContentValues values = createContentValues(weatherData, true, false);
			database.update(DB_TABLE_WEATHER, values, KEY_CITY_ID+"=?", new String[]{cityId+""});
		}
		database.close();
	}

	/**
	 * 更新生活指数数据
	 * @param context
	 * @param cityId
	 * @param weatherData
	 */
	public synchronized static void updateLiving(Context context,int cityId,WeatherData weatherData){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		if (weatherData!=null) {
			Log.v(TAG, "updateWeather cityId is "+cityId+", data cityId is "+weatherData.cityId);
			// The living columns are per-day columns, which only isNeedWeather selects.
			ContentValues values = createContentValues(weatherData, true, true);
			// This writes the same columns as updateWeather, so the city and weather columns are
			// replaced along with the living ones.
			database.update(DB_TABLE_WEATHER, values, KEY_CITY_ID+"=?", new String[]{cityId+""});
		}
		database.close();
	}

	/**
	 * 插入城市天气数据，如果存在相同的就更新，不存在就添加
	 * @param context
	 * @param weatherData
	 */
	public synchronized static void saveWeather(Context context,WeatherData weatherData){
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		if (weatherData!=null) {
			// The values are built before the lookup so that both branches write the same columns.
			ContentValues values = createContentValues(weatherData, true, true);
			// Unlike updateWeather, the lookup uses weatherData.cityId, so the data's own id
			// decides between update and insert.
			Cursor cursor = database.rawQuery("select * from "+DB_TABLE_WEATHER +" where "+KEY_CITY_ID +"=?",new String[]{weatherData.cityId+""});
			if (cursor!=null) {
				if (cursor.moveToNext()) {
					Log.v(TAG, "update weather city:"+weatherData.city);
					database.update(DB_TABLE_WEATHER, values, KEY_CITY_ID+"=?", new String[]{weatherData.cityId+""});
				}else{
					Log.v(TAG, "insert weather city:"+weatherData.city);
					database.insert(DB_TABLE_WEATHER, null, values);
				}
			}else {
				Log.v(TAG, "insert weather city:"+weatherData.city);
				database.insert(DB_TABLE_WEATHER, null, values);
			}
			if (cursor!=null) {
				cursor.close();
			}
		}
		database.close();
	}

	/**
	 * Builds the column values for one row. The flat city fields go in under their fixed keys. For
	 * each of the five days, each public ServiceWeather field except the three nested objects
	 * becomes a column named by the field name plus the day index: maxTemp 23 on day 2 becomes
	 * maxTemp2 = "23". Numbers are turned into strings because every per-day column is TEXT. The
	 * day and night detail objects and the living data follow.
	 */
	private static ContentValues createContentValues(WeatherData weatherData,boolean isNeedWeather,boolean isNeedLiving) {
		ContentValues contentValues = new ContentValues();
		if (isNeedWeather) {
			contentValues.put(KEY_CITY, weatherData.city);
			contentValues.put(KEY_CITY_ID, weatherData.cityId);
			contentValues.put(KEY_RELCITY, weatherData.relCity);
			contentValues.put(KEY_PROV, weatherData.prov);
			contentValues.put(KEY_HAS_DATA, weatherData.hasData);
			contentValues.put(KEY_UPDATE_DATE, weatherData.updateDate);
			contentValues.put(FUTURE_TEXT, weatherData.getFutureText());
			contentValues.put(KEY_SEARCH_KEY, weatherData.key);
			contentValues.put(KEY_LATITUDE, weatherData.latitude);
			contentValues.put(KEY_LONGITUDE, weatherData.longitude);
			// When hasData is false or the array is null, only the city columns are produced.
			if (weatherData.hasData&& weatherData.serviceWeathers!=null) {
				// Indexes 0 to 4 are read, so serviceWeathers must hold at least five entries. A
				// null entry leaves that day's columns out.
				for (int i = 0; i < 5; i++) {
					ServiceWeather serviceWeather = weatherData.serviceWeathers[i];
					if (serviceWeather!=null) {
						Field[] fields = getClassFields(ServiceWeather.class);
						for (Field field : fields) {
							// The three nested objects are skipped here and stored field by field
							// below.
							if (!(field.getName().equals("dayDetailInfor")||
									field.getName().equals("nightDetailInfor")||
									field.getName().equals("livingData"))) {
								try {
									String fieldName = field.getName();
									if (fieldName.equals("maxTemp")||
											fieldName.equals("minTemp")||
											fieldName.equals("maxRelFeelTemp")||
											fieldName.equals("minRelFeelTemp")) {
										// These four fields are read with getInt. The list must
										// match the one in getWeatherFromCursor, which parses the
										// values back with Integer.valueOf.
										contentValues.put(fieldName + i, String.valueOf(field.getInt(serviceWeather)));
									}else if (fieldName.equals("hoursOfSun")) {
										contentValues.put(fieldName + i, String.valueOf(field.getDouble(serviceWeather)));
									}else {
										// Every other ServiceWeather field is cast to String. A
										// new field of another type needs its own branch here and
										// in getWeatherFromCursor, since a ClassCastException is
										// not one of the exceptions handled below.
										contentValues.put(fieldName + i, (String)field.get(serviceWeather));
									}
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// false selects the Day prefix and true selects the Night prefix.
						setDetailInforValue(contentValues,false,serviceWeather.getDayDetailInfor(),i);
						setDetailInforValue(contentValues,true,serviceWeather.getNightDetailInfor(),i);
						Field[] livingFields = getClassFields(LivingData.class);
						for (Field field : livingFields) {
							try {
								// Living columns carry no prefix, so LivingData field names share
								// one namespace with ServiceWeather field names. A name used in
								// both classes would give onCreate a duplicate column.
								contentValues.put(field.getName() + i, (String)field.get(serviceWeather.livingData));
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return contentValues;
	}

	/**
	 * Writes one detail object under the Day or Night prefix: rainValue 1.5 at night on day 0
	 * becomes NightrainValue0 = "1.5". The int and double lists must match those in
	 * getWeatherFromCursor so values parse back to the same type. Any field in neither list is
	 * cast to String.
	 */
	private static void setDetailInforValue(ContentValues contentValues,boolean isNight,WeatherDetailInfor weatherDetailInfor,int i ) {
		Field[] dayWeatherDetailInforFields = getClassFields(WeatherDetailInfor.class);
		for (Field field : dayWeatherDetailInforFields) {
			String fieldName = field.getName();
			try {
				if (isNight) {
					if (fieldName.equals("perfcipitationProbability")||
							fieldName.equals("thunderstormProbability")||
							fieldName.equals("rainProbability")||
							fieldName.equals("snowProbability")||
							fieldName.equals("iceProbability")||
							fieldName.equals("windDegree")||
							fieldName.equals("cloudOver")||
							fieldName.equals("weatherIcon")) {
						contentValues.put(NIGHT + fieldName + i, String.valueOf(field.getInt(weatherDetailInfor)));
					}else if (fieldName.equals("windGustSpeed")||
							fieldName.equals("rainValue")||
							fieldName.equals("snowValue")||
							fieldName.equals("iceValue")||
							fieldName.equals("hoursOfPrecipitation")||
							fieldName.equals("hoursOfRain")) {
						contentValues.put(NIGHT + fieldName + i, String.valueOf(field.getDouble(weatherDetailInfor)));
					}else {
						contentValues.put(NIGHT + fieldName + i, (String)field.get(weatherDetailInfor));
					} 					
				}else {
					if (fieldName.equals("perfcipitationProbability")||
							fieldName.equals("thunderstormProbability")||
							fieldName.equals("rainProbability")||
							fieldName.equals("snowProbability")||
							fieldName.equals("iceProbability")||
							fieldName.equals("windDegree")||
							fieldName.equals("cloudOver")||
							fieldName.equals("weatherIcon")) {
						contentValues.put(DAY + fieldName + i, String.valueOf(field.getInt(weatherDetailInfor)));
					}else if (fieldName.equals("windGustSpeed")||
							fieldName.equals("rainValue")||
							fieldName.equals("snowValue")||
							fieldName.equals("iceValue")||
							fieldName.equals("hoursOfPrecipitation")||
							fieldName.equals("hoursOfRain")) {
						contentValues.put(DAY + fieldName + i, String.valueOf(field.getDouble(weatherDetailInfor)));
					}else {
						contentValues.put(DAY + fieldName + i, (String)field.get(weatherDetailInfor));
					}
				}				
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds a WeatherData from the cursor's current row, reversing createContentValues. Only
	 * the serviceWeathers entries that exist after construction are filled, since nothing here
	 * creates them. Each per-day column is read as a string and parsed for the int and double
	 * fields: maxTemp2 "23" gives Integer 23.
	 */
	private static WeatherData getWeatherFromCursor(Context context,Cursor cursor) {
		WeatherData cityData = new WeatherData(cursor.getInt(cursor.getColumnIndex(KEY_CITY_ID)),cursor.getString(cursor.getColumnIndex(KEY_CITY)));
		if (cityData!=null) {
			// relCity and prov are taken from the row only where the constructor left them null.
			if (cityData.relCity==null) {
				cityData.relCity = cursor.getString(cursor.getColumnIndex(KEY_RELCITY));
			}
			if (cityData.prov==null) {
				cityData.prov = cursor.getString(cursor.getColumnIndex(KEY_PROV));
			}
			// hasdata was stored from a boolean as 1 or 0, so any non-zero value counts as true.
			cityData.hasData = cursor.getInt(cursor.getColumnIndex(KEY_HAS_DATA))==0?false:true;
			cityData.key = cursor.getString(cursor.getColumnIndex(KEY_SEARCH_KEY));
			cityData.latitude = cursor.getString(cursor.getColumnIndex(KEY_LATITUDE));
			cityData.longitude = cursor.getString(cursor.getColumnIndex(KEY_LONGITUDE));
			cityData.updateDate = cursor.getLong(cursor.getColumnIndex(KEY_UPDATE_DATE));
			cityData.setFutureText(cursor.getString(cursor.getColumnIndex(FUTURE_TEXT)));
			// Per-day columns are read only when hasData is set, which matches the writer, since
			// it stores them only then.
			if (cityData.hasData) {
				for (int i = 0; i < 5; i++) {
					ServiceWeather serviceWeather = cityData.serviceWeathers[i];
					if (serviceWeather!=null) {
						Field[] livingFields = getClassFields(LivingData.class);
						for (Field field : livingFields) {
							try {
								// For each day, LivingData is filled before the other fields. A
								// NULL column sets the field to null.
								field.set(serviceWeather.livingData, cursor.getString(cursor.getColumnIndex(field.getName() + i)));
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
						Field[] fields = getClassFields(ServiceWeather.class);
						for (Field field : fields) {
							String fieldName = field.getName();
							if (!(fieldName.equals("dayDetailInfor")||
									fieldName.equals("nightDetailInfor")||
									fieldName.equals("livingData"))) {
								try {
									if (fieldName.equals("maxTemp")||
											fieldName.equals("minTemp")||
											fieldName.equals("maxRelFeelTemp")||
											fieldName.equals("minRelFeelTemp")) {
										// A NULL column makes Integer.valueOf throw
										// NumberFormatException. The IllegalArgumentException
										// handler catches it, and the field keeps its previous
										// value.
										field.set(serviceWeather, Integer.valueOf(cursor.getString(cursor.getColumnIndex(field.getName() + i))));
									}else if (fieldName.equals("hoursOfSun")) {
										field.set(serviceWeather, Double.valueOf(cursor.getString(cursor.getColumnIndex(field.getName() + i))));
									}else {
										field.set(serviceWeather, cursor.getString(cursor.getColumnIndex(field.getName() + i)));
									} 									
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
						// The day and night detail objects use the same type lists as
						// setDetailInforValue. The two loops differ only in the prefix and the
						// target object.
						Field[] dayWeatherDetailInforFields = getClassFields(WeatherDetailInfor.class);
						for (Field field : dayWeatherDetailInforFields) {
							String fieldName = field.getName();
							try {
								if (fieldName.equals("perfcipitationProbability")||
										fieldName.equals("thunderstormProbability")||
										fieldName.equals("rainProbability")||
										fieldName.equals("snowProbability")||
										fieldName.equals("iceProbability")||
										fieldName.equals("windDegree")||
										fieldName.equals("cloudOver")||
										fieldName.equals("weatherIcon")) {
									field.set(serviceWeather.dayDetailInfor, Integer.valueOf(cursor.getString(cursor.getColumnIndex(DAY+ field.getName() + i))));
								}else if (fieldName.equals("windGustSpeed")||
										fieldName.equals("rainValue")||
										fieldName.equals("snowValue")||
										fieldName.equals("iceValue")||
										fieldName.equals("hoursOfPrecipitation")||
										fieldName.equals("hoursOfRain")) {
									field.set(serviceWeather.dayDetailInfor, Double.valueOf(cursor.getString(cursor.getColumnIndex(DAY+ field.getName() + i))));
								}else {
									field.set(serviceWeather.dayDetailInfor, cursor.getString(cursor.getColumnIndex(DAY+ field.getName() + i)));
								}  								
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
						Field[] nightWeatherDetailInforFields = getClassFields(WeatherDetailInfor.class);
						for (Field field : nightWeatherDetailInforFields) {
							String fieldName = field.getName();
							try {
								if (fieldName.equals("perfcipitationProbability")||
										fieldName.equals("thunderstormProbability")||
										fieldName.equals("rainProbability")||
										fieldName.equals("snowProbability")||
										fieldName.equals("iceProbability")||
										fieldName.equals("windDegree")||
										fieldName.equals("cloudOver")||
										fieldName.equals("weatherIcon")) {
									field.set(serviceWeather.nightDetailInfor, Integer.valueOf(cursor.getString(cursor.getColumnIndex(NIGHT+ field.getName() + i))));
								}else if (fieldName.equals("windGustSpeed")||
										fieldName.equals("rainValue")||
										fieldName.equals("snowValue")||
										fieldName.equals("iceValue")||
										fieldName.equals("hoursOfPrecipitation")||
										fieldName.equals("hoursOfRain")) {
									field.set(serviceWeather.nightDetailInfor, Double.valueOf(cursor.getString(cursor.getColumnIndex(NIGHT+ field.getName() + i))));
								}else {
									field.set(serviceWeather.nightDetailInfor, cursor.getString(cursor.getColumnIndex(NIGHT+ field.getName() + i)));
								} 								
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return cityData;
	}

	/**
	 * Every public method creates a new helper. SQLiteOpenHelper runs onCreate on the first open
	 * and onUpgrade when the stored version is below DB_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v(TAG, "DatabaseHelper onCreate");
			StringBuilder sql;
			sql = new StringBuilder();
			// The fixed columns come first. The type names BOOLEAN and LONG for hasdata and
			// updateDate get numeric affinity in SQLite.
			sql.append("CREATE TABLE ").append(DB_TABLE_WEATHER).
			append("(")
			.append(KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT")
			.append(","+KEY_SEARCH_KEY+" TEXT")
			.append(","+KEY_LATITUDE+" TEXT")
			.append(","+KEY_LONGITUDE+" TEXT")
			.append(","+KEY_CITY+" TEXT")
			.append(","+KEY_CITY_ID+" " + INTEGER)
			.append(","+KEY_RELCITY+" TEXT")
			.append(","+KEY_PROV+" TEXT")
			.append(","+KEY_HAS_DATA+" BOOLEAN")
			.append(","+KEY_UPDATE_DATE+" LONG")
			.append(","+FUTURE_TEXT+" TEXT")
			;
			// Adds the per-day columns for days 0 to 4, all as TEXT, with the same names
			// createContentValues uses. The column set comes from the model classes at runtime, so
			// adding or renaming a public field there needs a higher DB_VERSION. Otherwise the
			// existing table lacks the new column.
			for (int i = 0; i < 5; i++) {
				Field[] fields = getClassFields(ServiceWeather.class);
				for (Field field : fields) {
					if (!(field.getName().equals("dayDetailInfor")||
							field.getName().equals("nightDetailInfor")||
							field.getName().equals("livingData"))) {
						sql.append(",").append(field.getName() + i).append(" "+ TEXT);
					}
				}
				Field[] dayWeatherDetailInforFields = getClassFields(WeatherDetailInfor.class);
				for (Field field : dayWeatherDetailInforFields) {
					sql.append(",").append(DAY+ field.getName() + i).append(" "+ TEXT);
				}
				Field[] nightWeatherDetailInforFields = getClassFields(WeatherDetailInfor.class);
				for (Field field : nightWeatherDetailInforFields) {
					sql.append(",").append(NIGHT+ field.getName() + i).append(" "+ TEXT);
				}
				Field[] livingFields = getClassFields(LivingData.class);
				for (Field field : livingFields) {
					sql.append(",").append(field.getName() + i).append(" "+ TEXT);
				}
			}
			sql.append(");");
			String execSql = sql.toString();
			Log.v(TAG, execSql);
			db.execSQL(execSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(TAG, "DatabaseHelper onUpgrade： oldVersion "+oldVersion+", newVersion "+newVersion);
			// Any version change drops the table and builds it again, so all stored cities and
			// weather are discarded, not migrated.
			db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_WEATHER);
			onCreate(db);
		}
		
	}
	
	/**
	 * getFields yields only public fields, inherited ones included, in no set order. The loop
	 * drops static fields so constants never become columns. Callers look columns up by name, so
	 * the order does not matter.
	 */
	private static Field[] getClassFields(Class<?> clazz) {  
		ArrayList<Field> list = new ArrayList<Field>();  
		Field[] fields = clazz.getFields();
		for (Field field : fields) {
			int mod = field.getModifiers();  
			if(Modifier.isStatic(mod) ||   
					!Modifier.isPublic(mod)){ 
				continue;  
			}
			list.add(field);
		}
		fields = new Field[list.size()];  
		list.toArray(fields);  
		return fields;
	}

	/**
	 * Maps a Java type to an SQLite type name. Whole numbers, booleans and Date give INTEGER,
	 * float and double give REAL, and anything else gives TEXT: Double.class gives REAL and
	 * String.class gives TEXT.
	 */
	public static String mappingType(Class<?> type) {
		String retVal = null;
		if (type.equals(int.class) || type.equals(short.class)
				|| type.equals(long.class) || type.equals(byte.class)
				|| type.equals(boolean.class)
				|| type.equals(Integer.class) || type.equals(Short.class)
				|| type.equals(Long.class) || type.equals(Byte.class)
				|| type.equals(Date.class) || type.equals(Boolean.class))
			retVal = INTEGER;
		else if (type.equals(float.class) || type.equals(double.class)
				|| type.equals(Float.class) || type.equals(Double.class))
			retVal = REAL;
		else
			retVal = TEXT;
		return retVal;
	}
}
