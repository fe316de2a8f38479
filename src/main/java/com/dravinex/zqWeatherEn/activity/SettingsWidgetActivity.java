/*
 * Edits widget appearance held in Config: skin, style, background alpha, the flower tip and which
 * launcher app a clock tap opens. Every change is saved and then pushed to all widgets through
 * Widget.updateAllWidgetData. The list rows open single-choice dialogs through choose, whose
 * dismiss handler saves the pick and calls initState to redraw the labels. Clock choices are
 * indexes into clockApps, queried once when the screen is created.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.SingleChoiceDialog;
import com.dravinex.zqWeatherEn.widget.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 小部件设置：皮肤（内置皮肤，皮肤包是另外的应用）、风格、背景透明度、花朵提醒、点时钟打开的应用
 */
public class SettingsWidgetActivity extends BaseActivity implements View.OnClickListener{

	private Config config;
	private List<ResolveInfo> clockApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_widget);
		config = Config.getConfig();
		// Queried once, so apps installed while the screen is open do not appear; clockLabels,
		// clockIndex and choose all rely on this same list and order.
		clockApps = getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);

		SeekBar alphaBar = (SeekBar) findViewById(R.id.widget_alpha_bar);
		alphaBar.setProgress(config.getAlpha());
		alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Saved and redrawn on every progress step, including the steps while the user is
				// still dragging.
				config.saveWidgetAlpha(progress);
				Widget.updateAllWidgetData();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		CheckBox flowerSlip = (CheckBox) findViewById(R.id.widget_flower_slip);
		flowerSlip.setChecked(config.getWidgetFlower());
		flowerSlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.saveWidgetFlower(isChecked);
				Widget.updateAllWidgetData();
			}
		});
		findViewById(R.id.widget_back).setOnClickListener(this);
		findViewById(R.id.widget_skin).setOnClickListener(this);
		findViewById(R.id.widget_style).setOnClickListener(this);
		findViewById(R.id.widget_clock).setOnClickListener(this);
		initState();
	}

	/**
	 * The style label indexes widget_styles by the stored style, so that array must cover every
	 * stored value.
	 */
	private void initState() {
		((TextView) findViewById(R.id.widget_skin_state)).setText(config.getSkinPlug());
		((TextView) findViewById(R.id.widget_style_state)).setText(
				getResources().getStringArray(R.array.widget_styles)[config.getStyle()]);
		int clock = clockIndex();
		// When the saved clock app is no longer among the launcher apps, the label keeps its
		// previous text.
		if (clock >= 0) {
			((TextView) findViewById(R.id.widget_clock_state)).setText(clockLabels().get(clock));
		}
	}

	private List<String> clockLabels() {
		List<String> labels = new ArrayList<String>();
		for (ResolveInfo info : clockApps) {
			labels.add(String.valueOf(info.loadLabel(getPackageManager())));
		}
		return labels;
	}

	private int clockIndex() {
		for (int i = 0; i < clockApps.size(); i++) {
			// A match needs both the package and the activity name, because one package can have
			// several launcher activities.
			if (clockApps.get(i).activityInfo.packageName.equals(config.getSystemClockPackage())
					&& clockApps.get(i).activityInfo.name.equals(config.getSystemClockActivity())) {
				return i;
			}
		}
		return -1;
	}

	private void choose(final int id, List<String> items, int selected) {
		final SingleChoiceDialog dialog = new SingleChoiceDialog(this, items);
		dialog.setSelectItem(selected);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				int item = dialog.getSelectItem();
				// A negative selection means nothing was picked, so nothing is saved and the
				// widgets are not redrawn.
				if (item < 0) {
					return;
				}
				if (id == R.id.widget_skin) {
					// Only the built-in skin is offered, so the skin name and this app's package
					// are saved along with the chosen position.
					config.saveSkinPlug(getString(R.string.skin_name));
					config.saveSkinPlugPackage(getPackageName());
					config.saveSkinPlugPosition(item);
				} else if (id == R.id.widget_style) {
					config.saveWidgetStyle(item);
				} else {
					// Both parts of the chosen activity are stored so clockIndex can find the same
					// entry later.
					config.setSystemClockPackage(clockApps.get(item).activityInfo.packageName);
					config.setSystemClockActivity(clockApps.get(item).activityInfo.name);
				}
				Widget.updateAllWidgetData();
				initState();
			}
		});
		dialog.show();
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
		case R.id.widget_back:
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.widget_skin:
			choose(v.getId(), Arrays.asList(getString(R.string.skin_name)), config.getSkinPlugPosition());
			break;
		case R.id.widget_style:
			choose(v.getId(), Arrays.asList(getResources().getStringArray(R.array.widget_styles)), config.getStyle());
			break;
		case R.id.widget_clock:
			// When the saved app is not found, clockIndex gives -1 and that is passed as the
			// preselected item.
			choose(v.getId(), clockLabels(), clockIndex());
			break;
		default:
			break;
		}
	}
}
