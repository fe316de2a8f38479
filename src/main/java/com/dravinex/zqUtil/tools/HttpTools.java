/*
 * Wraps AccuWeather HTTP requests for city search and autocomplete, city keys, five-day forecasts
 * and localized city details. Each request goes through getJsonResultData, which performs a
 * blocking GET and records success or failure through UmengCustomEvent. The response language
 * comes from the App context's current locale. Most public methods run on the caller's thread and
 * swallow exceptions, returning null or leaving data unchanged on failure. getSearchCitys is the
 * asynchronous one: it runs on a two-thread pool and hands the raw JSON to searchCallBackListener.
 */
package com.dravinex.zqUtil.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.WeatherData;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpTools {

    private Context context;

    private JsonTools jsonTools;
    /**
     * Two worker threads. Only getSearchCitys submits work to it.
     */
    private ExecutorService pool;
    /**
     * Written by getSearchCitys and read later by the pooled task. A second call before the task
     * runs changes the URL the earlier task fetches.
     */
    private String searchUrl;
    private SearchCallBackListener searchCallBackListener;

    public interface SearchCallBackListener {
        public void searchCallBack(String response);
    }

    public void setSearchListener(SearchCallBackListener searchCallBackListener) {
        this.searchCallBackListener = searchCallBackListener;
    }

    public HttpTools(Context c) {
        context = c;
        if (pool == null) {
            pool = Executors.newFixedThreadPool(2);
        }
        if(jsonTools == null)
        	jsonTools = new JsonTools();
    }

    // keeps the api key out of the log
    private static String maskApiKey(String url) {
        return url == null ? null : url.replaceAll("apikey=[^&]*", "apikey=***");
    }
    
    /**
     * Looks up the location by key in the current locale language. JsonTools then updates the city
     * info and coordinates in place. An empty response or an exception leaves weatherData
     * untouched.
     */
    public void changeCityLanguage(WeatherData weatherData, String cityKey) {
    	try {
			String language = App.getContext().getResources().getConfiguration().locale
					.getLanguage();
			String urlString = "http://api.accuweather.com/locations/v1/" + URLEncoder.encode(cityKey, "utf-8") + ".json?apikey=YOUR_ACCUWEATHER_API_KEY&language=" + language;
			String cityWeather= getJsonResultData(urlString);
			if(!TextUtils.isEmpty(cityWeather)) {
				jsonTools.setNewLanguageCityInfo(weatherData, cityWeather);
				Double[] d = jsonTools.getLongitudeAndLatitude(cityWeather);
				weatherData.latitude = d[0] + "";//latitude, longitude
				weatherData.longitude = d[1] + "";
			} 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Returns null when cityKey is empty or the request fails.
     */
    public String getCityFromAccuWeather(String cityName, String cityKey) {
        String jsonData = null;
        try {
            if (!TextUtils.isEmpty(cityKey)) {
                Log.i("he", cityKey);
                jsonData = getCityWeather(cityKey);
                Log.i("he", "weather---" + jsonData);
            } else {
                Log.i("he", "data null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }
    
    /*     
     * 语言: 1. zh 中文 2. vi 越南语 3. en 英语
     * */
    private String getCityWeather(String cityKey) {
        String result = null;
        String url = null;
        try {
            if (App.getContext().getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                url = "http://api.accuweather.com/forecasts/v1/daily/5day/" + URLEncoder.encode(cityKey, "utf-8") + ".json?apikey=YOUR_ACCUWEATHER_API_KEY&language=zh&details=true";
                result = getJsonResultData(url);
                Log.i("qjq", "url:---" + maskApiKey(url));
            } else if(App.getContext().getResources().getConfiguration().locale.getLanguage().equals("vi") ) {
                url = "http://api.accuweather.com/forecasts/v1/daily/5day/" + URLEncoder.encode(cityKey, "utf-8") + ".json?apikey=YOUR_ACCUWEATHER_API_KEY&language=vi&details=true";
                result = getJsonResultData(url);
                Log.i("qjq", "url:---" + maskApiKey(url));
            } else {
                url = "http://api.accuweather.com/forecasts/v1/daily/5day/" + URLEncoder.encode(cityKey, "utf-8") + ".json?apikey=YOUR_ACCUWEATHER_API_KEY&language=en&details=true";
                result = getJsonResultData(url);
                Log.i("qjq", "url:---" + maskApiKey(url));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Creates a fresh client for each call with 30-second connect and read timeouts, and shuts its
     * connection manager down afterwards. A non-200 status returns null, which is why callers test
     * the result with TextUtils.isEmpty. This blocks the calling thread for the whole request.
     */
    private String getJsonResultData(String url) throws Exception {
        String result = null;
        HttpGet httpGet = new HttpGet(url);
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        if (httpResponse.getStatusLine().getStatusCode() ==
            HttpStatus.SC_OK) {
            result = EntityUtils.toString(httpResponse.getEntity());
            UmengCustomEvent.updateSuccess(App.getContext());
        } else { 
            Log.i("qjq", "url访问失败");
            UmengCustomEvent.updateFailed(App.getContext());
        }
        httpClient.getConnectionManager().shutdown();
        return result;
    }
    
    /*
     * 中文切换为英文
     */
    public void changeCityToEn(WeatherData weatherData, String cityName) {
    	try {
    		String cityString = null;
    		// Searches with language=zh. JsonTools returns the city name in s[0] and the province
    		// in s[1].
    		String urlString = "http://api.accuweather.com/locations/v1/cities/search.json?q=" + URLEncoder.encode(cityName, "utf-8") + "&apikey=YOUR_ACCUWEATHER_API_KEY&language=zh";
    		cityString = getJsonResultData(urlString);
    		if(!TextUtils.isEmpty(cityString)) {
				String[] s = jsonTools.getEnglishCity(cityString);
				weatherData.relCity = s[0];
				weatherData.prov = s[1];
				Log.i("autoLocate", maskApiKey(urlString));
				Log.i("autoLocate", "city" + s[0] + "^^^prov:" + s[1]);
			}
    		TextUtils.isEmpty(weatherData.relCity);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * The URL is built on the caller's thread, and the request runs on the pool. The pool calls
     * the Thread's run method as a plain Runnable. The callback therefore fires on a pool thread,
     * and only when the response is non-empty, so searchCallBackListener must be set before this
     * is called.
     */
    public void getSearchCitys(String s_word) {
    	try {
    		//读取当前的语言
    		if(App.getContext().getResources().getConfiguration().locale
    				.getLanguage().equals("zh")){
    			searchUrl = "http://api.accuweather.com/locations/v1/cities/autocomplete?q=" + URLEncoder.encode(s_word,"utf-8")+ "&apikey=YOUR_ACCUWEATHER_API_KEY&language=zh";
    			Log.i("search", maskApiKey(searchUrl));
    		}else if(App.getContext().getResources().getConfiguration().locale
    				.getLanguage().equals("vi")){
    			searchUrl = "http://api.accuweather.com/locations/v1/cities/autocomplete?q=" + URLEncoder.encode(s_word,"utf-8")+ "&apikey=YOUR_ACCUWEATHER_API_KEY&language=vi";
    			Log.i("search", maskApiKey(searchUrl));
    		}else{
    			searchUrl = "http://api.accuweather.com/locations/v1/cities/autocomplete?q=" + URLEncoder.encode(s_word,"utf-8")+ "&apikey=YOUR_ACCUWEATHER_API_KEY&language=en";
    			Log.i("search", maskApiKey(searchUrl));
    		}
    		Thread searchThread = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					if (!TextUtils.isEmpty(searchUrl)) {
    						String cityString =  getJsonResultData(searchUrl);
    						if(!TextUtils.isEmpty(cityString)) {
    							searchCallBackListener.searchCallBack(cityString);
    						}
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		});
    		pool.execute(searchThread);
    	}catch(Exception e){
    		
    	}
    }

    /**
     * Writes the given bytes to jsonWeather.txt at the root of external storage, deleting any
     * existing file first.
     */
    private void createWeatherDataFile(byte[] b) {
        File destDir = Environment.getExternalStorageDirectory();
        File weatherData = new File(destDir, "jsonWeather.txt");
        if (weatherData.exists()) {
            weatherData.delete();
        } else {
            weatherData.mkdirs();
        }
        try {
           FileOutputStream fileOutputStream = new FileOutputStream(weatherData);
           fileOutputStream.write(b);
           fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only zh gets Chinese results here, and every other language, including vi, uses en. Failures
     * return null.
     */
    public String getAutoLocateCityKey(String cityName) {
    	String cityKey = null;
    	try{
    		 //读取当前的语言；目前只分为中文或英文
    		if(App.getContext().getResources().getConfiguration().locale
					.getLanguage().equals("zh")){
				String searchUrl1 = "http://api.accuweather.com/locations/v1/cities/autocomplete?q=" + URLEncoder.encode(cityName,"utf-8")+ "&apikey=YOUR_ACCUWEATHER_API_KEY&language=zh";
				Log.i("search", maskApiKey(searchUrl1));
				String searchString = getJsonResultData(searchUrl1);
				if(!TextUtils.isEmpty(searchString)) {
					cityKey = jsonTools.getCityKey(searchString);
				}
		   }else{
			   String searchUrl1 = "http://api.accuweather.com/locations/v1/cities/autocomplete?q=" + URLEncoder.encode(cityName,"utf-8")+ "&apikey=YOUR_ACCUWEATHER_API_KEY&language=en";
			   Log.i("search", maskApiKey(searchUrl1));
			   String searchString = getJsonResultData(searchUrl1);
			   if(!TextUtils.isEmpty(searchString)) {
				   cityKey = jsonTools.getCityKey(searchString);
			   }
		   }
    	} catch(Exception e) {
    		
    	}
    	return cityKey;
    }
    
	/**
	 * Passes the locale's language code straight through, for example "vi". It returns null on an
	 * empty response or on any exception.
	 */
	public String getCityKey(String cityName) {
		String cityKey = null;
		try {
			String local = App.getContext().getResources().getConfiguration().locale.getLanguage();
			String urlString = "http://api.accuweather.com/locations/v1/cities/autocomplete?q=" + URLEncoder.encode(cityName, "utf-8") + "&apikey=YOUR_ACCUWEATHER_API_KEY&language=" + local;
			Log.i("search", maskApiKey(urlString));
			String getCityString = getJsonResultData(urlString);
			if(!TextUtils.isEmpty(getCityString)) {
				cityKey = jsonTools.getCityKey(getCityString);
			}
		} catch (Exception e) {
		}
		return cityKey;
	}
}
