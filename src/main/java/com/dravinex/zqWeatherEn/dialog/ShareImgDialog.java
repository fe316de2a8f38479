/*
 * Offers a smaller share sheet with Sina Weibo and the two WeChat targets; no QQ or SMS buttons
 * are wired. The reward badge, the achievement tick and the network-guarded click routing follow
 * the same steps as ShareDialog. When Weibo has no valid token, this dialog is passed to
 * authorize, and onAuthSuccess opens the share editor after login. Its TYPE_QQ branch calls
 * shareToQQ on the stored helper, although no QQ login is started from this dialog.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.dravinex.zqUtil.tools.IWbCallback;
import com.dravinex.zqUtil.tools.QQShareUtil;
import com.dravinex.zqUtil.tools.SinaWbUtil;
import com.dravinex.zqUtil.tools.WXUtil;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.activity.ShareEditActivity;
import com.dravinex.zqWeatherEn.growUp.SinaPref;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class ShareImgDialog extends BaseDialog implements IWbCallback {

	private Activity mActivity;
	/**
	 * Used only for Weibo authorization; qqUtil is used only by onAuthSuccess.
	 */
	private SinaWbUtil sinaWbUtil;
	private QQShareUtil qqUtil;
	private WXUtil wxUtil;

	public ShareImgDialog(Activity context, QQShareUtil qqUtil, SinaWbUtil sinaWbUtil) {
		super(context, R.style.Theme_dialog);
		mActivity = context;
		setLinearLayout(R.layout.dialog_img_share);
		this.sinaWbUtil = sinaWbUtil;
		this.qqUtil = qqUtil;
	}

	@Override
	public void onAuthSuccess(int requestCode) {
		// Runs after the dialog was dismissed, so it launches through mActivity.
		switch (requestCode) {
		case TYPE_QQ_WEIBO:
			startShareActivity(mActivity, TYPE_QQ_WEIBO);
			break;
		case TYPE_SINA:
			startShareActivity(mActivity, TYPE_SINA);
			break;
		case TYPE_QQ:
			qqUtil.shareToQQ();
			break;
		}
	}

	@Override
	public void preView() {
		// The badge is hidden when the stored share time is today; otherwise it is shown with a
		// reward of 15.
		if (DateUtils.isToday(Config.getConfig().getDialogShareTime())) {
			findViewById(R.id.share_reward).setVisibility(View.GONE);
		} else {
			findViewById(R.id.share_reward).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.share_reward_num)).setText("15");
		}
		layout.setOnClickListener(this);
		findViewById(R.id.dialog_main_share_weibo).setOnClickListener(this);
		findViewById(R.id.dialog_main_share_friends).setOnClickListener(this);
		findViewById(R.id.dialog_main_share_wechat).setOnClickListener(this);
		// Must exist before a WeChat button is pressed; it is rebuilt on each preView call.
		wxUtil = new WXUtil(getContext());
		AchievementManager manager = AchievementManager.getInstance();
		// Runs each time preView runs, whether or not the user goes on to share.
		manager.tickAchievement2();
		manager.checkAchievement2();
	}

	@Override
	public void exec() {
	}

	@Override
	public boolean isListen() {
		return false;
	}

	/**
	 * Same launcher as in ShareDialog: the editor reads the target from the "share_type" extra.
	 */
	public static void startShareActivity(Activity activity, int type) {
		Intent intent = new Intent(activity, ShareEditActivity.class);
		intent.putExtra("share_type", type);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_main_share_weibo:
			// With no network it shows a toast and returns early, so the dialog stays open and
			// super.onClick is skipped.
			if (!App.hasNetwork()) {
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
				return;
			} else {
				Oauth2AccessToken token = SinaPref.readAccessToken(mActivity);
				// A missing or expired token leads to authorize, and a valid token opens the
				// editor directly; the dialog is dismissed in both cases.
				if (token == null || !token.isSessionValid()) {
					sinaWbUtil.authorize(ShareImgDialog.this);
				} else {
					startShareActivity(mActivity, TYPE_SINA);
				}
				dismiss();
			}
			
			break;
		case R.id.dialog_main_share_friends:
			if (!App.hasNetwork()) {
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
				return;
			} else {
				wxUtil.share2WX(true);
				dismiss();
			}
			
			break;
		case R.id.dialog_main_share_wechat:
			if (!App.hasNetwork()) {
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
				return;
			} else {
				wxUtil.share2WX(false);
				dismiss();
			}			
			break;
		}
		// Also handles clicks on the background layout registered in preView.
		super.onClick(v);
	}

}
