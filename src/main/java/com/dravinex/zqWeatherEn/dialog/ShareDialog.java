/*
 * Shows a share sheet that sends content to Sina Weibo, WeChat (friends feed or chat), QQ or an
 * SMS composer. preView wires the buttons, shows a reward badge unless a dialog share time from
 * today is stored, and ticks an achievement. onClick routes each button and checks the network
 * first for the online targets. For Weibo and QQ without a valid session, the dialog passes itself
 * as the callback to the login flow. onAuthSuccess then resumes the share once login finishes,
 * even though the dialog has already been dismissed by then.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.dravinex.zqWeatherEn.activity.MainActivity;
import com.dravinex.zqWeatherEn.activity.ShareEditActivity;
import com.dravinex.zqWeatherEn.growUp.SinaPref;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class ShareDialog extends BaseDialog implements IWbCallback {
	/**
	 * Used to launch the share editor and the SMS composer, including from onAuthSuccess after the
	 * dialog is gone.
	 */
	private Activity mActivity;

	private SinaWbUtil sinaWbUtil;
	private QQShareUtil qqUtil;
	private WXUtil wxUtil;
	/**
	 * A null value hides both the QQ and SMS buttons in preView; otherwise it becomes the SMS
	 * body.
	 */
	private String smsString;

	public ShareDialog(Activity context, QQShareUtil qqUtil, SinaWbUtil sinaWbUtil, String sms) {
		super(context, R.style.Theme_dialog);
		mActivity = context;
		setLinearLayout(R.layout.dialog_share);
		this.sinaWbUtil = sinaWbUtil;
		this.qqUtil = qqUtil;
		this.smsString = sms;
	}

	@Override
	public void preView() {
		// getDialogShareTime is read as epoch millis, so the badge shows only when the stored time
		// does not fall on today's date.
		if (DateUtils.isToday(Config.getConfig().getDialogShareTime())) {
			findViewById(R.id.share_reward).setVisibility(View.GONE);
		} else {
			findViewById(R.id.share_reward).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.share_reward_num)).setText("15");
		}
		layout.setOnClickListener(this);
		// The QQ button depends on the SMS text too: both are hidden together when there is no
		// text, and both are left without click listeners.
		if (smsString == null) {
			findViewById(R.id.dialog_main_share_qqzone).setVisibility(View.GONE);
			findViewById(R.id.dialog_main_share_sms).setVisibility(View.GONE);
		} else {
			findViewById(R.id.dialog_main_share_qqzone).setOnClickListener(this);
			findViewById(R.id.dialog_main_share_sms).setOnClickListener(this);
		}
		findViewById(R.id.dialog_main_share_weibo).setOnClickListener(this);
		findViewById(R.id.dialog_main_share_friends).setOnClickListener(this);
		findViewById(R.id.dialog_main_share_wechat).setOnClickListener(this);
		// Rebuilt on each preView call, before any WeChat click can reach share2WX.
		wxUtil = new WXUtil(getContext());
		AchievementManager manager = AchievementManager.getInstance();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_main_share_weibo:
			// Without network the method returns early: it shows a toast, keeps the dialog open
			// and skips super.onClick. The other online targets do the same.
			if (!App.hasNetwork()) {
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
				return;
			} else {
				Oauth2AccessToken token = SinaPref.readAccessToken(mActivity);
				// A missing or expired stored token starts authorization with this dialog as
				// callback, and onAuthSuccess with TYPE_SINA then opens the editor. The dialog is
				// dismissed in both cases.
				if (token == null || !token.isSessionValid()) {
					sinaWbUtil.authorize(ShareDialog.this);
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
		case R.id.dialog_main_share_qqzone:
			if (!App.hasNetwork()) {
				Toast.makeText(getContext(), R.string.share_no_network, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Sharing needs both a valid session and a known open id; otherwise login runs and
				// onAuthSuccess with TYPE_QQ finishes the share.
				if (!qqUtil.mTencent.isSessionValid() || qqUtil.mTencent.getOpenId() == null) {
					qqUtil.login(ShareDialog.this);
				} else {
					qqUtil.shareToQQ();
				}
				dismiss();
			}

			break;
		case R.id.dialog_main_share_sms:
			// SMS skips the network check and calls shareSuccess before the composer opens, so the
			// call happens whether or not a message is actually sent.
			MainActivity.shareSuccess(null);
			// "smsto:" carries no number, so the user picks recipients in the messaging app.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", smsString);
			mActivity.startActivity(mIntent);
			dismiss();
			break;
		}
		// Reached for every handled button except the no-network returns, and also for clicks on
		// the layout itself.
		super.onClick(v);
	}

	/**
	 * The editor learns which target to share to from the "share_type" extra.
	 */
	public static void startShareActivity(Activity activity, int type) {
		Intent intent = new Intent(activity, ShareEditActivity.class);
		intent.putExtra("share_type", type);
		activity.startActivity(intent);
	}

	@Override
	public void onAuthSuccess(int requestCode) {
		// Request codes other than the three listed are ignored.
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
}
