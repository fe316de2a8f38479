/*
 * Loads every saved mood from MoodDb, keeps only those with a feeling set, and lists them newest
 * first. It also shows a per-mood count line. Tapping a row opens a bubble at that row with the
 * day's text and weather. The jump button picks a day and selects the closest mood on or before
 * it, editing reloads the list through refresh, and sharing snapshots the pop layout before
 * opening the share dialog. The share utilities come from ShareBaseActivity.
 */
package com.dravinex.zqWeatherEn.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqUtil.db.MoodDb;
import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqUtil.view.PopLayout;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.Mood;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.dialog.BaseDialog;
import com.dravinex.zqWeatherEn.dialog.DateSkipDialog;
import com.dravinex.zqWeatherEn.dialog.MoodDialog;
import com.dravinex.zqWeatherEn.dialog.ShareImgDialog;
import com.dravinex.zqWeatherEn.dialog.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 心情日历：心情按日期倒序（空位不显示），点一条弹出当天的话和天气，跳到某天，各心情的次数，分享
 */
public class MoodActivity extends ShareBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MoodActivity";

	/**
	 * Filtered copy of the database rows; the adapter, the click handler and skipTo all index into
	 * it, so it must be rebuilt through refresh and never edited piecemeal.
	 */
	private final ArrayList<Mood> moods = new ArrayList<Mood>();
	private PopLayout pop;
	private ListView list;
	private TextView tips;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return moods.size();
		}

		@Override
		public Object getItem(int position) {
			return moods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.mood_item, parent, false);
			}
			// Rows saved without weather show an empty weather label; otherwise the label shows
			// the second element that spWeather returns for the stored weather.
			Mood mood = moods.get(position);
			int[] date = mood.getDate();
			((TextView) view.findViewById(R.id.mood_item_date)).setText(getString(R.string.mood_date, date[0], date[1], date[2]));
			((TextView) view.findViewById(R.id.mood_item_weather)).setText(mood.weather == null ? "" : pop.spWeather(mood.weather)[1]);
			MoodDialog.setFace((TextView) view.findViewById(R.id.mood_item_face), mood.feeling);
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mood);
		pop = (PopLayout) findViewById(R.id.mood_pop);
		list = (ListView) findViewById(R.id.mood_list);
		tips = (TextView) findViewById(R.id.mood_tips);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		for (int id : new int[] { R.id.mood_back, R.id.mood_edit, R.id.mood_skip, R.id.mood_share }) {
			findViewById(id).setOnClickListener(this);
		}
		Config config = Config.getConfig();
		// The hint stays visible until the first row tap sets the tips value to 1, after which it
		// is never shown again.
		tips.setVisibility(config.getMoodLineTipsValue() == 0 ? View.VISIBLE : View.GONE);
		config.setMoodUpdateTips(0);
		refresh();
	}

	/**
	 * Clears and refills the list, then notifies the adapter, so a dialog callback can call it at
	 * any time without duplicating rows.
	 */
	private void refresh() {
		moods.clear();
		for (Mood mood : MoodDb.getAllMood(this)) {
			if (mood.feeling > 0) {
				moods.add(mood);
			}
		}
		adapter.notifyDataSetChanged();
		int[] counts = MoodDb.getMoodCounts(this);
		String[] names = getResources().getStringArray(R.array.mood_names);
		StringBuilder sb = new StringBuilder();
		// Counts and names are matched by index, so mood_names must have at least as many entries
		// as getMoodCounts returns; entries are joined by two spaces with no leading gap.
		for (int i = 0; i < counts.length; i++) {
			sb.append(i > 0 ? "  " : "").append(getString(R.string.mood_count, names[i], counts[i]));
		}
		((TextView) findViewById(R.id.mood_counts)).setText(sb);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UmengCustomEvent.clickMoodLine(this);
		if (tips.getVisibility() == View.VISIBLE) {
			Config.getConfig().setMoodLineTipsValue(1);
			tips.setVisibility(View.GONE);
		}
		Mood mood = moods.get(position);
		// 没有城市或天气时存下的心情没有天气，不弹出
		if (mood.weather != null) {
			int[] at = new int[2];
			int[] base = new int[2];
			// Both positions are in window coordinates, so subtracting gives the row's place
			// inside the pop layout: a row at (0,400), 720 wide, with the pop at (0,100) opens the
			// bubble at (360,300), the row's top centre.
			view.getLocationInWindow(at);
			pop.getLocationInWindow(base);
			pop.showPop(at[0] - base[0] + view.getWidth() / 2, at[1] - base[1], mood.moodText, mood.weather);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mood_back:
			// Routed through onKeyDown so the button gets the same finish animation as the
			// hardware back key.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.mood_edit:
			UmengCustomEvent.editMoodAndShare(this, "edit");
			MoodDialog dialog = new MoodDialog(this);
			dialog.setDialogCallback(new BaseDialog.Dialogcallback() {
				@Override
				public void dialogExec(String action1) {
					refresh();
				}
			});
			dialog.show();
			break;
		case R.id.mood_skip:
			Calendar now = Calendar.getInstance();
			DateSkipDialog skip = new DateSkipDialog(this);
			skip.setCalendarTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			skip.setOnDateSkipListener(new DateSkipDialog.OnDateSkipFinishListener() {
				@Override
				public void onFinish(int year, int month, int day) {
					// Packs the chosen day into one number, Y*10000+M*100+D, so it can be compared
					// directly with each mood's time.
					skipTo(year * 10000L + month * 100 + day);
				}

				@Override
				public void onCancel() {
				}
			});
			skip.show();
			break;
		case R.id.mood_share:
			UmengCustomEvent.editMoodAndShare(this, "share");
			try {
				// If the snapshot fails, the error is only logged and the share dialog still
				// opens.
				ShareUtil.snapshot(this, pop, 0, 80);
			} catch (IOException e) {
				Log.e(TAG, "snapshot", e);
			}
			new ShareImgDialog(this, qqShareUtil, sinaWbUtil).show();
			break;
		}
	}

	/**
	 * 跳到time（yyyyMMdd）当天或之前最近的心情
	 */
	private void skipTo(long time) {
		// The list is newest first, so the first time not later than the target is that day or the
		// nearest earlier one; a target older than every entry shows the toast instead.
		for (int i = 0; i < moods.size(); i++) {
			if (moods.get(i).time <= time) {
				list.setSelection(i);
				return;
			}
		}
		Toast.makeText(this, R.string.mood_skip_none, Toast.LENGTH_SHORT).show();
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
