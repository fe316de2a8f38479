/*
 * Runs the main weather screen inside a SlidingMenu: the front page holds the current city's
 * weather and the menu holds the city list, the search and other entries. Nearly all state is read
 * from the Config singleton, and showWeather re-reads the current WeatherData and city list after
 * every change: resume, broadcasts, picking, editing or switching a city. Update, tip and growth
 * broadcasts all reach one receiver that is registered in onCreate and unregistered in onDestroy.
 * onResume starts the growth checks, the ad entry and the activities observer, and onPause undoes
 * the observer and the one-minute timer. The blurred backgrounds are drawn in the background and
 * applied once they are ready.
 */
package com.dravinex.zqWeatherEn.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.zqUtil.tools.WeatherSuggestUtils;
import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqUtil.tools.BlurWeatherImage;
import com.dravinex.zqUtil.tools.IWbCallback;
import com.dravinex.zqUtil.tools.QQShareUtil;
import com.dravinex.zqUtil.tools.SinaWbUtil;
import com.dravinex.zqUtil.tools.WXUtil;
import com.dravinex.zqUtil.view.BehindListAdapter;
import com.dravinex.zqUtil.view.CityPickAdapter;
import com.dravinex.zqUtil.view.CityPickGridView;
import com.dravinex.zqUtil.view.ExpView;
import com.dravinex.zqUtil.view.GuideGestureView;
import com.dravinex.zqUtil.view.MainParentLayout;
import com.dravinex.zqUtil.view.MainScrollView;
import com.dravinex.zqUtil.view.TrendView;
import com.dravinex.zqUtil.view.pulltorefresh.PullToRefreshBase;
import com.dravinex.zqUtil.view.slidingmenu.SlidingMenu;
import com.dravinex.zqUtil.view.slidingmenu.app.SlidingActivityBase;
import com.dravinex.zqWeatherEn.ActivitiesManager;
import com.dravinex.zqWeatherEn.AdManager;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.dialog.MoodDialog;
import com.dravinex.zqWeatherEn.dialog.WarningDialog;
import com.dravinex.zqWeatherEn.dialog.AqiDialog;
import com.dravinex.zqWeatherEn.dialog.ShareImgDialog;
import com.dravinex.zqWeatherEn.dialog.ShareDialog;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.dialog.RewardDialog;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.growUp.Flower;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.dialog.FestivalDialog;
import com.dravinex.zqWeatherEn.growUp.SinaPref;
import com.dravinex.zqWeatherEn.model.City;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.Calendar;

/**
 * 主界面：当前城市的天气、5天趋势、下拉刷新；左侧菜单是经验环、城市列表和添加城市的搜索。
 * 天气页的层：main_animation（动画层）、main_activities（活动层），按钮放顶栏右侧，
 * 小块放main_tiles；菜单的其它入口放behind_rows。点击在onClick，广播在registerReceivers。
 */
