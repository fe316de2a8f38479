package com.dravinex.zqWeatherEn.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dravinex.zqUtil.tools.SinaWbUtil;

/**
 * 带新浪微博分享的界面基类：创建sinaWbUtil，并把登录返回的结果交给新浪SSO
 */
public class ShareBaseActivity extends BaseActivity {

	protected SinaWbUtil sinaWbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sinaWbUtil = new SinaWbUtil(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (sinaWbUtil != null && sinaWbUtil.mSsoHandler != null) {
			sinaWbUtil.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
