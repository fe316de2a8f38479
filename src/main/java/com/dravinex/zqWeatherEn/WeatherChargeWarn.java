/*
 * Checks an online weather-warning feed each evening and posts one notification per city that has
 * a warning. setWarnTime schedules a daily alarm that restarts this service with PUSH_REQUEST.
 * onStart then runs NmAsyncTask, which fetches XML for every configured city and posts
 * notifications in onPostExecute. When there is no network or a fetch fails, setRepeatTime starts
 * a five-minute PUSH_REPEAT loop, which onStart cancels once the hour leaves the 18–19 window.
 * Tapping a notification sends PUSH_DIALOG or PUSH_AQI back to onStart, which opens WarnDialog or
 * MainActivity.
 */
package com.dravinex.zqWeatherEn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @brief 在线天气预警推送
 * 
 */
public class WeatherChargeWarn extends Service
{
	// 日志
	private static final String TAG = "WeatherChargeWarn";
	// 重复检查间隔（5分钟）
	private static final int RepeatInterval = 1000*60*5;
	// NM ID
	private static final int NM_ID = 123456;
	public static final int NM_ID2 = 123457;
	/**
	 * One notification id per city position: onPostExecute picks NM_ID3[j] for the j-th city, so
	 * positions 0 to 8 have ids.
	 */
	public static final int[] NM_ID3 = { 123458, 123459, 123460, 123461, 123462, 123463, 123464, 123465, 123466 };
	public static final int[] NM_ID4 = { 223458, 223459, 223460, 223461, 223462, 223463, 223464, 223465, 223466 };
	public static final int[] AQI_ID = {323458,323459, 323460,323461,323462, 323463, 323464, 323465, 323466};
	// 闹钟ID
	public static final int RequestCode = 778800;
	public static final int RepeatCode = RequestCode + 1;
	// ACTION
	public static final String PUSH_REQUEST = "com.WeatherChargeWarn.push_request";
	public static final String PUSH_DIALOG = "com.WeatherChargeWarn.push_dialog";
	public static final String PUSH_REPEAT = "com.WeatherChargeWarn.push_repeat";
	/**
	 * Tapping an AQI notification sends this action back to onStart, which opens MainActivity with
	 * the push_aqi extra set to true.
	 */
	public static final String PUSH_AQI = "com.WeatherChargeWarn.push_aqi";
	// 城市列表
	private ArrayList<WeatherData> citys;

	/** 设置闹钟 */
	public static final void setWarnTime(Context context)
	{
		Random ran = new Random(System.currentTimeMillis());
		// nextInt(49) yields 0 to 48, so the offset is 4 to 52 minutes and the first check falls
		// between 18:04 and 18:52.
		int randomMinutes = ran.nextInt(49) + 4;
		// 设置在晚上6点加随机分钟数的时候检测预警推送
		Calendar c = Calendar.getInstance();
		// Only the time of day is changed, so the trigger is today at 18:00 plus the offset even
		// when that moment has already passed.
		c.set(Calendar.HOUR_OF_DAY, 18);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		// 创建Intent对象
		Intent intent = new Intent(context, WeatherChargeWarn.class);
		// Request code 0, flags 0 and this action make the alarm PendingIntent equal to the one
		// cancelAlarmTime builds for the same action, since intent matching compares action and
		// component but not extras.
		intent.setAction(PUSH_REQUEST);// Intent.setAction()方法中指定了Action

		// 创建PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getService(context, /* requestCode */
		0, intent, /* flags */
		0);

		// 设置AlarmManager
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Log.v(TAG, "Random min: " + randomMinutes);

