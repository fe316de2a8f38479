/*
 * Shows a dialog with two panels: the air quality reading for the current city, and a ranking of
 * cities loaded from a downloaded rank file. The base dialog calls preView to bind views and then
 * exec, which fills the reading panel and either starts a download, when the last successful one
 * was more than two minutes ago, or loads the stored file straight away. After a successful
 * download, setRankView loads rank.xml through loadAqixml, which also sets rankCurIndex to the row
 * for the current city. setPercent and setCurrentView then work from that index. The switch button
 * toggles between the panels, the share button snapshots the dialog, and dismiss cancels any
 * running download.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqUtil.view.AqiView;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.WeatherData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class AqiDialog extends BaseDialog {
	private static final String TAG = "AqiDialog";
	// colours of the AQIRank_describe levels
	private static final int[] LEVEL_COLORS = { 0xff00c400, 0xffe0b000, 0xffff7e00, 0xffff0000, 0xff8f3f97, 0xff7e0023 };
	public static final String ACTION_AQI_OVERRIDE = "com.dravinex.zqWeather.aqi_override";
	private LinearLayout rootView;
	private ImageView btnSwitch, btnShare;
	private TextView title;
	private LinearLayout layoutAqi;
	private RelativeLayout layoutRank;
	private ProgressBar downloading;

	/**
	 * 0 while the reading panel is shown, 1 while the ranking panel is shown; onClick toggles it.
	 */
	private int showFlag = 0;
	private int aqiData = -1;
	private TextView aqiPM2d5, aqiPM10, aqiCity, aqiDescribe, aqiSuggest;
	private AqiView aqiPointer;

	private TextView rankCurCity, rankCurPercent;
	/**
	 * Row of the current city in rankArrayList, or -1 while no loaded row has matched it.
	 */
	private int rankCurIndex = -1;
	/**
	 * Fallback position used by setPercent when the city is not in the list; loadAqixml sets it to
	 * the last index.
	 */
	private int rankCurTempIndex = 0;
	private ListView rankListView;
	private ArrayList<AqiRankInfo> rankArrayList;
	private AqiRankAdapter rankAdapter;

	/**
	 * Kept so that dismiss can cancel a download still running.
	 */
	private AsyncTask<?, ?, ?> asyncTask = null;
	// 分享对象
	private onShare share;

	public AqiDialog(Context context, int theme) {
		super(context, theme);
		// The layout is inflated in the constructor because BaseDialog.onCreate passes it to
		// setContentView before preView runs.
		setLinearLayout(R.layout.dialog_aqi);

	}

	@Override
	public boolean isListen() {
		return false;
	}

	@Override
	public void preView() {
		rootView = (LinearLayout) layout.findViewById(R.id.dialog_aqi);
		btnSwitch = (ImageView) layout.findViewById(R.id.btn_switch);
		btnShare = (ImageView) layout.findViewById(R.id.btn_share);
		title = (TextView) layout.findViewById(R.id.title);
		downloading = (ProgressBar) layout.findViewById(R.id.downloading);

		layoutAqi = (LinearLayout) layout.findViewById(R.id.current);
		layoutRank = (RelativeLayout) layout.findViewById(R.id.rank);

		aqiPM2d5 = (TextView) layout.findViewById(R.id.pm2d5);
		aqiPM10 = (TextView) layout.findViewById(R.id.pm10);
		aqiCity = (TextView) layout.findViewById(R.id.aqi_city);
		aqiDescribe = (TextView) layout.findViewById(R.id.aqi_describe);
		aqiSuggest = (TextView) layout.findViewById(R.id.aqi_suggest);
		aqiPointer = (AqiView) layout.findViewById(R.id.aqi_pointer);

		// The reading panel is shown first; the ranking panel only appears through the switch
		// button.
		layoutRank.setVisibility(View.GONE);
		rankCurCity = (TextView) layoutRank.findViewById(R.id.rel_city);
		rankCurPercent = (TextView) layoutRank.findViewById(R.id.rel_percent);

		rankListView = (ListView) layout.findViewById(R.id.aqi_rank_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			rankListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		layout.setOnClickListener(this);
		btnSwitch.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		// The share button stays hidden until the ranking panel is opened.
		btnShare.setVisibility(View.GONE);
		rankCurCity.setOnClickListener(this);

		setCanceledOnTouchOutside(true);
	}

	@Override
	public void exec() {
		setCurrentView();
		setRankViewNoData();
		// The absolute difference also sends a stored time later than the clock to a new download;
		// the limit is 2 × 60 × 1000 = 120000 ms, so a download finished 90 seconds ago just
		// reloads the stored file.
		if (Math.abs(System.currentTimeMillis() - Config.getConfig().getAqiRankTime()) > 2 * 60 * 1000) {
			downloadRank();
		} else {
			setRankView();
		}

	}

	private void setCurrentView() {
		WeatherData data = Config.getConfig().getWeatherData();
		aqiCity.setText(data.relCity);
		aqiDescribe.setText(data.getCurrentAqi());
		// On the first call from exec the list is still null, so only the texts are set;
		// setRankView calls this again once rows are loaded.
		if (rankArrayList == null || rankCurIndex < 0 || rankArrayList.get(rankCurIndex).aqi < 0) {
			return;
		}
		int aqi = rankArrayList.get(rankCurIndex).aqi;
		// The level picks both the description and the colour; for example, aqi 120 is above 100
		// but not above 150, so it gives level 2, the third entry of each.
		int level = aqi > 300 ? 5 : aqi > 200 ? 4 : aqi > 150 ? 3 : aqi > 100 ? 2 : aqi > 50 ? 1 : 0;
		aqiPointer.setNum(aqi);
		aqiPointer.setLevel(getContext().getResources().getStringArray(R.array.AQIRank_describe)[level]);
		aqiPointer.setLevelColor(LEVEL_COLORS[level]);
		aqiPointer.start();
	}

	private void setRankViewNoData() {
		layoutRank.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		layoutRank.findViewById(R.id.has_data).setVisibility(View.INVISIBLE);
		((TextView) layoutRank.findViewById(R.id.no_data)).setText(App.getContext().getString(R.string.aqiRank_downloading));
	}

	private void setRankView() {
		// loadAqixml returns an empty list when the file is missing or cannot be parsed, which
		// leads to the no-data message below.
		rankArrayList = loadAqixml("rank.xml");
		if (rankArrayList.isEmpty()) {
			((TextView) layoutRank.findViewById(R.id.no_data)).setText(App.getContext().getString(R.string.aqiRank_no_data));
			return;
		}
		layoutRank.findViewById(R.id.no_data).setVisibility(View.GONE);
		layoutRank.findViewById(R.id.has_data).setVisibility(View.VISIBLE);
		rankAdapter = new AqiRankAdapter(getContext(), rankArrayList);
		rankListView.setAdapter(rankAdapter);
		// When the city has no row, the caption falls back to the weather city with "--" for its
		// rank.
		AqiRankInfo cur = rankCurIndex < 0 ? null : rankArrayList.get(rankCurIndex);
		rankCurCity.setText(App.getContext().getString(R.string.aqiRank_city,
				cur == null ? Config.getConfig().getWeatherData().relCity : cur.cityname, cur == null ? "--" : "" + cur.rank));
		// setPercent divides by the list size, so it is only reached after the empty check above.
		setPercent();
		setCurrentView();
	}

	private void downloadRank() {
		asyncTask = new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The spinner is shown only when a network is present; with no network
				// doInBackground returns false at once.
				if (App.hasNetwork()) {
					downloading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected Boolean doInBackground(String... params) {
				boolean b = false;
				if (App.hasNetwork()) {
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						// The old file is deleted first, so a failed download leaves no rank.xml
						// for later loads.
						File oldFile = new File(App.getContext().getFilesDir(), "rank.xml");
						if (oldFile != null && oldFile.exists()) {
							oldFile.delete();
						}

						URL url = new URL(params[0]);
						URLConnection conn = App.openConnection(url);
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						conn.connect();
						is = conn.getInputStream();
						Log.v(TAG, "Rank xml length:" + conn.getContentLength());
						// getContentLength returns -1 when the length is unknown, so only a
						// reported length of zero skips the write.
						if (is != null && conn.getContentLength() != 0) {
							// The body is written to a temporary file and renamed afterwards, so
							// rank.xml appears only after the full body has been written.
							fos = App.getContext().openFileOutput("ranktemp.xml",
									Context.MODE_PRIVATE);
							int len = -1;
							byte[] buffer = new byte[4096];
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
							fos.close();
							if (len == -1) {
								File file = App.getContext().getFileStreamPath("ranktemp.xml");
								String parentPath = file.getParent();
								File file2 = new File(parentPath, "rank.xml");
								file.renameTo(file2);
								Log.v(TAG, "Rank xml download Success!");
							}
							b = true;
						} else {
							Log.v(TAG, "Rank xml download fail!");
						}
					} catch (IOException e) {
						b = false;
						e.printStackTrace();
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				downloading.setVisibility(View.GONE);
				if (result) {
					setRankView();
					// The time is saved only after success, so after a failure the next opening
					// downloads again whatever the age.
					Config.getConfig().saveAqiRankTime(System.currentTimeMillis());
				} else {
					((TextView) layoutRank.findViewById(R.id.no_data)).setText(App.getContext().getString(R.string.aqiRank_no_data));
				}
			}

		}.execute("http://rank.example/CityRank.aspx");
	}

	/**
	 * Gives the share of cities ranked below the current one; for example, with 10 rows and index
	 * 2, (10 − 2 − 1) × 100 / 10 = 70%, and a city with no row uses the last index, which gives
	 * 0%.
	 */
	private void setPercent() {
		if (rankCurIndex == -1) {
			rankCurPercent.setText((rankArrayList.size() - rankCurTempIndex - 1) * 100 / rankArrayList.size() + "%");
		} else {
			rankCurPercent.setText((rankArrayList.size() - rankCurIndex - 1) * 100 / rankArrayList.size() + "%");
		}
	}
	
	

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class AqiViewHolder {
		TextView city;
		TextView aqi;
		TextView describe;
		TextView rank;
		ImageView trend;
	}

	public interface onShare {
		public void onClickShare();
	}

	public void setOnShareClick(onShare share) {
		this.share = share;
	}

	/**
	 * Fields keep these defaults when an attribute is missing or not a number; a trend of
	 * Integer.MAX_VALUE means the row has no trend.
	 */
	public class AqiRankInfo {
		private String cityname = "--";
		private int aqi = -1;
		private int rank = -1;
		private int trend = Integer.MAX_VALUE;
	}

	/**
	 * True only when every character is an ASCII digit.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(str);
		return match.matches();
	}

	public class AqiRankAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<AqiRankInfo> list;
		private Context context;

		public AqiRankAdapter(Context context, ArrayList<AqiRankInfo> alist) {
			inflater = LayoutInflater.from(context);
			this.list = alist;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is passed in; the holder is stored as
			// the tag and read back just below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.aqi_rankcity_item, parent, false);
				AqiViewHolder holder = new AqiViewHolder();

				holder.city = (TextView) convertView.findViewById(R.id.city_name);
				holder.aqi = (TextView) convertView.findViewById(R.id.aqi_value);
				holder.describe = (TextView) convertView.findViewById(R.id.aqi_describe);
				holder.rank = (TextView) convertView.findViewById(R.id.aqi_rank);
				holder.trend = (ImageView) convertView.findViewById(R.id.aqi_trend);
				convertView.setTag(holder);
			}
			AqiViewHolder holder = (AqiViewHolder) convertView.getTag();
			// Both branches set the colours because a recycled row may still carry the highlight
			// of the current city.
			if (position == rankCurIndex) {
				holder.city.setTextColor(context.getResources().getColor(R.color.font_yellow));
				holder.aqi.setTextColor(context.getResources().getColor(R.color.font_yellow));
				holder.describe.setTextColor(context.getResources().getColor(R.color.font_yellow));
				holder.rank.setTextColor(context.getResources().getColor(R.color.font_yellow));
			} else {
				holder.city.setTextColor(context.getResources().getColor(R.color.aqi_text));
				holder.aqi.setTextColor(context.getResources().getColor(R.color.aqi_text));
				holder.describe.setTextColor(context.getResources().getColor(R.color.aqi_text));
				holder.rank.setTextColor(context.getResources().getColor(R.color.aqi_text));
			}
			AqiRankInfo info = list.get(position);

			holder.city.setText(info.cityname);
			holder.aqi.setText("" + info.aqi);
			holder.rank.setText("" + info.rank);
			String[] strDescribe = context.getResources().getStringArray(R.array.AQIRank_describe);
			// Uses the same thresholds as setCurrentView; a negative aqi, the value for a missing
			// attribute, sets no description.
			if (info.aqi > 300) {
				holder.describe.setText(strDescribe[5]);
			} else if (info.aqi > 200) {
				holder.describe.setText(strDescribe[4]);
			} else if (info.aqi > 150) {
				holder.describe.setText(strDescribe[3]);
			} else if (info.aqi > 100) {
				holder.describe.setText(strDescribe[2]);
			} else if (info.aqi > 50) {
				holder.describe.setText(strDescribe[1]);
			} else if (info.aqi >= 0) {
				holder.describe.setText(strDescribe[0]);
			}

			// Integer.MAX_VALUE is a row without a trend: no arrow.
			if (info.trend == Integer.MAX_VALUE) {
				holder.trend.setImageDrawable(null);
			} else if (info.trend > 0) {
				holder.trend.setImageResource(R.drawable.aqi_rank_up);
			} else if (info.trend < 0) {
				holder.trend.setImageResource(R.drawable.aqi_rank_down);
			} else if (info.trend == 0) {
				holder.trend.setImageResource(R.drawable.aqi_rank_keep);
			}
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rel_city:
			// Scrolls so that two rows sit above the current city; for example, index 7 selects
			// row 5, and an index below 2, including -1, selects the top.
			if (rankCurIndex - 2 < 0) {
				rankListView.setSelection(0);
			} else {
				rankListView.setSelection(rankCurIndex - 2);
			}
			break;
		case R.id.btn_switch:
			if (showFlag == 0) {
				btnShare.setVisibility(View.VISIBLE);
				AlphaAnimation aa = new AlphaAnimation(0F, 1F);
				aa.setDuration(200);
				btnShare.startAnimation(aa);
				btnSwitch.setImageResource(R.drawable.aqi_rank);
				title.setText(R.string.AQIData_Rank);
				layoutRank.setVisibility(View.VISIBLE);
				layoutAqi.setVisibility(View.GONE);

				// Opening the ranking panel scrolls the same way as tapping the city caption.
				if (rankCurIndex - 2 < 0) {
					rankListView.setSelection(0);
				} else {
					rankListView.setSelection(rankCurIndex - 2);
				}
				showFlag = 1;
			} else if (showFlag == 1) {
				btnSwitch.setImageResource(R.drawable.aqi_detial);
				title.setText(R.string.AQIData_Qi);
				layoutRank.setVisibility(View.GONE);
				layoutAqi.setVisibility(View.VISIBLE);
				btnShare.setVisibility(View.GONE);
				showFlag = 0;
			}
			break;
		case R.id.btn_share:
			UmengCustomEvent.onShare(getContext(), "AqiDialog");
			// Reports the share event first; the snapshot is taken only when ShareUtil finds
			// external storage.
			if (ShareUtil.checkSDCard()) {
				try {
					// The background is set before the snapshot so the captured image carries this
					// colour. A failed snapshot or share is told by a toast.
					rootView.setBackgroundColor(Color.parseColor("#12abad"));
					ShareUtil.snapshot(getContext(), rootView, 0, 100);
					if (null != share) {
						share.onClickShare();
					}
				} catch (Exception e) {
					Toast.makeText(getContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(getContext(), getContext().getString(R.string.no_found_sdcard), Toast.LENGTH_SHORT).show();
			}
			// The dialog closes after every share attempt, whether or not it succeeded.
			this.dismiss();
			break;

		}
	}

	/**
	 * Reads the <city> elements of the given file in the app's files directory, turning each into
	 * an AqiRankInfo from its name, aqi, rank and trend attributes. Before that, the weather city
	 * is mapped to the name used in the file through several alias arrays.
	 */
	private ArrayList<AqiRankInfo> loadAqixml(String filename) {
		WeatherData weatherData = Config.getConfig().getWeatherData();
		String relCity = weatherData.relCity;
		String tempCity = weatherData.relCity;

		String[] beijing = App.getContext().getResources().getStringArray(R.array.mapping_beijing);
		// Each alias array is checked against the unmapped name, so if one name appears in more
		// than one array, the array checked later wins.
		for (String b : beijing) {
			if (tempCity.equals(b)) {
				relCity = App.getContext().getString(R.string.city_beijing);
				break;
			}
		}
		String[] tianjin = App.getContext().getResources().getStringArray(R.array.mapping_tianjin);
		for (String b : tianjin) {
			if (tempCity.equals(b)) {
				relCity = App.getContext().getString(R.string.city_tianjin);
				break;
			}
		}
		String[] shanghai = App.getContext().getResources().getStringArray(R.array.mapping_shanghai);
		for (String b : shanghai) {
			if (tempCity.equals(b)) {
				relCity = App.getContext().getString(R.string.city_shanghai);
				break;
			}
		}
		String[] chongqing = App.getContext().getResources().getStringArray(R.array.mapping_chongqing);
		for (String b : chongqing) {
			if (tempCity.equals(b)) {
				relCity = App.getContext().getString(R.string.city_chongqing);
				break;
			}
		}

		if (tempCity.equals(App.getContext().getString(R.string.city_chaoyang_liaoning))) {
			relCity = App.getContext().getString(R.string.city_chaoyang);
		}
		ArrayList<AqiRankInfo> alist = new ArrayList<AqiRankInfo>();
		try {
			NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(App.getContext().getFileStreamPath(filename)).getElementsByTagName("city");
			for (int i = 0; i < rows.getLength(); i++) {
				Element row = (Element) rows.item(i);
				AqiRankInfo info = new AqiRankInfo();
				info.cityname = row.getAttribute("name");
				info.aqi = toInt(row.getAttribute("aqi"), info.aqi);
				info.rank = toInt(row.getAttribute("rank"), info.rank);
				info.trend = toInt(row.getAttribute("trend"), info.trend);
				// When several rows match, the last one wins, and rankCurIndex is not reset here,
				// so an index from an earlier load stays if the city no longer appears.
				if (info.cityname.equals(relCity)) {
					rankCurIndex = i;
				}
				alist.add(info);
			}
		} catch (Exception e) {
			Log.v(TAG, "Rank xml read fail!");
			// On any failure the rows read so far are dropped, so callers see an empty list rather
			// than a partial one.
			alist.clear();
		}
		// A city without a row counts as the last one.
		rankCurTempIndex = alist.size() - 1;
		return alist;
	}

	/**
	 * A missing or non-numeric attribute keeps the field's default instead of throwing.
	 */
	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	
	public void dismiss() {
		super.dismiss();
		if (asyncTask != null) {
			// cancel(true) interrupts the download, and after cancellation AsyncTask does not call
			// onPostExecute, so no views are updated after the dialog has closed.
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

}
