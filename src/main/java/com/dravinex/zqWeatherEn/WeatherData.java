/*
 * Holds one city's forecast as five ServiceWeather entries, with index 0 as today, and turns them
 * into display values: weather type constants, drawable icons, background colors, descriptions,
 * temperatures, wind text and update-time labels. A raw service icon code goes through getType to
 * a type constant from 0 to 14. That constant indexes both the icons array and the
 * weather_format_describe string array. Whether today counts as night comes from isNight, which
 * compares the current epoch seconds with the entry's sunrise and sunset, or with 6:00 and 17:00
 * when those are missing. Most getters return null, -1, INVALID_TEMPERATURE or a sunny type when
 * the array or entry is missing, while hasData gates only the mood string and the background
 * color.
 */
package com.dravinex.zqWeatherEn;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.dravinex.zqWeatherEn.model.LivingData;
import com.dravinex.zqWeatherEn.model.ServiceWeather;
import com.dravinex.zqWeatherEn.model.WeatherDetailInfor;

import java.util.Calendar;
import java.util.Date;

public class WeatherData{
    private static final String TAG = "WD";

    /**
     * Drawable per weather type, indexed by the type constants below, so the order here must match
     * them exactly: icons[FOG] is icon_fog and icons[NA] is the last entry. Reordering either side
     * shifts every icon lookup in this class.
     */
    private static int[] icons ={
        R.drawable.icon_sunny, R.drawable.icon_sunny_night, R.drawable.icon_cloudy_day,
        R.drawable.icon_cloudy_night, R.drawable.icon_rainy_light, R.drawable.icon_rainy_middle,
        R.drawable.icon_rainy_heavy, R.drawable.icon_rainy_snow, R.drawable.icon_rainy_thunder,
        R.drawable.icon_snow_light, R.drawable.icon_snow_heavy, R.drawable.icon_fog,
        R.drawable.icon_sand_storm, R.drawable.icon_overcast, R.drawable.icon_na
    };

    /**
     * Type constants 0 to 14 double as array indexes into icons and into weather_format_describe;
     * getType can produce every one of them except NA.
     */
    public static final int SUNNY_DAY = 0;

    public static final int SUNNY_NIGHT = 1;

    public static final int CLOUDY_DAY = 2;

    public static final int CLOUDY_NIGHT = 3;

    public static final int RAINY_LIGHT = 4;

    public static final int RAINY_MIDDLE = 5;

    public static final int RAINY_HEAVY = 6;

    public static final int RAINY_SNOW = 7;

    public static final int RAINY_THUNDER = 8;

    public static final int SNOWY_LIGHT = 9;

    public static final int SNOWY_HEAVY = 10;

    public static final int FOG = 11;

    public static final int DUST = 12;

    public static final int OVERCAST = 13;

    public static final int NA = 14;

    /**
     * Sentinel returned by every temperature getter below when the array or the requested entry is
     * null.
     */
    public static final int INVALID_TEMPERATURE = 9999;
    
    public String key = null;
    
    /**
     * 24*60*60*1000 is evaluated in int as 86,400,000, which fits, and is then widened to long, so
     * DATA_EXPIRED_MS works out to 28,800,000 ms.
     */
    public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;

    // weather data older than eight hours counts as expired
    public static final long DATA_EXPIRED_MS = 8 * 60 * ONE_DAY_MS / 60/ 24;

    /**
     * Day numbers start at 1, while serviceWeathers in this class is indexed from 0 with today at
     * 0.
     */
    public static final int TODAY = 1;
    public static final int TOMORROW = 2;
    public static final int DAY_AFTER_TOMORROW = 3;
    public static final int THREE_DAYS_FROM_NOW = 4;
    public static final int FOUR_DAYS_FROM_NOW = 5;
    
    /**
     * Fills serviceWeathers with five empty entries so the null-guarded getters find real objects
     * in slots 0 to 4.
     */
    private WeatherData() {
    	if (serviceWeathers == null) {
    		serviceWeathers =  new ServiceWeather[5];
    		for (int i = 0; i < serviceWeathers.length; i++) {
    			serviceWeathers[i] = new ServiceWeather();
			}
    	} 
    }
    