		// RTC does not wake the device; the check repeats every INTERVAL_DAY, and a later call
		// with the same PendingIntent replaces this alarm.
		alarmManager.setRepeating(AlarmManager.RTC, /* type */
		c.getTimeInMillis() + randomMinutes * 60 * 1000, /* triggerAtTime */
		AlarmManager.INTERVAL_DAY, /* interval */
		pendingIntent);
	}

	/** 取消闹钟 */
	public static final void cancelAlarmTime(Context context, String action)
	{
		// 创建Intent对象
		Intent intent = new Intent(context, WeatherChargeWarn.class);
		intent.setAction(action);

		// 创建PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getService(context, /* requestCode */
		0, intent, /* flags */
		0);

		// 取消alarm
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		// Cancels the alarm whose PendingIntent equals this one, so PUSH_REPEAT stops the
		// five-minute loop and PUSH_REQUEST stops the daily check.
		alarmManager.cancel(pendingIntent);
	}

	/** 设置重复检查闹钟 */
	public static final void setRepeatTime(Context context)
	{
		// 創建Intent對象
		Intent warn_intent = new Intent(context, WeatherChargeWarn.class);
		warn_intent.setAction(PUSH_REPEAT);// Intent.setAction()方法中指定了Action

		// 創建PendingIntent對象
		PendingIntent pendingIntent = PendingIntent.getService(context, /* requestCode */
		0, warn_intent, /* flags */
		0);

		// 設置AlarmManager
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);

		// The first retry comes 300000 ms (five minutes) from now, then every five minutes until a
		// warning is pushed or onStart sees an hour outside 18 to 19.
		alarmManager.setRepeating(AlarmManager.RTC, /* type */
		System.currentTimeMillis() + RepeatInterval, /* triggerAtTime */
		RepeatInterval, /* interval */
		pendingIntent);
	}

	/** 发送通知 */
	public static final void pushNm(Context context, int id, String title, String data)
	{
		// 生成NotificationManager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 生成Notification对象
		Notification notification = new Notification(R.drawable.ic_launcher, data, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 生成PendingIntent，点击后显示提醒对话框
		Intent intent = new Intent(context, WeatherChargeWarn.class);
		intent.setAction(PUSH_DIALOG);
		intent.putExtra("title", new String(title));
		intent.putExtra("data", new String(data));
		// Using the notification id as request code with FLAG_UPDATE_CURRENT gives each id its own
		// PendingIntent and overwrites its title and data extras when that id is posted again.
		PendingIntent pi = PendingIntent.getService(context, /* requestCode */
		id, intent, /* flags */
		PendingIntent.FLAG_UPDATE_CURRENT);

		// 填充Notification
		Notification.Builder builder = new Notification.Builder(context);
		// Auto-cancel removes the notification once tapped; the tap restarts this service with
		// PUSH_DIALOG instead of opening an activity directly.
		builder.setContentIntent(pi).setContentTitle(title) // 设置通知标题
				.setWhen(System.currentTimeMillis()) // 设置通知时间
				.setContentText(data)// 设置通知内容
				.setSmallIcon(R.drawable.ic_launcher).setTicker(data).setAutoCancel(true);
		notification = builder.getNotification();

		// 发送客户端通知
		notificationManager.notify(id, notification);
	}

	/**
	 * Works like pushNm, except that the tap carries PUSH_AQI, so onStart opens MainActivity; that
	 * branch does not read the title and data extras.
	 */
	public static final void pushAQI(Context context, int id, String title, String data) {
		// 生成NotificationManager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 生成Notification对象
		Notification notification = new Notification(R.drawable.ic_launcher, data, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 生成PendingIntent，点击后打开主界面
		Intent intent = new Intent(context, WeatherChargeWarn.class);
		intent.setAction(PUSH_AQI);
		intent.putExtra("title", new String(title));
		intent.putExtra("data", new String(data));
		PendingIntent pi = PendingIntent.getService(context, /* requestCode */
		id, intent, /* flags */
		PendingIntent.FLAG_UPDATE_CURRENT);

		// 填充Notification
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentIntent(pi).setContentTitle(title) // 设置通知标题
				.setWhen(System.currentTimeMillis()) // 设置通知时间
				.setContentText(data)// 设置通知内容
				.setSmallIcon(R.drawable.ic_launcher).setTicker(data).setAutoCancel(true);
		notification = builder.getNotification();

		// 发送客户端通知
		notificationManager.notify(id, notification);
	}
	
	/** 检测网络是否有效 */
	public static final boolean isHasNetwork(Context context)
	{
		// Any exception during the lookup is swallowed and reported as no network.
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// Needs an active network that is both connected and in state CONNECTED; a null
				// info gives false.
				if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Start-only service; binding returns no interface.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			// 执行闹钟服务
			if (action == null)
			{
				// An intent without an action does no work.
				super.onStart(intent, startId);
				return;
			}
			if (action.equals(PUSH_REQUEST) || action.equals(PUSH_REPEAT))
			{
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				// Work runs only from 18:00 to 19:59, the window that always contains the daily
				// trigger; a repeat alarm firing outside it cancels the repeat loop.
				if (hour < 20 && hour >= 18)
				{
					Log.v(TAG, "alarm time hour: " + hour + " (18, 20)");
					
					// With a network the task fetches and pushes; without one, the five-minute
					// repeat alarm retries the whole check.
					if (isHasNetwork(this))
					{
						// 执行异步任务
						NmAsyncTask asyncTask = new NmAsyncTask();
						asyncTask.execute();
					}
					else
					{
						setRepeatTime(this);
						
					}
				}
				else
				{
					// 避免反复的重复检查
					cancelAlarmTime(this, PUSH_REPEAT);
				}

			}
			else if (action.equals(PUSH_DIALOG))
			{
				// 显示天气提醒界面
				Intent warn_intent = new Intent(this, WarnDialog.class);
				// NEW_TASK is required to start an activity from a service context.
				warn_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				warn_intent.putExtra("title", intent.getStringExtra("title"));
				warn_intent.putExtra("data", intent.getStringExtra("data"));
				startActivity(warn_intent);
			}
			else if (action.equals(PUSH_AQI)) {
				Intent main_intent = new Intent(this, MainActivity.class);
				main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				main_intent.putExtra("push_aqi", true);
				startActivity(main_intent);
			}
		}
		// Reached for every non-null intent that has an action, including unknown actions, which
		// do nothing.
		super.onStart(intent, startId);
	}

	/** 推送提醒界面 */
	public static class WarnDialog extends Activity implements View.OnClickListener
	{
		private LinearLayout layout = null;
		private TextView title = null;
		private ImageView icon = null;
		private TextView content = null;
		private TextView shareImg = null;
		private TextView button = null;

		private String strTitle;
		private String strContent;

		// 事件
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			getWindow();
			// 设置窗口动画
			Window window = getWindow();
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			// API 14 and later get the v14 animation style.
			if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				window.setWindowAnimations(R.style.dialog_anim_style_v14);
			}
			else
			{
				window.setWindowAnimations(R.style.dialog_anim_style);
			}

			setContentView(R.layout.dialog_tips);
			// 透明层
			layout = (LinearLayout) findViewById(R.id.dialog_tips);
			// 标题
			title = (TextView) findViewById(R.id.tips_title);
			// 图形
			icon = (ImageView) findViewById(R.id.tips_icon);
			// 内容
			content = (TextView) findViewById(R.id.tips_content);
			// 分享图标
			shareImg = (TextView) findViewById(R.id.tips_share);
			// 查看更多按钮
			button = (TextView) findViewById(R.id.tips_button);

			// The clickable layout consumes touches inside the dialog, so onTouchEvent below sees
			// only touches that no view consumed.
			layout.setClickable(true);
			shareImg.setOnClickListener(this);
			button.setOnClickListener(this);

			// 显示
			Intent intent = getIntent();
			// 统一图标
			icon.setImageResource(R.drawable.tips_icon);
			// title
			strTitle = intent.getStringExtra("title");
			// content
			strContent = intent.getStringExtra("data");
			// 标题
			title.setText(strTitle);
			// 内容
			content.setText(strContent);
			// 有无Activity处于打开状态
			if (App.getApp().getActivityStack().size() > 0)
			{
				// The view-more button only launches MainActivity, so it is shown only when the
				// app has no activity on its stack.
				button.setVisibility(View.GONE);
			}
			else
			{
				button.setVisibility(View.VISIBLE);
			}

		}

		// 常规监听器
		public void onClick(View v)
		{
			if (v.getId() == R.id.tips_share)
			{
				// 分享
				UmengCustomEvent.onShare(this, "WeatherChargeWarn");
				// Shares strContent, the warning body, without the title.
				ShareUtil.systemShare(this, strContent,0);
				// 成就
				AchievementManager acm = AchievementManager.getInstance();
				// The share is ticked toward achievement 18 before the check, so this share
				// counts.
				acm.tickAchievement18();
				acm.checkAchievement18();

				finish();
			}
			else if (v.getId() == R.id.tips_button)
			{
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}

		}

		public boolean onTouchEvent(MotionEvent event)
		{
			// Any touch that reaches the activity closes the dialog.
			finish();
			return super.onTouchEvent(event);
		}
	}

	/** 预警请求任务 */
	class NmAsyncTask extends AsyncTask<Integer, Integer, WarnData[]>
	{

		/**
		 * Runs on a worker thread and stores the configured city list in the citys field before
		 * fetching; a null or empty list yields null.
		 */
		@Override
		// 在后台线程中被调用
		protected WarnData[] doInBackground(Integer... params)
		{
			// 取城市列表
			citys = Config.getConfig().dataList;
			// 获取预警数据
			WarnData[] res = getWarnData(citys);
			return res;
		}

		@Override
		// 在主线程中被调用//doInBackground执行完后才执行
		protected void onPostExecute(WarnData[] result)
		{
			// A null result means no city list or a failed request, so the else branch starts the
			// five-minute retry loop.
			if (result != null)
			{
				// 防止多次发送同样的消息
				Calendar calendar = Calendar.getInstance();
				// MONTH is zero-based, hence the +1; the key has no zero padding, so month index 2
				// appears as 3, and it only has to match the stored key for the same day.
				String time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
				// The day key is stored before any push, so once one run returns a result, later
				// runs that day push nothing, even if every city returned NULL.
				if (!Config.getConfig().getLastWarnInfo().equals(time))
				{
					// 记录新的消息情况
					Config.getConfig().setLastWarnInfo(time);

					String pushdata = null;
					for (int j = 0; j < result.length; j++)
					{
						// The feed text NULL marks a city with no warning; every other city is
						// pushed, and the repeat loop is cancelled at the first one.
						if (result[j].data.equals("NULL") == false)
						{
							// 如果有预警推送成功
							// 取消重复推送的循环
							cancelAlarmTime(WeatherChargeWarn.this, PUSH_REPEAT);

							//合并消息将不重要的信息删除
							String[] s_notifs = result[j].data.split("\\|");
							if (s_notifs != null)
							{
								// Parts after the first have the city name removed before joining,
								// so city Foo with data "Foo rain|Foo wind" gives "Foo rain wind".
								pushdata = s_notifs[0] ;
								for (int i = 1; i < s_notifs.length; i++) {
									s_notifs[i] = s_notifs[i].replace(result[j].city, "");
									pushdata = pushdata + s_notifs[i]; 
								}
							}
							else
							{
								pushdata = result[j].data ;
							}					
							// The city's position picks its notification id, so each city gets its
							// own notification, which replaces the one from an earlier run.
							pushNm(WeatherChargeWarn.this, NM_ID3[j], getString(R.string.warn_tips), pushdata);
						}
					}
				}
			}
			else
			{
				// 开启循环接收天气信息
				setRepeatTime(WeatherChargeWarn.this);
			}

		}

		/** 从网络加载天气预警XML数据 */
		private WarnData[] getWarnData(ArrayList<WeatherData> citys)
		{
			if (citys == null || citys.size() <= 0)
			{
				return null;
			}

			// 任一城市获取失败时结果为null，但仍继续请求其余城市
			WarnData[] res = new WarnData[citys.size()];
			for (int i = 0; i < citys.size(); ++i)
			{
				WeatherData cityData = citys.get(i);

				WarnData temp = new WarnData();

				URL url = null;
				try
				{
					// Weather source 1 selects the alternate feed; any other value uses the
					// default feed.
					String warnUrlPrefix;
					// 1: AccuWeather 数据源
					if (Config.getConfig().getWeatherSource() == 1){
					warnUrlPrefix = "http://accuweather.warnfeed.example/WeatherWarnInfoAccu/WeatherWarnAccu.aspx?city=";
					}
					else {
					warnUrlPrefix = "http://weather.warnfeed.example/android/WeatherWarnInfo/WeatherWarnInfo.aspx?city=";
					}
					// City and province are sent as UTF-8 URL-encoded query values; the trailing
					// &1 is appended unchanged.
					String address = warnUrlPrefix
							+ URLEncoder.encode(cityData.relCity, "utf-8") + "&prov="
							+ URLEncoder.encode(cityData.prov, "utf-8") + "&1";
					Log.v(TAG, "Url " + address);
					url = new URL(address);
				}
				catch (MalformedURLException e)
				{
					// A URL or encoding error abandons all cities and returns null at once.
					return null;
				}
				catch (UnsupportedEncodingException e1)
				{
					return null;
				}
				catch (Exception e3)
				{
					res = null;
				}

				try
				{
					DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();

					DocumentBuilder db = dbfactory.newDocumentBuilder();

					// The connection comes from App.openConnection; the 30000 ms timeout limits
					// only the connect phase.
					URLConnection http = App.openConnection(url);

					http.setConnectTimeout(30000);
					InputStream in = http.getInputStream();
					Document document;
					try
					{
						document = db.parse(in);
					}
					finally
					{
						// Closing in finally releases the stream even when parsing throws.
						in.close();
					}

					// 获取节点内容
					NodeList rssNodeList = document.getElementsByTagName("WeatherWarn");// 返回XML中的预警节点
					// Only the first WeatherWarn element is read; if none is found, the whole
					// result becomes null.
					if (rssNodeList != null && rssNodeList.getLength() > 0)
					{
						// 取第一个节点
						Node node = rssNodeList.item(0); 
						if (node.getNodeName().equals("WeatherWarn"))
						{
							Log.v(TAG, "temp.data = " + node.getFirstChild().getNodeValue());
							
							// The element's first child holds the raw warning text, either NULL or
							// parts separated by | that onPostExecute merges.
							temp.data = node.getFirstChild().getNodeValue();
							
							Log.v(TAG, "temp.data2 = " + temp.data);

							// The city name is kept so that onPostExecute can remove repeats of it
							// from the merged text.
							temp.city = cityData.relCity;
							res[i] = temp;

							Log.v(TAG, "getWarnData res[i].data = " + res[i].data);
						}
						else
						{
							res = null;
						}
					}
					else
					{
						res = null;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// A network or parse failure marks the whole result null, and the loop still
					// goes on to the remaining cities.
					res = null;
				}
				catch (Exception e)
				{
					res = null;
				}
			}
			Log.v(TAG, "res");
			return res;

		}
	}

	/**
	 * Holds one city's result: city is that city's relCity and data is the feed text for it.
	 */
	class WarnData
	{
		String city;
		String data;
	}
}