public class MainActivity extends ShareBaseActivity implements SlidingActivityBase, View.OnClickListener,
		AdapterView.OnItemClickListener, ActivitiesManager.IActivitiesCallBack {

	/**
	 * True only between onResume and onPause; public so that other classes can check it.
	 */
	public static boolean inMainActivity;

	// 分享框上写的每日分享奖励
	private static final int SHARE_REWARD = 15;
	/**
	 * Request code for GuessActivity; onActivityResult acts only on this code together with
	 * RESULT_OK and non-null data.
	 */
	private static final int REQUEST_GUESS = 2;

	// 天气页上依次显示的文字：温度、描述、风、体感、更新时间
	private static final int[] PAGE_TEXTS = { R.id.main_temp, R.id.main_desc, R.id.main_wind, R.id.main_feel,
			R.id.main_update };

	// 节日活动的分享：微信、朋友圈、新浪微博、QQ
	private static final int[] FESTIVAL_SHARES = { R.id.festival_share_wechat, R.id.festival_share_friends,
			R.id.festival_share_weibo, R.id.festival_share_qq };
	/**
	 * Analytics labels, indexed the same way as FESTIVAL_SHARES and as the way argument of
	 * shareFestival.
	 */
	private static final String[] FESTIVAL_SHARE_LABELS = { "WeChat", "Moments", "Sina", "QQ" };

	private SlidingMenu slidingMenu;
	private PullToRefreshBase<MainScrollView> refreshView;
	private TrendView trendView;
	private GuideGestureView mainGuide, behindGuide;
	private ExpView expView;
	private BehindListAdapter behindAdapter;
	private CityPickGridView cityPickView;
	private CityPickAdapter cityPickAdapter;
	private EditText searchKey;
	private RewardDialog rewardDialog;

	// 在主界面停留一分钟
	private Runnable stayMain = new Runnable() {
		@Override
		public void run() {
			// resumeGrowth posts this with a 60-second delay and onPause removes it, so only a
			// full unbroken minute on screen counts, once per visit.
			AchievementManager.getInstance().tickAchievement4(60);
			AchievementManager.getInstance().checkAchievement4();
		}
	};
	/**
	 * Set once every blurred background has been drawn; until then showBackground leaves the
	 * background as it is.
	 */
	private boolean blurDone;
	// 背景正显示的天气类型，-1为还没有
	private int backgroundType = -1;

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Flower and level broadcasts return early; every other action falls through to the
			// refresh below.
			if (GrowthSystem.ACTION_FLOWER_GROW_UP.equals(intent.getAction())) {
				showFlower();
				return;
			}
			if (GrowthSystem.ACTION_LEVEL_UP.equals(intent.getAction())) {
				showReward();
				return;
			}
			// 当前城市有了结果或服务出错时结束下拉刷新
			if (UpdateHandler.ACTION_UPDATE_SERVICE_ERR.equals(intent.getAction())
					|| intent.getIntExtra("type", -1) == UpdateHandler.TYPE_WEATHER
					&& intent.getIntExtra("cityId", -1) == Config.getConfig().getCityId()) {
				// && binds tighter than ||, so the spinner stops on a service error or on a
				// weather result whose cityId is the current city; results for other cities leave
				// it running.
				refreshView.onRefreshComplete();
			}
			// 一轮更新结束后下载各城市的天气提示，下载完的广播updateWeatherSuggest在showWeather里显示提示
			if (intent.getIntExtra("type", -1) == UpdateHandler.TYPE_WEATHER && !UpdateHandler.getSelf().hasUpdating()) {
				// Runs only for a weather result that arrives while hasUpdating is false, so tips
				// are fetched once per round rather than once per city.
				WeatherSuggestUtils.getSelf().updateWeatherSuggestInfo();
			}
			// Start, result, error and tip-ready broadcasts all end by redrawing the page.
			showWeather();
		}
	};

	/**
	 * 分享成功：每天第一次分享奖励SHARE_REWARD个金币，分享框的奖励栏随之隐藏到明天
	 */
	public static void shareSuccess(Context context) {
		Config cf = Config.getConfig();
		// isToday compares against the last saved share time: the first share of a day adds 15
		// tokens and saves the time, and later shares that day add nothing.
		if (!DateUtils.isToday(cf.getDialogShareTime())) {
			GrowthSystem.getInstance().addToken(SHARE_REWARD);
			cf.saveDialogShareTime();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu must exist before the layout is inflated with it as parent and before
		// setBehindContentView hands it the menu view.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setContent(getLayoutInflater().inflate(R.layout.activity_main, slidingMenu, false));
		setBehindContentView(R.layout.behind_menu);
		setContentView(slidingMenu);
		// Both init methods look up views, so they follow setContentView; initBehind also needs
		// slidingMenu for its closed listener.
		initMain();
		initBehind();
		registerReceivers();
		// A launch with push_aqi opens the air-quality dialog at once; showAqi does nothing when
		// there is no current weather.
		if (getIntent().getBooleanExtra("push_aqi", false)) {
			showAqi();
		}
		initPush();
	}

	@SuppressWarnings("unchecked")
	private void initMain() {
		((MainParentLayout) findViewById(R.id.main_parent)).setTouchLayout(
				(RelativeLayout) findViewById(R.id.main_activities), (FrameLayout) findViewById(R.id.main_animation));
		// 第一屏下方露出趋势条
		findViewById(R.id.main_now).setMinimumHeight(getResources().getDisplayMetrics().heightPixels
				- getResources().getDimensionPixelSize(R.dimen.main_forecast_h));
		trendView = (TrendView) findViewById(R.id.main_trend);
		((MainScrollView) findViewById(R.id.main_scroll)).setScrollViewListener(new MainScrollView.MainScrollViewListener() {
			@Override
			public void onScrollChanged(MainScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Counts a move only when the page leaves the very top, so one drag down the page
				// is one move, not one per scroll step.
				if (oldy == 0 && y > 0) {
					control(AchievementManager.CONTROL_MOVE);
				}
				// The first scroll finishes the slide-up guide; showMainGuide then removes it, and
				// shows none at all once pull-down is also done.
				if (y > 0 && !Config.getConfig().isGuideSlideUp()) {
					Config.getConfig().finishGuideSlideUp();
					showMainGuide();
				}
			}

			@Override
			public void onScrollClick(MainScrollView scrollview) {
				scrollview.setAnimationState(false);
				control(AchievementManager.CONTROL_CLICK);
			}
		});
		refreshView = (PullToRefreshBase<MainScrollView>) findViewById(R.id.main_ptr);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MainScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MainScrollView> view) {
				if (!Config.getConfig().isGuidePullDown()) {
					Config.getConfig().finishGuidePullDown();
					showMainGuide();
				}
				// With no cities there is nothing to update, so the spinner stops and the search
				// opens.
				if (Config.getConfig().dataList.isEmpty()) {
					view.onRefreshComplete();
					showSearch(true);
				} else {
					UpdateHandler.getSelf().updateWeather();
				}
			}
		});
		findViewById(R.id.main_menu).setOnClickListener(this);
		findViewById(R.id.main_guess).setOnClickListener(this);
		findViewById(R.id.main_mood).setOnClickListener(this);
		findViewById(R.id.main_tip).setOnClickListener(this);
		// The AQI tile must be inflated into main_tiles before main_aqi is looked up, or
		// findViewById returns null.
		getLayoutInflater().inflate(R.layout.main_aqi_tile, (ViewGroup) findViewById(R.id.main_tiles));
		findViewById(R.id.main_aqi).setOnClickListener(this);
		findViewById(R.id.main_share).setOnClickListener(this);
		findViewById(R.id.main_flower).setOnClickListener(this);
		showMainGuide();
	}

	private void initBehind() {
		Config cf = Config.getConfig();
		expView = (ExpView) findViewById(R.id.behind_exp);
		behindAdapter = new BehindListAdapter(this, cf.dataList);
		ListView cityList = (ListView) findViewById(R.id.behind_city_list);
		cityList.setAdapter(behindAdapter);
		cityList.setOnItemClickListener(this);
		cityList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(MainActivity.this).setItems(R.array.behind_city_actions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog item index becomes editCity's action, and position is
								// the long-pressed row captured as final.
								editCity(position, which);
							}
						}).show();
				return true;
			}
		});
		findViewById(R.id.behind_del_guide).setVisibility(cf.isFinishDelCityGuide() ? View.GONE : View.VISIBLE);
		findViewById(R.id.behind_add).setOnClickListener(this);
		findViewById(R.id.behind_settings).setOnClickListener(this);
		findViewById(R.id.behind_mood).setOnClickListener(this);
		findViewById(R.id.behind_work).setOnClickListener(this);
		findViewById(R.id.behind_warehouse).setOnClickListener(this);
		findViewById(R.id.behind_map).setOnClickListener(this);
		expView.setOnClickListener(this);
		cityPickAdapter = new CityPickAdapter(this);
		cityPickView = (CityPickGridView) findViewById(R.id.behind_search_list);
		cityPickView.setOnItemClickListener(this);
		searchKey = (EditText) findViewById(R.id.behind_search_key);
		searchKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// On every keystroke the cities already added are marked as selected and the grid
				// is filtered again by the new text.
				cityPickAdapter.setSelectedItem(Config.getConfig().getCityIdArray());
				cityPickView.setAdapter(cityPickAdapter, s.toString());
			}
		});
		if (!cf.isFinishSlidingMenuGuide()) {
			behindGuide = new GuideGestureView(this, 2);
			((ViewGroup) findViewById(R.id.behind_top)).addView(behindGuide);
		}
		// 菜单不论怎样关上，左划引导用过一次后不再显示
		slidingMenu.setOnClosedListener(new Runnable() {
			@Override
			public void run() {
				// The null check makes this run only once; the field is cleared after the view
				// leaves its parent.
				if (behindGuide != null) {
					Config.getConfig().finishSlidingMenuGuide();
					((ViewGroup) behindGuide.getParent()).removeView(behindGuide);
					behindGuide = null;
				}
			}
		});
	}

	/**
	 * 所有广播在这里注册，onDestroy时注销
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter(UpdateHandler.ACTION_UPDATE_START);
		filter.addAction(UpdateHandler.ACTION_UPDATE_RESULT);
		filter.addAction(UpdateHandler.ACTION_UPDATE_SERVICE_ERR);
		filter.addAction(WeatherSuggestUtils.ACTION_UPDATE_WEATHER_SUGGEST);
		filter.addAction(GrowthSystem.ACTION_FLOWER_GROW_UP);
		filter.addAction(GrowthSystem.ACTION_LEVEL_UP);
		registerReceiver(updateReceiver, filter);
	}

	/**
	 * 显示当前城市的天气，刷新菜单的城市列表；一个城市都没有时打开搜索
	 */
	private void showWeather() {
		Config cf = Config.getConfig();
		// The adapter gets the live dataList, so added, moved or deleted cities show at once.
		behindAdapter.notifyDataSetChanged(cf.dataList);
		WeatherData data = cf.getWeatherData();
		((TextView) findViewById(R.id.main_city)).setText(data == null ? null : data.relCity != null ? data.relCity : data.city);
		ImageView icon = (ImageView) findViewById(R.id.main_icon);
		// Starts as an array of nulls, so with no data or an invalid temperature every page text
		// is cleared.
		String[] texts = new String[PAGE_TEXTS.length];
		// Needs data, hasData and a valid current temperature; otherwise the icon and the trend
		// are cleared as well.
		if (data != null && data.hasData && data.getCurrentTemperature() != WeatherData.INVALID_TEMPERATURE) {
			texts = new String[] { cf.changeTemp(data.getCurrentTemperature()) + getString(R.string.degree_unit),
					data.getFormatDescribe(), data.getWindDescription(),
					getString(R.string.main_real_feel, cf.changeTemp(data.getCurrentRelFeelTemp())),
					WeatherData.getLastUpdateString(data.updateDate) };
			icon.setImageResource(data.getIcon());
			// The first five slots hold the daily highs and the last five the lows of the same
			// days: the third day's high is trend[2] and its low trend[7].
			float[] trend = new float[10];
			for (int i = 0; i < 5; i++) {
				trend[i] = cf.changeTemp(data.getFutureMaxTemperature(i));
				trend[i + 5] = cf.changeTemp(data.getFutureMinTemperature(i));
			}
			trendView.setTrend(trend);
		} else {
			icon.setImageDrawable(null);
			trendView.setNoData();
		}
		for (int i = 0; i < texts.length; i++) {
			((TextView) findViewById(PAGE_TEXTS[i])).setText(texts[i]);
		}
		showTip(data);
		String aqi = data == null ? null : data.getCurrentAqi();
		// The tile is hidden when the current data has no AQI value.
		findViewById(R.id.main_aqi).setVisibility(aqi == null ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.main_aqi)).setText(getString(R.string.main_aqi, aqi));
		if (cf.dataList.isEmpty()) {
			showSearch(true);
		}
		showBackground(data);
	}

	/**
	 * 广告位F的入口和节日活动（本界面显示时是ActivitiesManager的监听），并画好各天气的模糊背景
	 */
	private void initPush() {
		// Inflated in onCreate, so main_ad exists before showAd runs in onResume.
		getLayoutInflater().inflate(R.layout.main_ad, (ViewGroup) findViewById(R.id.main_activities));
		findViewById(R.id.main_ad).setOnClickListener(this);
		GuessActivity.firstInitGame();
		GuessActivity.getQuestionServerTotal();
		BlurWeatherImage blur = new BlurWeatherImage(this);
		blur.setOnDrawListener(new BlurWeatherImage.OnDrawListener() {
			@Override
			public void drawEnd() {
				blurDone = true;
				showBackground(Config.getConfig().getWeatherData());
			}
		});
		// Drawing finishes later in drawEnd, which sets blurDone and applies the background for
		// whatever weather is current then.
		blur.blurImage();
	}

	/**
	 * 天气页背景：当前天气类型的模糊图，都画好之前保留底色；类型没变时不再解码
	 */
	private void showBackground(WeatherData data) {
		// Without usable data the NA type is shown; type is used as the index into
		// BlurWeatherImage.fileName.
		int type = data != null && data.hasData ? data.getType() : WeatherData.NA;
		Bitmap bg = blurDone && type != backgroundType
				? BitmapFactory.decodeFile(getFileStreamPath(BlurWeatherImage.fileName[type]).getPath()) : null;
		// backgroundType moves on only after a successful decode, so a failed decode is tried
		// again on the next call.
		if (bg != null) {
			findViewById(R.id.main_parent).setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
			backgroundType = type;
		}
	}

	/**
	 * 广告位F有没结束的广告时显示入口
	 */
	private void showAd() {
		AdManager.AdModel ad = AdManager.getSelf().getAdBySite("F");
		ImageView entry = (ImageView) findViewById(R.id.main_ad);
		// The entry is shown only for an ad that has not ended, but the image loads for any ad
		// returned for site F.
		entry.setVisibility(ad != null && ad.isNotEnd() ? View.VISIBLE : View.GONE);
		if (ad != null) {
			ImageLoader.getInstance().displayImage(ad.getImgurl(), entry);
		}
	}

	@Override
	public void onOpenActivities(int type, Festivalhandler.FestivalModel festival) {
		switch (type) {
		// Type 1 opens the festival dialog and type 2 shows the guess button; other types are
		// ignored.
		case 1:
			showFestival(festival);
			break;
		case 2:
			findViewById(R.id.main_guess).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onCloseActivities() {
		findViewById(R.id.main_guess).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GUESS && resultCode == RESULT_OK && data != null) {
			int questions = data.getIntExtra("question_num", 0);
			if (questions > 0) {
				// 本时段的猜图已玩过
				ActivitiesManager.setFinishActivities(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
				onCloseActivities();
				Toast.makeText(this, getString(R.string.guess_result, questions, data.getIntExtra("token_num", 0)),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 节日活动只打开一次：标题、图片和简介，可在网页里查看活动或分享
	 */
	private void showFestival(final Festivalhandler.FestivalModel festival) {
		// The time flag is set before the dialog is shown, so the dialog counts as seen even if it
		// is closed without a choice.
		Festivalhandler.setTimeFlag();
		UmengCustomEvent.activitiesShow(this);
		final FestivalDialog dialog = new FestivalDialog(this, R.style.Theme_dialog);
		dialog.setTitle(festival.getsTitle());
		dialog.setContent(festival.getsAbstract());
		dialog.show();
		((ImageView) dialog.findViewById(R.id.festival_image)).setImageBitmap(Festivalhandler.getImg(festival.getsCoverImg()));
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Share buttons map to share ways by array index; the open button matches none and
				// falls through to opening the activity's web page.
				for (int i = 0; i < FESTIVAL_SHARES.length; i++) {
					if (v.getId() == FESTIVAL_SHARES[i]) {
						shareFestival(i, festival);
						return;
					}
				}
				UmengCustomEvent.hitActivitiesButton(MainActivity.this, festival.getsTitle());
				startActivity(new Intent(MainActivity.this, AppPushWebActivity.class).putExtra("click_url", festival.getUrl()));
			}
		};
		dialog.findViewById(R.id.festival_open).setOnClickListener(click);
		for (int id : FESTIVAL_SHARES) {
			dialog.findViewById(id).setOnClickListener(click);
		}
	}

	/**
	 * @param way 0 微信，1 朋友圈，2 新浪微博，3 QQ；微博和QQ没有登录时先登录再分享
	 */
	private void shareFestival(int way, final Festivalhandler.FestivalModel festival) {
		UmengCustomEvent.shareActivities(this, FESTIVAL_SHARE_LABELS[way]);
		// Ways 0 and 1 go to WeChat, and 1 selects Moments; no login is needed.
		if (way < 2) {
			new WXUtil(this).shareFestivalToWX(way == 1, festival, Festivalhandler.getImg(festival.getsCoverImg()));
			return;
		}
		// For way 2 or 3 exactly one of sina and qq is non-null, and the callback uses that to
		// pick the platform.
		final SinaWbUtil sina = way == 2 ? sinaWbUtil : null;
		final QQShareUtil qq = way == 3 ? qqShareUtil : null;
		IWbCallback share = new IWbCallback() {
			@Override
			public void onAuthSuccess(int type) {
				if (sina != null) {
					sina.shareToSinaFestival(MainActivity.this, festival);
				} else {
					qq.shareToQQFestival(festival);
				}
			}
		};
		Oauth2AccessToken token = SinaPref.readAccessToken(this);
		// Weibo needs a stored, unexpired token, and QQ needs a valid session and an open id;
		// otherwise the login runs first and calls share when it succeeds.
		if (sina != null && (token == null || !token.isSessionValid())) {
			sina.authorize(share);
		} else if (qq != null && (!qq.mTencent.isSessionValid() || qq.mTencent.getOpenId() == null)) {
			qq.login(share);
		} else {
			// Already signed in, so the share runs at once through the same callback.
			share.onAuthSuccess(way);
		}
	}

	/**
	 * 当前城市有天气提示时显示提示图标
	 */
	private void showTip(WeatherData data) {
		// Tips are looked up by relCity, not by the city id.
		String tip = data == null ? null : WeatherSuggestUtils.getSelf().getWeatherSuggest(data.relCity);
		findViewById(R.id.main_tip).setVisibility(tip == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 主界面的手势引导：先下拉，再上划，用过一次后不再显示
	 */
	private void showMainGuide() {
		FrameLayout layer = (FrameLayout) findViewById(R.id.main_animation);
		if (mainGuide != null) {
			// The old guide is always removed first, so at most one guide sits in the layer.
			layer.removeView(mainGuide);
		}
		Config cf = Config.getConfig();
		// 1 while the pull-down guide is not done, 0 once only slide-up remains, -1 when both are
		// done; on a fresh install the mode is 1, and after the first pull it is 0.
		int mode = !cf.isGuidePullDown() ? 1 : !cf.isGuideSlideUp() ? 0 : -1;
		mainGuide = mode < 0 ? null : new GuideGestureView(this, mode);
		if (mainGuide != null) {
			layer.addView(mainGuide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	/**
	 * 当前城市的空气质量和城市排名；分享时打开截图分享
	 */
	private void showAqi() {
		if (Config.getConfig().getWeatherData() == null) {
			return;
		}
		AqiDialog dialog = new AqiDialog(this, R.style.Theme_dialog);
		dialog.setOnShareClick(new AqiDialog.onShare() {
			@Override
			public void onClickShare() {
				new ShareImgDialog(MainActivity.this, qqShareUtil, sinaWbUtil).show();
			}
		});
		dialog.show();
	}

	/**
	 * Swaps the search with the city list, the add button and the other rows.
	 */
	private void showSearch(boolean show) {
		findViewById(R.id.behind_search).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.behind_city_list).setVisibility(show ? View.GONE : View.VISIBLE);
		findViewById(R.id.behind_add).setVisibility(show ? View.GONE : View.VISIBLE);
		findViewById(R.id.behind_rows).setVisibility(show ? View.GONE : View.VISIBLE);
		if (show) {
			// Clearing the key fires the text watcher, which reloads the grid, before the menu
			// opens.
			searchKey.setText("");
			showMenu();
		}
	}

	/**
	 * 添加选中的城市并设为当前城市；自动定位项（key为1）加入自动定位
	 */
	private void pickCity(City city) {
		Config cf = Config.getConfig();
		// Key 1 means automatic location; any other key is parsed as the numeric city id.
		if ("1".equals(city.getKey())) {
			cf.addAutoLocate();
		} else {
			WeatherData data = new WeatherData(Integer.parseInt(city.getKey()), city.getName());
			data.key = city.getKey();
			cf.addCity(data);
		}
		// Achievement 5 receives the city count after the add.
		AchievementManager.getInstance().tickAchievement5(cf.dataList.size());
		AchievementManager.getInstance().checkAchievement5();
		showSearch(false);
		showContent();
		showWeather();
	}

	/**
	 * @param action 0 上移，1 删除
	 */
	private void editCity(int position, int action) {
		Config cf = Config.getConfig();
		if (action == 0) {
			if (position > 0) {
				// Swaps the row with the one above it; the top row stays where it is.
				cf.dragCity(position, position - 1);
			}
		} else {
			// A delete also marks the delete guide done and hides its hint for good.
			cf.deleteCity(cf.dataList.get(position).cityId);
			cf.finishDelCityGuide();
			findViewById(R.id.behind_del_guide).setVisibility(View.GONE);
		}
		showWeather();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu:
			toggle();
			break;
		case R.id.behind_add:
			showSearch(true);
			break;
		case R.id.main_mood:
			new MoodDialog(this).show();
			break;
		case R.id.behind_mood:
			startActivity(new Intent(this, MoodActivity.class));
			break;
		case R.id.behind_work:
			startActivity(new Intent(this, WorkModeActivity.class));
			break;
		case R.id.main_aqi:
			showAqi();
			break;
		case R.id.main_share:
			showShare();
			break;
		case R.id.main_guess:
			// If the game can no longer be entered, the button just hides itself.
			if (GuessActivity.canEnterGame()) {
				startActivityForResult(new Intent(this, GuessActivity.class), REQUEST_GUESS);
			} else {
				v.setVisibility(View.GONE);
			}
			break;
		case R.id.main_ad:
			AdManager.AdModel ad = AdManager.getSelf().getAdBySite("F");
			if (ad != null) {
				UmengCustomEvent.clickAd(this, ad.getAdname());
				// An empty click URL opens the in-app push screen; otherwise the URL opens in the
				// web page screen.
				startActivity(TextUtils.isEmpty(ad.getClickurl()) ? new Intent(this, AppPushActivity.class)
						: new Intent(this, AppPushWebActivity.class).putExtra("click_url", ad.getClickurl()));
			}
			break;
		case R.id.behind_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_null);
			break;
		case R.id.main_tip:
			WarningDialog tip = new WarningDialog(this, R.style.Theme_dialog);
			tip.setTitle(getString(R.string.warn_tips));
			tip.setIcon(R.drawable.tips_icon);
			tip.setContent(WeatherSuggestUtils.getSelf().getWeatherSuggest(Config.getConfig().getWeatherData().relCity));
			tip.show();
			break;
		case R.id.main_flower:
			tapFlower();
			break;
		case R.id.behind_warehouse:
			startActivity(new Intent(this, WarehouseActivity.class));
			break;
		case R.id.behind_exp:
		// The experience ring and the map row open the same screen.
		case R.id.behind_map:
			UmengCustomEvent.openExpBar(this);
			startActivity(new Intent(this, MapActivity.class));
			break;
		}
	}

	/**
	 * 按花的状态显示种子或花，没有花时隐藏
	 */
	private void showFlower() {
		GrowthSystem gs = GrowthSystem.getInstance();
		ImageView flower = (ImageView) findViewById(R.id.main_flower);
		int state = gs.getFlowerState();
		flower.setVisibility(state == Flower.STATE_NULL ? View.GONE : View.VISIBLE);
		if (state != Flower.STATE_NULL) {
			// The image set is chosen by state (flower or seedling), then indexed by flower type.
			flower.setImageResource((state == Flower.STATE_FLOWER ? Flower.FlowerImageIds : Flower.SeedlingImageIds)[gs
					.getFlowerType()]);
		}
	}

	/**
	 * 点花：开了的花被采下，种子提示还要多久开花；每次点击都计入点花成就
	 */
	private void tapFlower() {
		AchievementManager am = AchievementManager.getInstance();
		// Counted before the state check, so taps with no flower still count.
		am.tickAchievement3();
		am.checkAchievement3();
		GrowthSystem gs = GrowthSystem.getInstance();
		if (gs.getFlowerState() == Flower.STATE_FLOWER) {
			UmengCustomEvent.pickFlower(this);
			gs.pick();
			expView.addExp();
			showFlower();
		} else if (gs.getFlowerState() == Flower.STATE_SEEDLING) {
			UmengCustomEvent.acceleratedGrowth(this);
			long left = gs.getSeedRemainingTime();
			if (left > 0) {
				// Remaining milliseconds are rounded up to whole minutes: 60001 ms gives 2 and
				// 60000 ms gives 1.
				Toast.makeText(this, getString(R.string.flower_remaining, (left + 59999) / 60000), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 升级的奖励对话框，满级时是满级提示；连升几级只显示一个
	 */
	private void showReward() {
		// A dialog that is already showing is kept, so several level-ups in a row give one dialog.
		if (rewardDialog == null || !rewardDialog.isShowing()) {
			rewardDialog = new RewardDialog(this, R.style.Theme_dialog);
			// Type 1 at MAX_LEVEL, 0 below it.
			rewardDialog.setType(GrowthSystem.getInstance().getLevel() == GrowthSystem.MAX_LEVEL ? 1 : 0);
			rewardDialog.show();
		}
	}

	/**
	 * 每天第一次进入的登录奖励；种花和生长闹钟；成长地图有新成就、心情有新记录时提示；开始计停留时间
	 */
	private void resumeGrowth() {
		GrowthSystem growth = GrowthSystem.getInstance();
		// The ring animates a gain only when login() returns true.
		if (growth.login()) {
			expView.addExp();
		}
		// 没有花时种下种子，否则按剩余时间重设生长闹钟
		growth.create();
		growth.setFlowerAlarm();
		showFlower();
		((TextView) findViewById(R.id.behind_map)).setText(Config.getConfig().getFlowerUpdateTips() == 1
				? R.string.behind_map_new : R.string.behind_map);
		((TextView) findViewById(R.id.behind_mood)).setText(Config.getConfig().getMoodUpdateTips() == 1
				? R.string.behind_mood_new : R.string.behind_mood);
		// onPause removes the runnable, so each resume starts a fresh minute.
		expView.postDelayed(stayMain, 60000);
	}

	/**
	 * 主界面的滑动、点击和返回计入成就
	 */
	private void control(int type) {
		AchievementManager am = AchievementManager.getInstance();
		// Stops counting once BrainStorming is finished.
		if (!am.isFinishAchievement(AchievementManager.ID.BrainStorming)) {
			am.tickAchievement17(type);
			am.checkAchievement17();
		}
	}

	/**
	 * 截下天气页给微博和微信用，再打开分享框；短信和QQ用当前天气的文字
	 */
	private void showShare() {
		UmengCustomEvent.onShare(this, "MainActivity");
		try {
			// A snapshot failure is only logged; the share dialog still opens with the weather
			// text.
			ShareUtil.snapshot(this, findViewById(R.id.main_parent), 0, 100);
		} catch (Exception e) {
			Log.e("MainActivity", "snapshot", e);
		}
		new ShareDialog(this, qqShareUtil, sinaWbUtil, getWeatherText()).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both the search grid and the city list; the parent view tells them
		// apart.
		if (parent == cityPickView) {
			pickCity((City) cityPickAdapter.getItem(position));
		} else {
			// The list position is used as the index into dataList, the same list the adapter was
			// built from.
			Config.getConfig().setCity(Config.getConfig().dataList.get(position).cityId);
			showContent();
			showWeather();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		inMainActivity = true;
		expView.refreshProgress();
		resumeGrowth();
		showWeather();
		showAd();
		// Registers as the observer first, then runs the logic that may call back onOpenActivities
		// or onCloseActivities.
		App.getApp().activitiesManager.addActivitiesObserver(this);
		App.getApp().activitiesManager.activitiesLogic();
		// 首次进入的时段不算猜图时段
		Config.getConfig().finishFirstEnterApp();
	}

	@Override
	protected void onPause() {
		inMainActivity = false;
		expView.removeCallbacks(stayMain);
		// A null observer stops the activity callbacks while this screen is paused.
		App.getApp().activitiesManager.addActivitiesObserver(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceivers in onCreate.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every back press counts toward the achievement, even one that only closes the menu.
			control(AchievementManager.CONTROL_BACK);
		}
		// 菜单打开时返回键回到天气页
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing() && !Config.getConfig().dataList.isEmpty()) {
			// With no cities the menu stays open, and back falls through to the default handling.
			showSearch(false);
			showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, slidingMenu, false));
	}

	@Override
	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams) {
		// The layout params are ignored; the view goes to slidingMenu as it is.
		setBehindContentView(v);
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		// 没有右侧菜单
	}

	/**
	 * 回到天气页
	 */
	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void toggle() {
		// Chooses the action from the menu's current state.
		if (slidingMenu.isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		// 没有ActionBar
	}
}