    /**
     * Same five-entry setup; relCity stays null here, so getMoodWeather's first field would format
     * as the text null.
     */
    public WeatherData(int cityId) {
    	if (serviceWeathers == null) {
    		serviceWeathers =  new ServiceWeather[5];
    		for (int i = 0; i < serviceWeathers.length; i++) {
    			serviceWeathers[i] = new ServiceWeather();
			}
    	} 
    	this.cityId = cityId;
	}
    
    public WeatherData(int cityId, String cityName) {
    	if (serviceWeathers == null) {
    		serviceWeathers =  new ServiceWeather[5];
    		for (int i = 0; i < serviceWeathers.length; i++) {
    			serviceWeathers[i] = new ServiceWeather();
			}
    	} 
    	this.cityId = cityId;
    	this.city = cityName;
    	String autoLocate = App.getContext().getString(R.string.auto_locate);
    	// relCity gets the name only for a real city, meaning neither the localized auto-locate
    	// label nor cityId 1; otherwise it stays null.
    	if (!city.equals(autoLocate) && cityId != 1) {
			this.relCity = cityName;
		}
	}
    
    
    /**
     * Calls this() first so the array exists before the fields are set; equals is called on the
     * resource string, so a null city just yields false rather than throwing.
     */
    private WeatherData(int cityId, String city, String prov) {
        this();
        this.cityId = cityId;
        this.city = city;
        this.prov = prov;
        if (!App.getContext().getString(R.string.auto_locate).equals(this.city) && this.cityId != 1) {
            this.relCity = city;
        }
    }

    /**
     * Builds "relCity|description|type|maxTemp", e.g. "Paris|Sunny|0|25" for a sunny day at 25
     * degrees; returns null before data has loaded or when today's entry is null.
     */
    public String getMoodWeather()
    {
        if (!hasData) {
            return null;
        }
        ServiceWeather serviceWeather = serviceWeathers[0];
        if (serviceWeather == null) {
            return null;
        }
        return String.format("%1$s|%2$s|%3$d|%4$d", relCity, getShortDescription(),
                getType(), getMaxTemperature());
    }

    public static String getWidgetUpdateString(long updateTime)
    {
        // Fresh means updated within the last eight hours: updated at 10:00, the time is shown
        // until 18:00 and the expired string after that.
        if (updateTime + DATA_EXPIRED_MS >= System.currentTimeMillis()) {
            return DateFormat.format("kk:mm", new Date(updateTime)).toString();
        } else {
            return App.getContext().getString(R.string.expired);
        }
    }
    
    private String futureText;
    public String getFutureText(){
    	return futureText;
    }
    public void setFutureText(String str){
    	futureText = str;
    }

    /**
     * Decides night from the sunrise and sunset of entry index, both in epoch seconds, so the
     * current time must be in seconds too.
     */
    private boolean isNight(int index)
    {
        boolean night = false;
        // current time in seconds, cut to ten digits
        String nowtime = Calendar.getInstance().getTimeInMillis() + "";
        if (nowtime.length() > 10)
            nowtime = nowtime.substring(0, 10);
        // Current millisecond counts have 13 digits, so keeping the first ten equals dividing by
        // 1000, e.g. 1700000000123 becomes 1700000000, which fits in an int.
        int now = Integer.parseInt(nowtime);
        // Night is at or after sunset, or before sunrise: with the 6:00 and 17:00 fallbacks, 20:00
        // and 5:00 are night, while 12:00 and 6:00 exactly are day.
        if (now >= getSunset(index) || now < getSunRise(index)) {
            night = true;
        } else {
            night = false;
        }
        return night;
    }
    
