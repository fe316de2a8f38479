/*
 * Tests the recommended-apps path. AdManager loads ads from LocalServer, and a live ad at site "F"
 * makes the main screen's ad entry visible. That entry opens AppPushActivity's list, or
 * AppPushWebActivity when the ad carries a click URL. In the list, an app not yet installed is
 * downloaded through DownloadManager, with the request id kept in the "ad" preferences, while an
 * installed one is launched. On the web page, an apk download posts an ongoing notification,
 * writes the file and then starts the installer. cacheAds replaces the cached ads and clears
 * AdManager's singleton, so the next screen reads the new list.
 */
package com.dravinex.zqWeatherEn.activity;

import static com.dravinex.zqWeatherEn.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.AdManager;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppPushTest {

	@Before
	public void setUp() throws Exception {
		// The server answers the ad feed, the app list, the web page and the apk downloads used
		// below.
		LocalServer.start();
	}

	@Test
	public void adEntryOpensTheAppListWhichDownloadsAppsAndOpensInstalledOnes() throws Exception {
		// The fetch runs in the background, so this polls until the site "F" ad exists; only then
		// is MainActivity built, so the entry shows.
		AdManager.getSelf().getAdvertisementInfo();
		waitFor(() -> AdManager.getSelf().getAdBySite("F") != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View entry = main.findViewById(R.id.main_ad);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppPushActivity.class.getName(), next.getComponent().getClassName());
		// The click is also logged as an analytics event.
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00039 Recommended apps"));

		ComponentName rainNotes = new ComponentName("com.example.rainnotes", "com.example.rainnotes.Main");
		ShadowPackageManager pm = shadowOf(App.getContext().getPackageManager());
		// A launcher activity is registered for the package, so the list sees Rain Notes as
		// installed and offers Open, not Download.
		pm.addActivityIfNotPresent(rainNotes);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(rainNotes, launcher);
		AppPushActivity push = Robolectric.buildActivity(AppPushActivity.class, next).setup().get();
		ListView list = (ListView) push.findViewById(R.id.app_listview);
		// Three rows: a banner row, then the two apps.
		waitFor(() -> list.getChildCount() == 3);
		assertTrue(list.getChildAt(0).findViewById(R.id.banner).isShown());
		View sky = list.getChildAt(1);
		View rain = list.getChildAt(2);
		assertEquals("Sky Clock", ((TextView) sky.findViewById(R.id.name)).getText().toString());
		assertEquals("Rain Notes", ((TextView) rain.findViewById(R.id.name)).getText().toString());
		assertTrue(rain.findViewById(R.id.open).isShown());
		assertTrue(sky.findViewById(R.id.download).isShown());

		sky.findViewById(R.id.download).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) push.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// The download id is kept under "a1" in the "ad" preferences. It is -1 if no download was
		// stored.
		long id = App.getContext().getSharedPreferences("ad", 0).getLong("a1", -1);
		assertEquals("http://ads.example/files/apk/skyclock.apk", shadowOf(downloads.getRequest(id)).getUri().toString());
		// The ad is now marked as downloading.
		assertTrue(AdManager.getSelf().getAdBySite("F").getHasDownload());
		// The row is fetched again because the list rebuilds its children once the download
		// starts. A second click on the rebuilt row enqueues nothing more.
		waitFor(() -> list.getChildAt(1).findViewById(R.id.downloading).isShown());
		list.getChildAt(1).findViewById(R.id.download).performClick();
		assertEquals(1, downloads.getRequestCount());

		rain.findViewById(R.id.open).performClick();
		assertEquals(rainNotes, shadowOf(push).getNextStartedActivity().getComponent());
	}

	@Test
	public void adWithClickUrlOpensItsPageWhoseDownloadOpensTheInstaller() throws Exception {
		String page = "http://ads.example/files/page/rainnotes.html";
		// The end time lies far ahead, so the ad is live; the click URL sends the entry to the web
		// page.
		cacheAds("[{\"adsite\":\"F\",\"adname\":\"Rain Notes\",\"endtime\":\"2099-1-1-0-0-0\",\"clickurl\":\"" + page + "\"}]");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ad).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppPushWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(page, next.getStringExtra("click_url"));

		// Downloads need mounted external storage before the file can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppPushWebActivity web = Robolectric.buildActivity(AppPushWebActivity.class, next).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		// Acts as the WebView's download callback, passing the apk MIME type and a content length
		// of 2004.
		shadowOf(view).getDownloadListener().onDownloadStart("http://ads.example/files/apk/rainnotes.apk", "", "",
				"application/vnd.android.package-archive", 2004);
		NotificationManager nm = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification started = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.notify_icon, started.getSmallIcon().getResId());
		// The ticker is the file name followed by a fixed suffix.
		assertEquals("rainnotes.apk\u5f00\u59cb\u4e0b\u8f7d", started.tickerText.toString());
		// FLAG_NO_CLEAR keeps the notification up while the download runs.
		assertTrue((started.flags & Notification.FLAG_NO_CLEAR) != 0);
		// The download runs in the background, and the installer starts only once it ends.
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		// PATH is a template: the package name and the file name fill its two placeholders.
		File apk = new File(AppPushWebActivity.PATH.replace("#Package#", web.getPackageName()).replace("#File#", "rainnotes.apk"));
		// The written file holds exactly the 2004 bytes the callback announced.
		assertEquals(2004, apk.length());
		Intent install = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void endedOrMissingAdShowsNoEntryAndTheListDownloadsWithoutIt() throws Exception {
		// Sets SystemClock's wall time to the JDK clock, so a past end time reads as ended
		// whichever clock the check uses.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// An ad that ended long ago must hide the entry.
		cacheAds("[{\"adsite\":\"F\",\"adname\":\"Old\",\"endtime\":\"2015-1-1-0-0-0\",\"clickurl\":\"\"}]");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.main_ad).getVisibility());

		cacheAds("[]");
		// a description in another script comes whole, wherever the reads of the response split it
		String describe = "\u6674\u96e8".repeat(3000);
		// The stub app list is copied into a temporary directory with its description swapped, and
		// the property points LocalServer at that copy.
		File data = Files.createTempDirectory("ads").toFile();
		new File(data, "ads").mkdir();
		Files.write(new File(data, "ads/adapp.json").toPath(), Files.readString(new File("stubs/data/ads/adapp.json").toPath())
				.replace("An alarm clock that knows the weather", describe).getBytes(StandardCharsets.UTF_8));
		System.setProperty("localserver.data", data.getPath());
		try {
			AppPushActivity push = Robolectric.buildActivity(AppPushActivity.class).setup().get();
			ListView list = (ListView) push.findViewById(R.id.app_listview);
			waitFor(() -> list.getChildCount() == 3);
			assertEquals(describe, ((TextView) list.getChildAt(1).findViewById(R.id.describe)).getText().toString());
			// The third row downloads even though no ad is cached, enqueuing one request.
			list.getChildAt(2).findViewById(R.id.download).performClick();
			assertEquals(1, shadowOf((DownloadManager) push.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		} finally {
			// The property is cleared even on failure, so later tests read the stock stub data.
			System.clearProperty("localserver.data");
		}
	}

	/** Lets the ad feed that App started finish, then caches these ads as a later start reads them. */
	private static void cacheAds(String ads) throws Exception {
		// An empty AsyncTask on the default serial executor runs only after the feed task App
		// queued. Once it finishes, the feed cannot overwrite the cache written next.
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
		// commit writes synchronously, so the cache is in place before the singleton is dropped.
		App.getContext().getSharedPreferences("ad", 0).edit().putString("ad_info", ads).commit();
		// With the singleton cleared, the next getSelf builds a new AdManager that reads this
		// cache.
		ReflectionHelpers.setStaticField(AdManager.class, "self", null);
	}
}
