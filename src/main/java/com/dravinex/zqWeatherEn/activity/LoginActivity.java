/*
 * Checks an email and a password, then an AsyncTask logs in or registers with the server while
 * holding BlankLock. On success it fills the shared GrowthSystem user and Config with the account
 * and pulls the user's info and flower data. A failure after the server has accepted the account
 * re-reads the user and clears the Config user id. The task returns a string resource id that
 * onPostExecute shows as a toast; only login_success sets RESULT_OK and closes the screen, and
 * cancelling the waiting dialog cancels the task.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dravinex.zqWeatherEn.BlankLock;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.growUp.User;
import com.dravinex.zqWeatherEn.growUp.UserReg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 邮箱登录/注册：成功后取回或上传成长数据，结果RESULT_OK返回给BindingActivity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private EditText etEmail;
	private EditText etPassword;

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etEmail = (EditText) findViewById(R.id.login_email);
		etPassword = (EditText) findViewById(R.id.login_password);
		etEmail.setText(Config.getConfig().getLoginEmail());
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_findback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			// Goes through onKeyDown so the on-screen back button and the hardware key share the
			// same exit animation.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.login_submit:
			login(false);
			break;
		case R.id.login_register:
			login(true);
			break;
		case R.id.login_findback:
			startActivity(new Intent(this, FindbackActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_null, R.anim.activity_left_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login(final boolean register) {
		// Only the email is trimmed; the password is sent exactly as typed.
		final String email = etEmail.getText().toString().trim();
		final String password = etPassword.getText().toString();
		if (!isEmail(email)) {
			Toast.makeText(this, R.string.login_email_wrongful, Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final WaitingDialog wd = UserReg.showProgressDialog(this, R.string.binding_logining);
		final AsyncTask<?, ?, ?> at = new AsyncTask<String, Integer, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				// Locking BlankLock.class keeps this block from running at the same time as other
				// blocks locked on that class, so the shared user is not edited twice at once.
				synchronized (BlankLock.class) {
					int result;
					try {
						result = UserReg.execute((register ? UserReg.URL_REGISTER : UserReg.URL_LOGIN) + "name="
								+ URLEncoder.encode(email, "utf-8") + "&pwd=" + URLEncoder.encode(password, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						// -1 matches no specific code below and so ends in the general
						// login_failure message.
						result = -1;
					}
					// Server codes as handled here: -2 network error, 2 account already exists
					// when registering or unknown account when logging in, 3 wrong password (login
					// only), 1 success, anything else a general failure.
					if (result == -2) {
						return R.string.binding_net_error;
					} else if (result == 2) {
						return register ? R.string.register_failure_exists : R.string.login_failure_account;
					} else if (result == 3 && !register) {
						return R.string.login_failure_password;
					} else if (result != 1) {
						return R.string.login_failure;
					}
					GrowthSystem gs = GrowthSystem.getInstance();
					User user = gs.getUser();
					user.platform = User.PLATFORM_EMAIL;
					user.account = email;
					user.password = password;
					user.nickname = email.substring(0, email.indexOf('@'));
					user.headFileName = null;
					Config.getConfig().setPrefUserId(email);
					Config.getConfig().setPrefUserName(user.nickname);
					Config.getConfig().setLoginAccount(email, password);
					// getUserInfo must return 0 or 1 before the flower data is fetched; only a 0
					// from getFlowerData counts as success, and it is rewritten as 1 so the single
					// check below covers both steps.
					result = UserReg.getUserInfo();
					if (result == 0 || result == 1) {
						result = UserReg.getFlowerData();
						if (result == 0) {
							result = 1;
							UserReg.recordUsers();
						}
					}
					if (result != 1) {
						// Failure path: the user is re-read and the Config user id cleared. A -2
						// from either fetch shows the network message; any other code shows
						// binding_failure.
						user.read();
						Config.getConfig().setPrefUserId(null);
						return result == -2 ? R.string.binding_net_error : R.string.binding_failure;
					}
					// The user is marked logged in and saved with the growth data only after both
					// fetches succeed.
					user.login = true;
					gs.saveData();
					user.save();
					return R.string.login_success;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				wd.dismiss();
				Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
				// Every outcome is a string id, so a toast always shows; only success returns
				// RESULT_OK and closes the screen.
				if (result == R.string.login_success) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}.execute();
		// The listener is attached after execute; cancel(true) interrupts the worker, and a
		// cancelled task skips onPostExecute, so no toast and no result follow.
		wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				at.cancel(true);
			}
		});
	}
}