    /**
     * Returns the entry's sunSetTime (epoch seconds) as an int, or today's 17:00 when the array or
     * entry is null, the text is empty, the text is not a number, or the index is out of range,
     * since the array access sits inside the try.
     */
    public int getSunset(int index) {
		try {
			if (serviceWeathers != null) {
				ServiceWeather serviceWeather = serviceWeathers[index];
				if (serviceWeather != null) {
					String sunSet = serviceWeather.sunSetTime;
					if (!TextUtils.isEmpty(sunSet)) {
						return Integer.parseInt(sunSet);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getSunset", e);
		}
		return todayAt(17);
	}
    
    /**
     * Same fallback rules as getSunset, with today's 6:00 as the default.
     */
    public int getSunRise(int index) {
		try {
			if (serviceWeathers != null) {
				ServiceWeather serviceWeather = serviceWeathers[index];
				if (serviceWeather != null) {
					String sunRise = serviceWeather.sunRiseTime;
					if (!TextUtils.isEmpty(sunRise)) {
						return Integer.parseInt(sunRise);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getSunRise", e);
		}
		return todayAt(6);
	}

    // epoch seconds of today at the given hour
    private static int todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Calendar.set leaves the milliseconds of the current instant in place, but dividing by
        // 1000 drops them, so the result is a whole second matching the sunrise and sunset units.
        return (int) (c.getTimeInMillis() / 1000);
    }

    // maps a service weather icon code to one of the local weather types
    private static int getType(int weathericon, boolean isnight)
    {
    	// Any code not listed, including -1 from getWeatherIcon when there is no entry, keeps this
    	// sunny default, so NA is never returned.
    	int type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
            switch (weathericon) {
                // Only the sunny and cloudy groups have day and night variants; the rain, snow,
                // fog, dust and overcast codes below ignore isnight, e.g. code 3 at night gives
                // CLOUDY_NIGHT (3) but code 12 always gives RAINY_LIGHT.
                case 1:
                    type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
                    break;
                case 2:
                    type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
                    break;
                case 24:
                    type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
                    break;
                case 30:
                    type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
                    break;
                case 31:
                    type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
                    break;
                case 33:
                    type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
                    break;
                case 34:
                    type = isnight ? SUNNY_NIGHT : SUNNY_DAY;
                    break;
                case 3:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 4:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 6:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 32:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 7:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 35:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 36:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 38:
                    type = isnight ? CLOUDY_NIGHT : CLOUDY_DAY;
                    break;
                case 12:
                    type = RAINY_LIGHT;
                    break;
                case 13:
                    type = RAINY_MIDDLE;
                    break;
                case 14:
                    type = RAINY_MIDDLE;
                    break;
                case 39:
                    type = RAINY_MIDDLE;
                    break;
                case 40:
                    type = RAINY_MIDDLE;
                    break;
                case 18:
                    type = RAINY_HEAVY;
                    break;
                case 25:
                    type = RAINY_SNOW;
                    break;
                case 26:
                    type = RAINY_SNOW;
                    break;
                case 29:
                    type = RAINY_SNOW;
                    break;
                case 15:
                    type = RAINY_THUNDER;
                    break;
                case 16:
                    type = RAINY_THUNDER;
                    break;
                case 17:
                    type = RAINY_THUNDER;
                    break;
                case 42:
                    type = RAINY_THUNDER;
                    break;
                case 41:
                    type = RAINY_THUNDER;
                    break;
                case 19:
                    type = SNOWY_LIGHT;
                    break;
                case 20:
                    type = SNOWY_LIGHT;
                    break;
                case 21:
                    type = SNOWY_LIGHT;
                    break;
                case 43:
                    type = SNOWY_LIGHT;
                    break;
                case 22:
                    type = SNOWY_HEAVY;
                    break;
                case 23:
                    type = SNOWY_HEAVY;
                    break;
                case 44:
                    type = SNOWY_HEAVY;
                    break;
                case 11:
                    type = FOG;
                    break;
                case 5:
                    type = DUST;
                    break;
                case 37:
                    type = DUST;
                    break;
                case 8:
                    type = OVERCAST;
                    break;
                default:
                    break;
            }
      return type;
    }
    
    /**
     * Returns the short description from the night or day detail of the given entry, or null when
     * the array or entry is null; an index outside 0 to 4 throws.
     */
    private String getShortWeather(int index, boolean isNight)
    {
        if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[index];
			
			if (isNight) {
				if (serviceWeather != null) {
					return serviceWeather.nightDetailInfor.getShortWeatherDescription();
				}
			} else {
				if (serviceWeather != null) {
					return serviceWeather.dayDetailInfor.getShortWeatherDescription();
				}
			}
			
		}
		return null;
    }
    
    public int getWeatherBgColor(int weatherType){
    	// Opaque ARGB colors; this sky blue is used before data loads and for any type not listed,
    	// such as NA.
    	int bgColor = 0xff71D9FF;
    	if (!hasData) {
    		return bgColor;
		}
    	switch (weatherType) {
		case SUNNY_DAY:
			bgColor = 0xff71D9FF;
			Log.i("weatherBg", "SUNNY_DAY");
			break;
		case CLOUDY_DAY:
			bgColor = 0xff77C9F8;
			Log.i("weatherBg", "CLOUDY_DAY");
			break;
		case RAINY_LIGHT:
			bgColor = 0xff6A808A;
			Log.i("weatherBg", "RAINY_LIGHT");
			break;
		case RAINY_MIDDLE:
			bgColor = 0xff4B6774;
			Log.i("weatherBg", "RAINY_MIDDLE");
			break;
		case RAINY_HEAVY:
		case RAINY_THUNDER:
			bgColor = 0xff395462;
			Log.i("weatherBg", "RAINY_HEAVY or RAINY_THUNDER");
			break;
		case RAINY_SNOW:
			bgColor = 0xff32636F;
			Log.i("weatherBg", "RAINY_SNOW");
			break;
		case SNOWY_LIGHT:
			bgColor = 0xff65A3B2;
			Log.i("weatherBg", "SNOWY_LIGHT");
			break;
		case SNOWY_HEAVY:
			bgColor = 0xff30545D;
			Log.i("weatherBg", "SNOWY_HEAVY");
			break;
		case FOG:
			bgColor = 0xff9F9F9F;
			Log.i("weatherBg", "FOG");
			break;
		case DUST:
			bgColor = 0xff95753E;
			Log.i("weatherBg", "DUST");
			break;
		case OVERCAST:
			bgColor = 0xffA2BBC6;
			Log.i("weatherBg", "OVERCAST");
			break;
		// Both night types share one dark color, whatever the cloud cover.
		case CLOUDY_NIGHT:
		case SUNNY_NIGHT:
			bgColor = 0xff102D37;
			Log.i("weatherBg", "CLOUDY_NIGHT or SUNNY_NIGHT");
			break;

		default:
			break;
		}
    	
    	return bgColor;
    }

    public int getType()
    {
        // Today's type from today's icon code and the current day or night state.
        return getType(getWeatherIcon(), isNight(0));
    }
    
    public int getWeatherType(int index){
    	// a forecast day shows its day weather; only today can be night
    	boolean isNight = index == 0 && isNight(index);
        // No null checks here, so serviceWeathers and the entry at index must exist, unlike the
        // guarded getters elsewhere in this class.
        return isNight ? getType(serviceWeathers[index].getNightDetailInfor().getWeatherIcon(), isNight) :
        	getType(serviceWeathers[index].getDayDetailInfor().getWeatherIcon(),isNight);
    }

    public int getWeatherIcon(int index){
    	Log.i("Zqicon", "current bottom icon:"+getWeatherType(index));
    	// getWeatherType is evaluated twice, once for the log and once for the lookup, so both
    	// calls read the clock separately.
    	return icons[getWeatherType(index)];
    }
    
    public String getCurrentAqi(){
    	String aqi = null;
    	if (serviceWeathers != null) {
			// Guards only the array, so entry 0 and its LivingData must be non-null.
			LivingData livingData = serviceWeathers[0].getLivingData();
			aqi = livingData.getAirQuality();
		}
    	return aqi;
    }
    
    /**
     * Today's full description, taken from the night detail after sunset and the day detail
     * otherwise; getDayShortDescription and getNightShortDescription below pick one side for any
     * index.
     */
    public String getShortDescription(){
    	String shortDescription = null;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				shortDescription = isNight(0) ? serviceWeather.getNightDetailInfor()
						.getWeatherDescription() : serviceWeather.getDayDetailInfor()
						.getWeatherDescription();
			}
		}
    	return shortDescription;
    }
   
    public String getDayShortDescription(int index){
    	String shortDescription = null;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[index];
			if (serviceWeather != null) {
				shortDescription = serviceWeather.getDayDetailInfor()
						.getWeatherDescription();
			}
		}
    	return shortDescription;
    }
    
    public String getNightShortDescription(int index){
    	String shortDescription = null;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[index];
			if (serviceWeather != null) {
				shortDescription = serviceWeather.getNightDetailInfor()
						.getWeatherDescription();
			}
		}
    	return shortDescription;
    }
    
