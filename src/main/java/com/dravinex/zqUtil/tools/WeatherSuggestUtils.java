/*
 * Fetches a short weather tip for every city in the configured list from a remote XML service and
 * caches each tip in shared preferences, keyed by city name. getSelf creates the single instance
 * on first use. Its constructor opens the preferences file and one editor. getWeatherSuggest reads
 * from that file, and the background task writes to it through the editor. Each update clears the
 * whole cache first, so tips read between the clear and the end of the fetch come back null. The
 * task broadcasts ACTION_UPDATE_WEATHER_SUGGEST when it finishes, and listeners should re-read
 * tips at that point.
 */
package com.dravinex.zqUtil.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.WeatherData;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WeatherSuggestUtils {

	public static final String TAG = "WeatherSuggestUtils";
	
	public static final String WEATHER_SUGGEST_INFO = "weather_suggest_info";
	
	public static final String ACTION_UPDATE_WEATHER_SUGGEST = "com.dravinex.zqWeather.updateWeatherSuggest";
	
	private static WeatherSuggestUtils self = null;
	/**
	 * Creates the instance on the first call. Later calls return that same instance with the same
	 * preferences and editor.
	 */
	public static WeatherSuggestUtils getSelf(){
		if(self == null){
			self = new WeatherSuggestUtils();
		}
		return self;
	}
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private WeatherSuggestUtils(){
		pref = App.getContext().getSharedPreferences(WEATHER_SUGGEST_INFO, Context.MODE_APPEND);
		editor = pref.edit();
	}
	
	public void updateWeatherSuggestInfo(){
		new WeatherSuggestAsyncTask().execute();
	}
	
	/**
	 * Returns null when no tip is stored for the city. That covers a fetch that failed, a tip with
	 * empty text, and the window during a refresh. The key is the entry's relCity, or the empty
	 * string when relCity was null.
	 */
	public String getWeatherSuggest(String city){
		return pref.getString(city, null);
	}
	
	class WeatherSuggestAsyncTask extends AsyncTask<Void, String, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing first means that cities which were removed or which fail this round keep no
			// stale tip.
			editor.clear();
			editor.commit();
			String pre;
			// A weather source of 1 selects one endpoint, and any other value selects the other.
			if(Config.getConfig().getWeatherSource() == 1){
				pre = "http://warn.service.example/WeatherWarnInfoAccu/WeatherWarnAccu.aspx?city=";
			}else{
				pre = "http://warn-cn.service.example/android/WeatherWarnInfo/WeatherWarnInfo.aspx?city=";
			}
			ArrayList<WeatherData> citys = Config.getConfig().dataList;
			 for(int i=0; i<citys.size();i++){
				WeatherData data = citys.get(i);
				// Null city and province become empty strings, so URLEncoder always gets a value.
				// The same city string is later used as the cache key.
				String city = "";
				if(data.relCity!=null){
					city = data.relCity;
				}
				String prov = "";
				if(data.prov != null){
					prov = data.prov;
				}
				URL url;
				try {
					// Both values are URL-encoded as UTF-8, so a city such as "New York" is sent
					// as "New+York".
					url = new URL(pre+URLEncoder.encode(city, "utf-8")+"&prov="+URLEncoder.encode(prov, "utf-8")+"&"+"1");
					URLConnection con = App.openConnection(url);
					con.setConnectTimeout(30000);
					con.setReadTimeout(30000);
					DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder mDocBuilder = mFactory.newDocumentBuilder();
		        	Document doc;
		        	try (InputStream in = con.getInputStream()) {
		        		doc = mDocBuilder.parse(in);
		        	}
		        	// Only the text of the first child of the first WeatherTips element is used as
		        	// the tip.
		        	NodeList tagList=doc.getElementsByTagName("WeatherTips");
		        	if(tagList!=null&&tagList.getLength()>0)
		        	{
						Node node=tagList.item(0);
						if(node.getNodeName().equals("WeatherTips"))
							if(node.getFirstChild()!=null){
								String suggest = node.getFirstChild().getNodeValue();
								Log.i(TAG, suggest);
								if(suggest!=null && !suggest.equals("")){
									// Each tip is committed as soon as it is parsed, so tips for
									// earlier cities survive if a later city fails.
									editor.putString(city, suggest);
									editor.commit();
									continue;
								}
							 }
		        	}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			 }
			 return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_WEATHER_SUGGEST);
			App.getContext().sendBroadcast(intent);
		};
		
	}
	
}
