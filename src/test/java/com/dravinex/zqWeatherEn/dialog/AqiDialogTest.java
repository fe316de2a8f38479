/*
 * Checks the air quality dialog and notification end to end against LocalServer, which serves the
 * weather and rank data. Adding a city starts an update, and the tests wait until UpdateHandler
 * reports none running. They then tap the main screen's AQI tile to open AqiDialog and read its
 * rank list, dial and share path. A system property points the server at an empty folder to test
 * the saved rank and a failed download, and the notification test follows the tap intent through
 * WeatherChargeWarn back to MainActivity.
 */
package com.dravinex.zqWeatherEn.dialog;

import static com.dravinex.zqWeatherEn.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherChargeWarn;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AqiDialogTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test, because adding a city makes the update fetch from it at once.
		LocalServer.start();
	}

	@Test
	public void tileOpensCurrentAqiAndRankSavedRankReadWithinTwoMinutesFailedDownloadShowsNoData() throws Exception {
		WeatherData beijing = new WeatherData(101924, "Beijing");
		Config.getConfig().addCity(beijing);
		// The tile shows the city's loaded data, so the update must finish before MainActivity is
		// built.
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView tile = (TextView) main.findViewById(R.id.main_aqi);
		assertEquals("Air quality: Moderate", tile.getText().toString());

		AqiDialog dialog = open(tile);
		ListView first = (ListView) dialog.findViewById(R.id.aqi_rank_list);
		// The rank list is filled after a download, so its adapter stays null until then.
		waitFor(() -> first.getAdapter() != null);
		ListView list = first;
		// Expected rank order, best first, with Beijing tenth at index 9.
		String[] order = { "Sydney", "Tokyo", "London", "Berlin", "Paris", "New York", "Ho Chi Minh City", "Shanghai",
				"Chongqing", "Beijing", "Tianjin", "Chaoyang" };
		assertEquals(order.length, list.getAdapter().getCount());
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], rowText(list, i, R.id.city_name));
		}
		assertEquals("88 Moderate 10", rowText(list, 9, R.id.aqi_value) + " " + rowText(list, 9, R.id.aqi_describe) + " "
				+ rowText(list, 9, R.id.aqi_rank));
		// The user's own city is marked in yellow.
		assertEquals(main.getResources().getColor(R.color.font_yellow), ((TextView) row(list, 9).findViewById(R.id.city_name)).getCurrentTextColor());
		// Arrows compare with yesterday's rank: Beijing moved from 12th to 10th, Chongqing from
		// 7th to 9th, and Sydney kept its place.
		assertEquals(R.drawable.aqi_rank_up, trend(list, 9)); // 12th yesterday
		assertEquals(R.drawable.aqi_rank_down, trend(list, 8)); // Chongqing, 7th yesterday
		assertEquals(R.drawable.aqi_rank_keep, trend(list, 0));
		assertEquals("Beijing: No. 10", text(dialog, R.id.rel_city));
		assertEquals("16%", text(dialog, R.id.rel_percent));
		View dial = dialog.findViewById(R.id.aqi_pointer);
		// The dial keeps its value and level in private fields, which are read by reflection.
		assertEquals(88, (int) ReflectionHelpers.getField(dial, "pm2d5"));
		assertEquals("Moderate", ReflectionHelpers.getField(dial, "level"));
		assertEquals("Moderate", text(dialog, R.id.aqi_describe));

		// the share button shows on the rank pane only; share snapshots the dialog into the image share
		View share = dialog.findViewById(R.id.btn_share);
		// btn_switch toggles between the two panes, so an odd number of clicks leaves the rank
		// pane showing, where share is visible.
		dialog.findViewById(R.id.btn_switch).performClick();
		assertEquals(View.VISIBLE, share.getVisibility());
		dialog.findViewById(R.id.btn_switch).performClick();
		assertEquals(View.GONE, share.getVisibility());
		dialog.findViewById(R.id.btn_switch).performClick();
		// The snapshot is written to external storage, so the storage must read as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		share.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareImgDialog);
		// The image lands in ShareUtil's folder with the package name filled in.
		assertTrue(new File(ShareUtil.fname.replace("#Package#", main.getPackageName()), "zhiqu_share.jpg").length() > 0);

		// within two minutes the saved rank is read with no request (the server has no data now);
		// a district finds its city's row
		File empty = Files.createTempDirectory("rank").toFile();
		// From here the server has nothing to send, so any list must come from the saved rank.
		System.setProperty("localserver.data", empty.getPath());
		try {
			// A district name is matched to its city's row, so Beijing is still found at No. 10.
			beijing.relCity = "Haidian";
			dialog = open(tile);
			list = (ListView) dialog.findViewById(R.id.aqi_rank_list);
			// There is no waitFor here: the saved rank fills the adapter while the dialog opens.
			assertEquals(order.length, list.getAdapter().getCount());
			assertEquals("Beijing: No. 10", text(dialog, R.id.rel_city));
			dialog.dismiss();

			// Backdating the save by three minutes moves it outside the two-minute window, so
			// opening makes a request, and that request now fails.
			Config.getConfig().saveAqiRankTime(System.currentTimeMillis() - 3 * 60 * 1000);
			AqiDialog failed = open(tile);
			waitFor(() -> text(failed, R.id.no_data).equals(main.getString(R.string.aqiRank_no_data)));
			assertEquals(View.INVISIBLE, failed.findViewById(R.id.has_data).getVisibility());
			// On failure the list and the progress views are both hidden, and only the no-data
			// text remains.
			assertEquals(View.GONE, failed.findViewById(R.id.downloading).getVisibility());
		} finally {
			// Cleared even when an assertion fails, so later tests get the server's usual data.
			System.clearProperty("localserver.data");
		}
	}

	@Test
	public void updatePostsTheAqiOnceIn24HoursAndItsTapOpensTheDialog() throws Exception {
		// Adding London runs an update that posts the AQI notification.
		Config.getConfig().addCity(new WeatherData(328328, "London"));
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		NotificationManager nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(WeatherChargeWarn.AQI_ID[0]);
		assertEquals("London", shadowOf(n).getContentTitle());
		assertEquals("Air quality: Good", shadowOf(n).getContentText());

		nm.cancelAll();
		// A second update within 24 hours must not post the notification again, so none is found
		// after cancelAll.
		UpdateHandler.getSelf().updateWeather();
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		assertNull(shadowOf(nm).getNotification(WeatherChargeWarn.AQI_ID[0]));

		// The notification's tap goes to WeatherChargeWarn, which starts MainActivity, and
		// building MainActivity with that intent opens AqiDialog.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		WeatherChargeWarn service = Robolectric.buildService(WeatherChargeWarn.class, tap).create().startCommand(0, 1).get();
		Intent start = shadowOf(service).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, start).setup();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AqiDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static AqiDialog open(View tile) {
		tile.performClick();
		return (AqiDialog) ShadowDialog.getLatestDialog();
	}

	private static View row(ListView list, int position) {
		// Passes no view to reuse, so each call builds a fresh row for the given position.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static int trend(ListView list, int position) {
		// Returns the resource id the trend arrow's drawable was made from.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.aqi_trend)).getDrawable()).getCreatedFromResId();
	}

	private static String text(AqiDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