    public int getWeatherIcon(){
    	// -1 when there is no entry; through getType it still maps to a sunny type.
    	int weatherIcon = -1;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				weatherIcon = isNight(0) ? serviceWeather.getNightDetailInfor().getWeatherIcon() :
		    		serviceWeather.getDayDetailInfor().getWeatherIcon();
			}
		}
    	return weatherIcon;
    }
    
    
    public int getIcon()
    {
        // Drawable for today, using the same icon code and night rule as getType().
        return getWeatherIconRes(getWeatherIcon(), isNight(0));
    }

    public int getDayType(int index){
    	// Falls back to SUNNY_DAY when there is no entry; getNightType falls back to SUNNY_NIGHT
    	// the same way.
    	int dayType = SUNNY_DAY; //default type
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[index];
			if (serviceWeather != null) {
				dayType = getType(serviceWeather.dayDetailInfor.getWeatherIcon(), false);
			}
		}
    	return dayType;
    }
    
    public int getNightType(int index){
    	int nightType = SUNNY_NIGHT; // default type
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[index];
			if (serviceWeather != null) {
				nightType = getType(serviceWeather.nightDetailInfor.getWeatherIcon(), true);
			}
		}
    	return nightType;
    }

    public static String getLastUpdateString(long updateTime)
    {
        String updatedAtStr;
        // Within eight hours the last_updated_time text gets the local hour and minute; older data
        // gets the fixed updated_at_days text instead.
        if (updateTime + DATA_EXPIRED_MS >= System.currentTimeMillis()) {
            Date date = new Date(updateTime);
            updatedAtStr = App.getContext().getString(R.string.last_updated_time,
                    date.getHours(), date.getMinutes());
        } else {
            updatedAtStr = App.getContext().getString(R.string.updated_at_days);
        }
        return updatedAtStr;
    }

    private static int getWeatherIconRes(int weathericon, boolean isnight)
    {
            // Icon code to drawable in two steps: code to type constant, then type constant to
            // icons index.
            return icons[getType(weathericon, isnight)];
    }
    
    /**
     * These icon getters use the day or night detail as asked, regardless of the current time.
     */
    public int getDayIcon(){
    	return icons[getDayType(0)];
    }
    public int getNightIcon(){
    	return icons[getNightType(0)];
    }
    public int getWeatherDayIcon(int index){
    	return icons[getDayType(index)];
    }
    
    public int getWeatherNightIcon(int index){
    	return icons[getNightType(index)];
    }

    /**
     * Ignores instance state; e.g. 10 mph gives 10 * 1609.344 / 3600 = 4.47, rounded to 4, and 20
     * mph gives 8.94, rounded to 9.
     */
    public int getUnitWindSpeed(double windSpeed)
    {
        // miles per hour to metres per second
        return (int) Math.round(windSpeed * 1609.344 / 3600);
    }

    public String getWeatherDayFormatDescribe(int index){
    	int dayType = getDayType(index);
    	// The string array is indexed by type constant, so its entries must follow the constants'
    	// order up to OVERCAST; NA is remapped to sunny first.
    	if (dayType == NA) {
			dayType = SUNNY_DAY;
		}
    	return App.getContext().getResources().getStringArray(R.array.weather_format_describe)[dayType];
    }
    public String getDayFormatDescribe(){
    	int dayType = getDayType(0);
    	if (dayType == NA) {
			dayType = SUNNY_DAY;
		}
    	return App.getContext().getResources().getStringArray(R.array.weather_format_describe)[dayType];
    }
    
    public String getWeatherNightFormatDescribe(int index){
    	int nightType = getNightType(index);
    	if (nightType == NA) {
			nightType = SUNNY_NIGHT;
		}
    	return App.getContext().getResources().getStringArray(R.array.weather_format_describe)[nightType];
    }
    public String getNightFormatDescribe(){
    	int weatherType = getNightType(0);
    	if (weatherType == NA) {
    		weatherType = SUNNY_NIGHT;
    	}
    	return App.getContext().getResources().getStringArray(R.array.weather_format_describe)[weatherType];
    }
    
    /**
     * Picks the night or day text for today by the current time, as getShortDescription does.
     */
    public String getFormatDescribe(){
    	return isNight(0) ? getNightFormatDescribe() : getDayFormatDescribe();
    }
    
    /**
     * futureDtIndex is an array index into serviceWeathers (0 to 4), not a TODAY-style day number.
     */
    public int getFutureMaxTemperature(int futureDtIndex){
    	int maxTemperature = INVALID_TEMPERATURE;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[futureDtIndex];
			if (serviceWeather != null) {
				maxTemperature = serviceWeather.getMaxTemp();
			}
		}
    	return maxTemperature;
    }
    
    public int getCurrentTemperature(){
    	int current = INVALID_TEMPERATURE;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				// No live reading is used: daytime reports the day's maximum and night reports its
				// minimum as the current temperature.
				if (!isNight(0)) {
					Log.i("temp", ""+serviceWeather.getMaxTemp());
					current = serviceWeather.getMaxTemp();
				} else {
					Log.i("temp", ""+serviceWeather.getMinTemp());
					current = serviceWeather.getMinTemp();
				}
			}
		}
    	return current;
    }
    
    public int getMaxTemperature(){
    	int maxTemperature = INVALID_TEMPERATURE;
    	 if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				 maxTemperature = serviceWeather.getMaxTemp();
			}
		}
    	return maxTemperature;
    }
    
    public int getFutureMinTemperature(int futureDtIndex){
    	int minTemperature = INVALID_TEMPERATURE;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[futureDtIndex];
			if (serviceWeather != null) {
				minTemperature = serviceWeather.getMinTemp();
			}
		}
    	return minTemperature;
    }
    
    public int getMinTemperature(){
    	int minTemperature = INVALID_TEMPERATURE;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				minTemperature = serviceWeather.getMinTemp();
			}
		}
    	return minTemperature;
    }
    
    public int getCurrentRelFeelTemp(){
    	int relFeelTemp = INVALID_TEMPERATURE;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				// Same day-max, night-min choice as getCurrentTemperature, applied to the felt
				// temperature.
				if (!isNight(0)) {
					Log.i("temp", "rel"+serviceWeather.getMaxRelFeelTemp());
					relFeelTemp = serviceWeather.getMaxRelFeelTemp();
				} else {
					Log.i("temp", "rel"+serviceWeather.getMinRelFeelTemp());
					relFeelTemp = serviceWeather.getMinRelFeelTemp();
				}
			}
		}
    	return relFeelTemp;
    }
    
    public int getMaxRelFeelTemp(){
    	int relFeelTemp = INVALID_TEMPERATURE;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				relFeelTemp = serviceWeather.getMaxRelFeelTemp();
			}
		}
    	return relFeelTemp;
    }
    
    public int getMinRelFeelTemp(){
    	int relFeelTemp = INVALID_TEMPERATURE;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				relFeelTemp = serviceWeather.getMinRelFeelTemp();
			}
		}
    	return relFeelTemp;
    }

    /**
     * Checked only by getMoodWeather and getWeatherBgColor; the other getters read serviceWeathers
     * whether or not this is set.
     */
    public boolean hasData = false;

    /**
     * Stays -1 when built through the no-argument constructor.
     */
    public int cityId = -1;

    public String city;
    
    /**
     * Name used in the mood string; null for the auto-locate entry and for cityId 1.
     */
    public String relCity;
    
    public String prov;

    public String latitude;

    public String longitude;

    /**
     * Five entries after construction, index 0 being today; every getter indexes it directly.
     */
    public ServiceWeather[] serviceWeathers;
    
    public long updateDate;

    /**
     * Compares with the localized label, so a null city gives false.
     */
    public boolean isAutoLocate(){
    	String autoLocate = App.getContext().getString(R.string.auto_locate);
    	return autoLocate.equals(city);
    }

    /**
     * Builds "<localized wind> <speed> <unit>" from today's night or day detail, converting the
     * gust speed, not an average speed, to whole metres per second.
     */
    public String getWindDescription(){
    	boolean isNight = isNight(0);
    	String windDescription = null;
    	if (serviceWeathers != null) {
			ServiceWeather serviceWeather = serviceWeathers[0];
			if (serviceWeather != null) {
				WeatherDetailInfor detailInfor = isNight ? serviceWeather.getNightDetailInfor() :
					serviceWeather.getDayDetailInfor();
				if (detailInfor != null) {
					int speed = getUnitWindSpeed(detailInfor.getWindGustSpeed());
					windDescription = detailInfor.getWindLocalized() + " " + speed + " "
							+ App.getContext().getResources().getString(R.string.windSpeedUnit);
				}
			}
		}
    	return windDescription;
    }
    
}
