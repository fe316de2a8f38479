/*
 * Shows the current user's profile and lets them change sex and birthday, log out, or open
 * binding. Every display comes from `updateUI`, which reads the `User` fresh from `GrowthSystem`
 * and is rerun after each change and on resume. Edits go through `save`, which stores them locally
 * and, for a logged-in user only, uploads them on a background task. The birthday is kept as a
 * `yyyy-MM-dd` string that both the display and the date picker parse.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.DateSkipDialog;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.growUp.User;
import com.dravinex.zqWeatherEn.growUp.UserReg;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 用户资料：头像、昵称、等级称号、星座、性别、生日（登录后上传），注销与绑定入口
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced on every `updateUI` call, so the click handlers always act on the instance shown
	 * last.
	 */
	private User user;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		for (int id : new int[] { R.id.profile_back, R.id.profile_sex, R.id.profile_birthday, R.id.profile_bind,
				R.id.profile_logout }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume picks up changes made in `BindingActivity` or elsewhere while this
		// screen was hidden.
		updateUI();
	}

	private void updateUI() {
		GrowthSystem gs = GrowthSystem.getInstance();
		user = gs.getUser();
		// The stored icon is used only when logged in; otherwise, or when no icon is returned, the
		// default head drawable is shown.
		Bitmap head = user.login ? user.getUserIcon() : null;
		ImageView ivHead = (ImageView) findViewById(R.id.profile_head);
		if (head != null) {
			ivHead.setImageBitmap(head);
		} else {
			ivHead.setImageResource(R.drawable.behind_user_head);
		}
		setText(R.id.profile_nickname, user.login ? user.nickname : getString(R.string.profile_not_login));
		setText(R.id.profile_level, getString(R.string.profile_level, gs.getLevel(), gs.getRank()));
		// Logged-in users get the sign worked out from their birthday's month and day; logged-out
		// users get the sign kept in `Config`, which the birthday picker updates.
		int horoscope = user.login ? user.date2Horoscope(birthday()[1], birthday()[2])
				: Config.getConfig().getConstellationUnlogin();
		setText(R.id.profile_constellation, getResources().getStringArray(R.array.user_star_text)[horoscope]);
		// Sex 0 picks the first label and any other value picks the second.
		setText(R.id.profile_sex_text, getResources().getStringArray(R.array.profile_sex)[user.sex == 0 ? 0 : 1]);
		setText(R.id.profile_birthday_text, user.birthday);
		findViewById(R.id.profile_logout).setVisibility(user.login ? View.VISIBLE : View.GONE);
		findViewById(R.id.profile_bind).setVisibility(user.login ? View.GONE : View.VISIBLE);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** year, month (1-12), day of the stored "yyyy-MM-dd" birthday */
	private int[] birthday() {
		String[] s = user.birthday.split("-");
		return new int[] { Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]) };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_back:
			// The on-screen back button goes through the same handler as the hardware key, so both
			// use the same exit animation.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.profile_sex:
			// Sex toggles between 0 and 1, and any other stored value becomes 0.
			user.sex = user.sex == 0 ? 1 : 0;
			save();
			break;
		case R.id.profile_birthday:
			DateSkipDialog dialog = new DateSkipDialog(this, R.style.Theme_dialog);
			int[] date = birthday();
			// The picker takes a zero-based month, so one is subtracted: a birthday of
			// `1990-03-15` opens at month index 2.
			dialog.setCalendarTime(date[0], date[1] - 1, date[2]);
			dialog.setOnDateSkipListener(new DateSkipDialog.OnDateSkipFinishListener() {
				@Override
				public void onFinish(int year, int month, int day) {
					// Zero-padded with `Locale.US` so the string matches what `birthday()` splits;
					// for example 1990, 3, 5 becomes `1990-03-05`.
					user.birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
					user.horoscope = user.date2Horoscope(month, day);
					// Logged-out users keep their sign in `Config`, because `updateUI` reads it
					// from there rather than from `user`.
					if (!user.login) {
						Config.getConfig().saveConstellationUnlogin(user.horoscope);
					}
					save();
				}

				@Override
				public void onCancel() {
				}
			});
			dialog.show();
			break;
		case R.id.profile_bind:
			startActivity(new Intent(this, BindingActivity.class));
			break;
		case R.id.profile_logout:
			// Order matters: the stored user is cleared and re-read, the growth login data is
			// dropped and reloaded, and only then does `updateUI` read the now logged-out state.
			user.clean(this);
			user.read();
			GrowthSystem.getInstance().deleteLoginData();
			GrowthSystem.getInstance().readData();
			Config.getConfig().setPrefUserId(null);
			Config.getConfig().setPrefUserName(null);
			Config.getConfig().setSendUserInfo(false);
			updateUI();
			break;
		}
	}

	/** 保存资料，已登录时上传到服务器 */
	private void save() {
		// The local save and UI refresh come first, so the change shows even if the upload later
		// fails.
		user.save();
		updateUI();
		if (!user.login) {
			return;
		}
		// `String.valueOf` turns a null nickname into the text `null` before encoding; the
		// birthday goes into the URL as is.
		final String url = UserReg.URL_UPDATEUSERINFO + "mark=" + user.platform + "&usid="
				+ Config.getConfig().getPrefUserId() + "&nickname=" + URLEncoder.encode(String.valueOf(user.nickname))
				+ "&usersex=" + user.sex + "&birthday=" + user.birthday;
		new AsyncTask<String, Integer, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return UserReg.execute(url);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// `UserReg.execute` returning 1 means saved and -2 means a network error; any
				// other value is a generic save failure.
				Toast.makeText(UserProfileActivity.this, result == 1 ? R.string.profile_saved
						: result == -2 ? R.string.binding_net_error : R.string.profile_save_failure, Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the left-exit animation; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_null, R.anim.activity_left_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
