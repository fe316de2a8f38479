/*
 * Shows the installed version name and offers two actions. One asks UpdateService to fetch update
 * info when a network is present. The other opens the open-source licence screen. Back, by key or
 * button, finishes the screen with a slide-out animation.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.service.UpdateService;

/**
 * 关于：版本号、检查更新、开源许可
 */
public class SettingsAboutActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_about);
		try {
			// If the package lookup fails, the trace is printed and the label keeps its layout
			// text.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.settings_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.about_back).setOnClickListener(this);
		findViewById(R.id.about_update).setOnClickListener(this);
		findViewById(R.id.about_open_source).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_null, R.anim.activity_left_exit);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			// Reuses the key handler so both exits share the same animation.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.about_update:
			// A network state of 0 stops here with a toast, so the service is never started.
			if (App.checkNetworkState(this) == 0) {
				Toast.makeText(this, R.string.check_update_network_error, Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, UpdateService.class);
			intent.setAction(UpdateService.ACTION_UPDATE_APP_GET_INFO);
			// Tags the request as "manual" so the service can tell a button check from other
			// callers.
			intent.putExtra(UpdateService.EXTRA_ENTER_WAY, "manual");
			startService(intent);
			break;
		case R.id.about_open_source:
			startActivity(new Intent(this, SettingOpenSourceActivity.class));
			overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_null);
			break;
		default:
			break;
		}
	}
}
