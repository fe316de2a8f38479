/*
 * Turns JSON text from a weather and location service into app objects: city search results into
 * City arrays or single fields, and a five-day forecast into the ServiceWeather slots of a
 * WeatherData. Each method parses its own input string and handles JSONException itself, logging
 * the stack trace and keeping whatever it had built so far, so callers get null elements or partly
 * filled objects rather than exceptions. getWeatherFiveDayData hands the day and night halves of
 * each forecast to setDayOrNightInfor, and every temperature it stores goes through
 * getDegreeTemperature.
 */
package com.dravinex.zqUtil.tools;

import android.text.TextUtils;
import android.util.Log;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.model.City;
import com.dravinex.zqWeatherEn.model.ServiceWeather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of calls.
 */
public class JsonTools {

    /**
     * Expects a JSON array of city objects, each with Key and LocalizedName; the LocalizedName
     * inside AdministrativeArea becomes the province and the one inside Country becomes the
     * country. Returns null when the array is empty or the text is not an array.
     */
    public City[] getCityArrays(String cityJson) {
        City[] cityArray = null;
        try {
        	JSONArray jsonArray = new JSONArray(cityJson); 
            if( jsonArray != null && jsonArray.length() > 0){
            	cityArray = new City[jsonArray.length()];
                for(int i = 0; i < jsonArray.length(); i++){
                	JSONObject jo1 = jsonArray.getJSONObject(i);
                	String cityKey = jo1.getString("Key");
                	String name = jo1.getString("LocalizedName");
                	// optString yields an empty string when AdministrativeArea or Country is
                	// absent, and parsing that throws, which ends the loop; the array allocated so
                	// far is still returned, with null in the slots not yet filled.
                	String prov = new JSONObject(jo1.optString("AdministrativeArea")).optString("LocalizedName");
                	String country = new JSONObject(jo1.optString("Country")).optString("LocalizedName");
                	cityArray[i] = new City(cityKey, name, prov, country);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cityArray;
    }
    /**
     * Reads only the first result and returns {city, administrative area}, both as English names.
     */
    public String[] getEnglishCity(String cityJson) {
    	String[] city = new String[2];
    	try {
    		JSONArray jsonArray = new JSONArray(cityJson); 
    		JSONObject jo1 = jsonArray.getJSONObject(0);
    		JSONArray ja = jo1.getJSONArray("SupplementalAdminAreas");
    		// The city name comes from the first SupplementalAdminAreas entry when that array is
    		// non-empty, otherwise from the result itself; an empty first entry leaves city[0]
    		// null, and a missing key leaves the remaining slots null.
    		if(ja.length()>0) {
    			JSONObject jo2 = ja.getJSONObject(0);
    			if(jo2.length() >0) {
    			    city[0] = jo2.getString("EnglishName");
    			}
    		} else {
    			city[0] = jo1.getString("EnglishName"); 
    		}
    		city[1] = jo1.getJSONObject("AdministrativeArea").getString("EnglishName");
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return city;
    }
    /**
     * Takes a single location object, not an array, and returns {latitude, longitude} from its
     * GeoPosition in that order; a slot stays null when its value is missing or parsing fails
     * before it.
     */
    public Double[] getLongitudeAndLatitude(String json){
        Double[] cor = new Double[2];
        try{
        	JSONObject jsoDegree;
			jsoDegree = new JSONObject(json).getJSONObject("GeoPosition");
			cor[0] =  jsoDegree.getDouble("Latitude");
        	cor[1] =  jsoDegree.getDouble("Longitude");
        	Log.i("KKKKKK", cor[0]+"- - -"+ cor[1]);
        } catch(JSONException je){
            je.printStackTrace();
        }
        return cor;
    }
    /**
     * Updates the city names in weatherData from a single location object, preferring
     * LocalizedName and falling back to EnglishName when that is empty.
     */
    public void setNewLanguageCityInfo(WeatherData weatherData, String json){
        try{
        	JSONObject jo2;
			jo2 = new JSONObject(json);
			String city = jo2.optString("LocalizedName");
			if (TextUtils.isEmpty(city)) {
				city = jo2.optString("EnglishName");
			}
			// AdministrativeArea is read as a string and parsed again to get its localized name,
			// and a missing object makes this parse throw; because every write to weatherData
			// comes after this point, a failed parse leaves weatherData unchanged.
			String prov = jo2.optString("AdministrativeArea");
			prov = new JSONObject(prov).optString("LocalizedName");
			Log.i("setNewLanguageCityInfo", city);
			//自动定位的城市保留原来的显示名称
		    if (!(weatherData.city).equals(App.getContext().getString(R.string.auto_locate))
		        && weatherData.cityId != 1) {
		        weatherData.city = city;
		    }
			// relCity and prov are written whether or not the display name above was replaced.
			weatherData.relCity = city;
			weatherData.prov = prov;
        } catch(JSONException je){
            je.printStackTrace();
        }
    }
    
    /**
     * Returns the Key of the first result, or null for an empty array, malformed text or a missing
     * Key, since every Exception is caught here and not only JSONException.
     */
    public String getCityKey(String json){
    	String cityKey = null;
		try {
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jo1 = jsonArray.getJSONObject(0);
			cityKey = jo1.getString("Key");
		} catch (Exception e) {
			//获取不到cityKey
			cityKey = null;
		}
	    
	    return cityKey;
	}
    
    /**
     * Fills one ServiceWeather per slot of weatherData.serviceWeathers from the DailyForecasts
     * entry at the same index, so the response needs at least as many daily entries as there are
     * slots. The whole loop sits in one try block: a parse error on day i stops the remaining
     * days, while days before i keep their data.
     */
    public void getWeatherFiveDayData(WeatherData weatherData, String json) {
		try {
			JSONObject joWeather = new JSONObject(json);
			JSONObject joHeadline = new JSONObject(joWeather.getString("Headline"));
			JSONArray jaDailyForecasts = new JSONArray(joWeather.getString("DailyForecasts"));
			weatherData.setFutureText(joHeadline.getString("Text"));
			JSONObject joT;
			JSONObject joSun,joMoon,joTemperature,joMaximum,joMinimum,joRealFeelTemperature,joRealFeelMaximum,joRealFeelMinimum;//json对象
			JSONArray jaAirAndPollen;
			JSONObject joAQI,joGress,joMold,joRagWeed,joTree,joUVIndex;
			for (int i = 0; i < weatherData.serviceWeathers.length; i++) {
			    joT = new JSONObject(jaDailyForecasts.get(i).toString());
			    joSun = new JSONObject(joT.getString("Sun"));
				joMoon = new JSONObject(joT.getString("Moon"));
				joTemperature = new JSONObject(joT.getString("Temperature"));
				
				joMaximum = new JSONObject(joTemperature.getString("Maximum"));
				joMinimum = new JSONObject(joTemperature.getString("Minimum"));
				joRealFeelTemperature = new JSONObject(joT.getString("RealFeelTemperature"));
				joRealFeelMaximum = new JSONObject(joRealFeelTemperature.getString("Maximum"));
				joRealFeelMinimum = new JSONObject(joRealFeelTemperature.getString("Minimum"));
				// AirAndPollen entries are taken by position, not by their own names: index 0
				// feeds setAirQuality, 1 to 4 feed setGress, setMold, setRagweed and setTree in
				// that order, and 5 feeds setUVIndex, so a list with fewer than six entries throws
				// here.
				jaAirAndPollen = new JSONArray(joT.get("AirAndPollen").toString());
				joAQI = new JSONObject(jaAirAndPollen.get(0).toString());
				joGress = new JSONObject(jaAirAndPollen.get(1).toString());
				joMold = new JSONObject(jaAirAndPollen.get(2).toString());
				joRagWeed = new JSONObject(jaAirAndPollen.get(3).toString());
				joTree = new JSONObject(jaAirAndPollen.get(4).toString());
				joUVIndex = new JSONObject(jaAirAndPollen.get(5).toString());
				if(weatherData.serviceWeathers!=null){
					ServiceWeather serviceWeather = weatherData.serviceWeathers[i];
					if(serviceWeather!=null){
						// Sun and moon times are stored as the raw epoch strings, with no
						// conversion.
						serviceWeather.setSunRiseTime(joSun.getString("EpochRise"));
						serviceWeather.setSunSetTime(joSun.getString("EpochSet"));
						
						serviceWeather.setMoonRiseTime(joMoon.getString("EpochRise"));
						serviceWeather.setMoonSetTime(joMoon.getString("EpochSet"));
						// Temperature values are read as integers in Fahrenheit and stored in
						// Celsius; for example 50 becomes 10.
						serviceWeather.setMaxTemp(getDegreeTemperature(joMaximum.getInt("Value")));
						serviceWeather.setMinTemp(getDegreeTemperature(joMinimum.getInt("Value")));
						serviceWeather.setMaxRelFeelTemp(getDegreeTemperature(joRealFeelMaximum.getInt("Value")));
						serviceWeather.setMinRelFeelTemp(getDegreeTemperature(joRealFeelMinimum.getInt("Value")));
						
						serviceWeather.setHoursOfSun(joT.getDouble("HoursOfSun"));
						
						
						serviceWeather.livingData.setAirQuality(joAQI.getString("Category"));
						serviceWeather.livingData.setGress(joGress.getString("Category"));
						serviceWeather.livingData.setMold(joMold.getString("Category"));
						serviceWeather.livingData.setRagweed(joRagWeed.getString("Category"));
						serviceWeather.livingData.setTree(joTree.getString("Category"));
						serviceWeather.livingData.setUVIndex(joUVIndex.getString("Category"));
						//当天白天、晚上天气详情
						setDayOrNightInfor("Day", i, weatherData, joT, serviceWeather);
						setDayOrNightInfor("Night", i, weatherData, joT, serviceWeather);
					}else{
						Log.e("", "serviceWeather null");
					}
				}else{
					Log.e("", "serviceWeathers null");
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Copies one half-day block of forecast jo into the matching detail object; any oneDay other
     * than "Day" is treated as Night. The two branches differ only in the key read and the target
     * object, so a change to one must be made in the other as well.
     */
    private void setDayOrNightInfor(String oneDay, int i, WeatherData weatherData, JSONObject jo, ServiceWeather serviceWeather){
    	JSONObject joDayOrNightInfor;
		JSONObject joWind,joSpeed,joWindDirection,joRain,joSnow,joIce;
    	if(oneDay.equals("Day")){
    		try {
				joDayOrNightInfor = new JSONObject(jo.getString("Day"));
				joWind = new JSONObject(joDayOrNightInfor.getString("Wind"));
				joSpeed = new JSONObject(joWind.getString("Speed"));
				joWindDirection = new JSONObject(joWind.getString("Direction"));
				// Rain, Snow and Ice are read with optString and then parsed, so if any of them is
				// absent the parse throws before any setter below runs, and this half-day keeps
				// its previous values.
				joRain = new JSONObject(joDayOrNightInfor.optString("Rain"));
				joSnow = new JSONObject(joDayOrNightInfor.optString("Snow"));
				joIce = new JSONObject(joDayOrNightInfor.optString("Ice"));
				
				
				serviceWeather.dayDetailInfor.setWeatherIcon(joDayOrNightInfor.optInt("Icon"));
				serviceWeather.dayDetailInfor.setShortWeatherDescription(joDayOrNightInfor.optString("IconPhrase"));
				serviceWeather.dayDetailInfor.setWeatherDescription(joDayOrNightInfor.optString("ShortPhrase"));
				// LongPhrase and the five probabilities are read with get, so a missing one throws
				// after the setters above have already run, leaving the detail partly updated; the
				// opt reads fall back to 0 for ints, NaN for doubles and an empty string for text.
				serviceWeather.dayDetailInfor.setLongWeatherDescription(joDayOrNightInfor.getString("LongPhrase"));
				serviceWeather.dayDetailInfor.setPerfcipitationProbability(joDayOrNightInfor.getInt("PrecipitationProbability"));
				serviceWeather.dayDetailInfor.setThunderstormProbability(joDayOrNightInfor.getInt("ThunderstormProbability"));
				serviceWeather.dayDetailInfor.setRainProbability(joDayOrNightInfor.getInt("RainProbability"));
				serviceWeather.dayDetailInfor.setSnowProbability(joDayOrNightInfor.getInt("SnowProbability"));
				serviceWeather.dayDetailInfor.setIceProbability(joDayOrNightInfor.getInt("IceProbability"));
				serviceWeather.dayDetailInfor.setWindGustSpeed(joSpeed.optDouble("Value"));
				
				serviceWeather.dayDetailInfor.setWindDegree(joWindDirection.optInt("Degrees"));
				serviceWeather.dayDetailInfor.setWindLocalized(joWindDirection.optString("Localized"));
				serviceWeather.dayDetailInfor.setWindEnLocalized(joWindDirection.optString("English"));
				serviceWeather.dayDetailInfor.setRainValue(joRain.optDouble("Value"));
				serviceWeather.dayDetailInfor.setSnowValue(joSnow.optDouble("Value"));
				serviceWeather.dayDetailInfor.setIceValue(joIce.optDouble("Value"));
				
				serviceWeather.dayDetailInfor.setHoursOfPrecipitation(joDayOrNightInfor.optDouble("HoursOfPrecipitation"));
				serviceWeather.dayDetailInfor.setHoursOfRain(joDayOrNightInfor.optDouble("HoursOfRain"));
				serviceWeather.dayDetailInfor.setCloudOver(joDayOrNightInfor.optInt("CloudCover"));
				
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}else{
    		try {
				// Same steps as the Day branch, writing into nightDetailInfor instead.
				joDayOrNightInfor = new JSONObject(jo.getString("Night"));
				joWind = new JSONObject(joDayOrNightInfor.getString("Wind"));
				joSpeed = new JSONObject(joWind.getString("Speed"));
				joWindDirection = new JSONObject(joWind.getString("Direction"));
				joRain = new JSONObject(joDayOrNightInfor.optString("Rain"));
				joSnow = new JSONObject(joDayOrNightInfor.optString("Snow"));
				joIce = new JSONObject(joDayOrNightInfor.optString("Ice"));
				
				serviceWeather.nightDetailInfor.setWeatherIcon(joDayOrNightInfor.optInt("Icon"));
				serviceWeather.nightDetailInfor.setShortWeatherDescription(joDayOrNightInfor.optString("IconPhrase"));
				serviceWeather.nightDetailInfor.setWeatherDescription(joDayOrNightInfor.optString("ShortPhrase"));
				serviceWeather.nightDetailInfor.setLongWeatherDescription(joDayOrNightInfor.getString("LongPhrase"));
				serviceWeather.nightDetailInfor.setPerfcipitationProbability(joDayOrNightInfor.getInt("PrecipitationProbability"));
				serviceWeather.nightDetailInfor.setThunderstormProbability(joDayOrNightInfor.getInt("ThunderstormProbability"));
				serviceWeather.nightDetailInfor.setRainProbability(joDayOrNightInfor.getInt("RainProbability"));
				serviceWeather.nightDetailInfor.setSnowProbability(joDayOrNightInfor.getInt("SnowProbability"));
				serviceWeather.nightDetailInfor.setIceProbability(joDayOrNightInfor.getInt("IceProbability"));
				serviceWeather.nightDetailInfor.setWindGustSpeed(joSpeed.optDouble("Value"));
				
				serviceWeather.nightDetailInfor.setWindDegree(joWindDirection.optInt("Degrees"));
				serviceWeather.nightDetailInfor.setWindLocalized(joWindDirection.optString("Localized"));
				serviceWeather.nightDetailInfor.setWindEnLocalized(joWindDirection.optString("English"));
				serviceWeather.nightDetailInfor.setRainValue(joRain.optDouble("Value"));
				serviceWeather.nightDetailInfor.setSnowValue(joSnow.optDouble("Value"));
				serviceWeather.nightDetailInfor.setIceValue(joIce.optDouble("Value"));
				
				serviceWeather.nightDetailInfor.setHoursOfPrecipitation(joDayOrNightInfor.optDouble("HoursOfPrecipitation"));
				serviceWeather.nightDetailInfor.setHoursOfRain(joDayOrNightInfor.optDouble("HoursOfRain"));
				serviceWeather.nightDetailInfor.setCloudOver(joDayOrNightInfor.optInt("CloudCover"));
				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Converts with float division and rounds to the nearest integer: 0 gives -32 / 1.8 = -17.78,
     * which rounds to -18, and 212 gives 100.
     */
    public int getDegreeTemperature(int fahrenheit){
		int degree = 0;
		//华氏度转摄氏度
		degree = Math.round((fahrenheit - 32) / 1.8f);
		return degree;
	}
}
