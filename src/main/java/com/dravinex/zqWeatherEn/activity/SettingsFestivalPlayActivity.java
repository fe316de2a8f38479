/*
 * Builds a plain text list from the saved festival models, one row per model with the title above
 * the abstract. When there are none, the list's empty view is shown instead. The back button and
 * back key both finish with the slide-out animation.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 节日活动：列出已保存的节日活动
 */
public class SettingsFestivalPlayActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_festival_play);
		UmengCustomEvent.activitiesShow(this);

		List<String> items = new ArrayList<String>();
		// Each model becomes one two-line string; the list holds no reference back to the models.
		for (Festivalhandler.FestivalModel model : Festivalhandler.getAllModel(this)) {
			items.add(model.getsTitle() + "\n" + model.getsAbstract());
		}
		ListView list = (ListView) findViewById(R.id.festival_list);
		// The empty view replaces the list only when there are no models.
		list.setEmptyView(findViewById(R.id.festival_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		findViewById(R.id.festival_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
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
}
