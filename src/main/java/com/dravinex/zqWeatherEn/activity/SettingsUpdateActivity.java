/*
 * Shows and edits four update settings held in Config: auto or manual mode, the start hour, the
 * end hour and the interval. Each row opens a single-choice dialog through choose. When the dialog
 * closes, the picked index is written back and initState redraws every label from Config.
 */
package com.dravinex.zqWeatherEn.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.SingleChoiceDialog;
import com.dravinex.zqWeatherEn.service.WidgetUpdateService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 天气更新设置：自动/手动、自动更新的时段和间隔
 */
public class SettingsUpdateActivity extends BaseActivity implements View.OnClickListener{

	private Config config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_update);
		config = Config.getConfig();
		findViewById(R.id.update_back).setOnClickListener(this);
		findViewById(R.id.update_way).setOnClickListener(this);
		findViewById(R.id.update_start).setOnClickListener(this);
		findViewById(R.id.update_end).setOnClickListener(this);
		findViewById(R.id.update_interval).setOnClickListener(this);
		initState();
	}

	/**
	 * Start and end are stored as minutes of the day and shown by hour: 450 minutes gives 450/60 =
	 * 7, which is "07:00".
	 */
	private void initState() {
		((TextView) findViewById(R.id.update_way_state)).setText(config.getUpdateWay() == 0 ?
				R.string.update_way_auto : R.string.update_way_manual);
		((TextView) findViewById(R.id.update_start_state)).setText(hours().get(config.getUpdateTimeStart() / 60));
		((TextView) findViewById(R.id.update_end_state)).setText(hours().get(config.getUpdateTimeEnd() / 60));
		((TextView) findViewById(R.id.update_interval_state)).setText(intervals().get(config.getUpdateIntervalIndex()));
	}

	// 时段以整点选择，存为一天中的分钟数
	private static List<String> hours() {
		List<String> list = new ArrayList<String>();
		// Always 24 entries, so a list index is the hour and index*60 gives the stored minute
		// value.
		for (int h = 0; h < 24; h++) {
			list.add(String.format("%02d:00", h));
		}
		return list;
	}

	private List<String> intervals() {
		List<String> list = new ArrayList<String>();
		// Intervals are listed in update_interval order and shown as whole hours by integer
		// division, so 90 minutes displays as 1; Config stores the index, not the minutes.
		for (int minutes : WidgetUpdateService.update_interval) {
			list.add(getString(R.string.settings_interval, minutes / 60));
		}
		return list;
	}

	private void choose(final int id, List<String> items, int selected) {
		final SingleChoiceDialog dialog = new SingleChoiceDialog(this, items);
		dialog.setSelectItem(selected);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The selection is read on any dismissal, so closing the dialog without a new pick
				// saves whatever index it reports.
				int item = dialog.getSelectItem();
				// Mode index 0 is auto and 1 is manual, matching the list order built in onClick;
				// any id other than the three named ones is treated as the interval.
				if (id == R.id.update_way) {
					config.setUpdateWay(item);
				} else if (id == R.id.update_start) {
					config.setUpdateTimeStart(item * 60);
				} else if (id == R.id.update_end) {
					config.setUpdateTimeEnd(item * 60);
				} else {
					config.setUpdateIntervalIndex(item);
				}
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
		case R.id.update_back:
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.update_way:
			choose(v.getId(), Arrays.asList(getString(R.string.update_way_auto), getString(R.string.update_way_manual)),
					config.getUpdateWay());
			break;
		case R.id.update_start:
			choose(v.getId(), hours(), config.getUpdateTimeStart() / 60);
			break;
		case R.id.update_end:
			choose(v.getId(), hours(), config.getUpdateTimeEnd() / 60);
			break;
		case R.id.update_interval:
			choose(v.getId(), intervals(), config.getUpdateIntervalIndex());
			break;
		default:
			break;
		}
	}
}
