/*
 * Lets the user edit the share text and send it with the saved screenshot to one of two microblog
 * services. The Sina path hands off through the base class's `sinaWbUtil` and closes at once. The
 * QQ Weibo path first makes sure a session exists: when `authorize` or the login result leads to
 * `onAuthSuccess`, it calls `shareToQQWeibo`, which posts the text and picture and waits for the
 * server's reply before closing. `getShareText` is the hook subclasses override to change the
 * prefilled text.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.IWbCallback;
import com.dravinex.zqUtil.tools.NotifyWeibo;
import com.dravinex.zqUtil.tools.QQWbShareUtil;
import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * 编辑分享文字，连同截图发到微博。share_type同IWbCallback：0 腾讯微博，1 新浪微博（默认）。
 * 腾讯微博未登录时先登录（网页登录由AuthorizeActivity返回1000），登录成功后再发。
 */
public class ShareEditActivity extends ShareBaseActivity implements View.OnClickListener, IWbCallback {
	private static final String TAG = "ShareEditActivity";

	/**
	 * Chosen service from the intent's `share_type` extra; a missing extra means `TYPE_SINA`.
	 */
	private int type;
	/**
	 * Screenshot file read both for the preview and for the upload, so both always show the same
	 * picture.
	 */
	private String imagePath;
	private EditText text;
	private QQWbShareUtil qqWbShareUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_edit);
		type = getIntent().getIntExtra("share_type", TYPE_SINA);
		// The `#Package#` placeholder in `ShareUtil.fname` is replaced with this app's package
		// name, giving a per-app directory that holds `zhiqu_share.jpg`.
		imagePath = ShareUtil.fname.replace("#Package#", getPackageName()) + File.separator + "zhiqu_share.jpg";
		qqWbShareUtil = new QQWbShareUtil(this);
		((TextView) findViewById(R.id.share_edit_title)).setText(type == TYPE_QQ_WEIBO ? R.string.share_edit_qqweibo
				: R.string.share_edit_sina);
		text = (EditText) findViewById(R.id.share_edit_text);
		text.setText(getShareText());
		((ImageView) findViewById(R.id.share_edit_img)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		findViewById(R.id.share_edit_back).setOnClickListener(this);
		findViewById(R.id.share_edit_send).setOnClickListener(this);
	}

	/**
	 * Prefill text for the edit box, read once in `onCreate`; the default is the base class's
	 * weather text.
	 */
	protected String getShareText() {
		return getWeatherText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_edit_back:
			finish();
			break;
		case R.id.share_edit_send:
			// Any type other than `TYPE_QQ_WEIBO` takes the Sina path, and the screen finishes
			// without waiting for any result.
			if (type != TYPE_QQ_WEIBO) {
				sinaWbUtil.shareToSina(this, text.getText().toString(), imagePath);
				finish();
			} else if (qqWbShareUtil.isSessionValid()) {
				shareToQQWeibo();
			} else {
				qqWbShareUtil.authorize(this);
			}
			break;
		}
	}

	@Override
	public void onAuthSuccess(int type) {
		// Only a QQ Weibo login continues the pending post; success for any other type is ignored.
		if (type == TYPE_QQ_WEIBO) {
			shareToQQWeibo();
		}
	}

	private void shareToQQWeibo() {
		// The bitmap is decoded again from the file at send time rather than taken from the
		// preview ImageView.
		Bitmap pic = BitmapFactory.decodeFile(imagePath);
		new WeiboAPI(new AccountModel(Util.getSharePersistent(this, "ACCESS_TOKEN"))).addPic(this,
				text.getText().toString(), "json", 0, 0, pic, 0, 0, new HttpCallback() {
					@Override
					public void onResult(Object result) {
						try {
							// The reply counts as success only when its JSON has `ret` equal to 0;
							// an unparsable reply throws and is logged.
							if (new JSONObject(((ModelResult) result).getObj().toString()).getInt("ret") == 0) {
								NotifyWeibo.push(ShareEditActivity.this, getString(R.string.share_to_qqweibo),
										R.drawable.share_bar_ok);
								MainActivity.shareSuccess(null);
								UmengCustomEvent.shareSuccess(getApplicationContext(), "QQWeibo");
								finish();
								// Returning here is what keeps the success path from also showing
								// the failure toast below.
								return;
							}
						} catch (Exception e) {
							Log.e(TAG, "shareToQQWeibo", e);
						}
						// Reached on a nonzero `ret` or on any exception; the screen stays open so
						// the user can retry.
						Toast.makeText(ShareEditActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
					}
				}, null, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 腾讯微博网页登录（AuthorizeActivity）已存好token，接着取用户信息，成功后回到onAuthSuccess(0)
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			qqWbShareUtil.getUserInfo();
		}
	}
}
