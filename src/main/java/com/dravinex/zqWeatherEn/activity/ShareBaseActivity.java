/*
 * Base for screens that can share. onCreate builds the Weibo and QQ helpers for subclasses, and
 * onActivityResult passes every result on to both so their login flows can finish. getWeatherText
 * builds the share text for the current city, or returns null when there is no usable weather.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dravinex.zqUtil.tools.QQShareUtil;
import com.dravinex.zqUtil.tools.SinaWbUtil;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.WeatherData;

/**
 * 带分享的界面基类：创建sinaWbUtil和qqShareUtil，并把登录返回的结果交给新浪SSO和QQ
 */
public class ShareBaseActivity extends BaseActivity {

	protected SinaWbUtil sinaWbUtil;
	protected QQShareUtil qqShareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sinaWbUtil = new SinaWbUtil(this);
		qqShareUtil = new QQShareUtil(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Weibo result goes only to an SSO handler that already exists; the QQ result goes
		// whenever the helper was created.
		if (sinaWbUtil != null && sinaWbUtil.mSsoHandler != null) {
			sinaWbUtil.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (qqShareUtil != null) {
			qqShareUtil.mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 当前城市天气的分享文字，和天气页显示的一样；还没有天气时为null
	 */
	protected String getWeatherText() {
		Config cf = Config.getConfig();
		WeatherData data = cf.getWeatherData();
		// Returns null when there is no data, when the data is flagged empty, or when the current
		// temperature holds the invalid marker.
		if (data == null || !data.hasData || data.getCurrentTemperature() == WeatherData.INVALID_TEMPERATURE) {
			return null;
		}
		// The related city name is preferred over the plain city, and the temperature passes
		// through changeTemp before formatting.
		return getString(R.string.main_share, data.relCity != null ? data.relCity : data.city, data.getFormatDescribe(),
				cf.changeTemp(data.getCurrentTemperature()), data.getWindDescription());
	}
}
