/*
 * Robolectric tests that run UpdateService end to end. A check is started from the settings about
 * screen or from WidgetUpdateService. The service's intents are caught in the shadow application's
 * started-service queue and replayed by hand to a single service instance, and the download lands
 * under the app's external root. The steps must come in order: get info, then start, then install,
 * each taken with nextService before it is replayed. The localserver.data system property switches
 * the server's data folder for a test.
 */
package com.dravinex.zqWeatherEn.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.activity.SettingsAboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private static final File APK = new File("stubs/data/update/zqWeatherEn-1.1.apk");

	private Application app;
	private File root;

	@Before
	public void setUp() throws Exception {
		// Every test fetches update data from it, so it is started before anything else.
		LocalServer.start();
		app = (Application) App.getContext();
		// Emptying the queue here means nextService sees only the services that the test itself
		// starts.
		shadowOf(app).clearStartedServices(); // App.onCreate's WidgetUpdateService
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = App.getApp().getExternalRoot();
		// Gives the external root a size and free space under Robolectric; the large-download test
		// registers more.
		ShadowStatFs.registerStats(root, 1000, 1000, 1000);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * A negative type leaves no active network (null NetworkInfo); any other type gives a
	 * connected network of that type.
	 */
	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Idles the main looper until until answers non-null (10 s at most). */
	private static <T> T await(Callable<T> until) throws Exception {
		// 200 rounds of 50 ms make up the 10 s. Idling first runs the work that background threads
		// have posted to the main thread, and only then is the answer read. A callable that wants
		// to keep waiting must return null, not false.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = until.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Each call consumes one intent, so calls must follow the order in which the app starts
	 * services.
	 */
	private Intent nextService() throws Exception {
		return await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(app).getNextStartedService();
			}
		});
	}

	/**
	 * Answers the latest toast even when it is an old one, which is why the second test waits for
	 * a particular text.
	 */
	private static String awaitToast() throws Exception {
		return await(new Callable<String>() {
			@Override
			public String call() {
				return ShadowToast.getLatestToast() == null ? null
						: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
			}
		});
	}

	/**
	 * Builds a fresh activity on each call; its about_update click is what starts UpdateService
	 * with the get-info action and "manual".
	 */
	private static void clickCheckForUpdates() {
		Robolectric.buildActivity(SettingsAboutActivity.class).setup().get().findViewById(R.id.about_update).performClick();
	}

	@Test
	public void newerVersionOpensDialogAndDownloadsButForeignApkIsNotInstalled() throws Exception {
		// Uses mobile data, yet the manual check still offers the dialog and downloads.
		network(ConnectivityManager.TYPE_MOBILE);
		clickCheckForUpdates();
		Intent getInfo = nextService();
		assertEquals(UpdateService.ACTION_UPDATE_APP_GET_INFO, getInfo.getAction());
		assertEquals("manual", getInfo.getStringExtra(UpdateService.EXTRA_ENTER_WAY));
		// One service instance takes all three commands, with start ids 1, 2 and 3 in that order.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, getInfo).create()
				.startCommand(0, 1);

		Intent dialogIntent = await(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		});
		// The service starts the dialog only as an intent, so the test builds the activity from
		// that intent.
		Robolectric.buildActivity(UpdateService.UpdateAppDialog.class, dialogIntent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version 1.1 available", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent start = nextService();
		assertEquals(UpdateService.ACTION_UPDATE_APP_START, start.getAction());
		service.withIntent(start).startCommand(0, 2);
		Intent install = nextService();
		assertEquals(UpdateService.ACTION_UPDATE_APP_INSTALL, install.getAction());
		// The finished file is named after the package and the versionCode (here 2), with .apk
		// appended.
		File downloaded = new File(root, app.getPackageName() + ".2.apk");
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(downloaded.toPath()));

		// The install request must start no activity for this downloaded file.
		service.withIntent(install).startCommand(0, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sameVersionOrNoNetworkToastsWhy() throws Exception {
		// With no active network, the click only toasts and never starts the service.
		network(-1);
		clickCheckForUpdates();
		assertEquals(app.getString(R.string.check_update_network_error), awaitToast());
		assertNull(shadowOf(app).getNextStartedService());

		// A temporary data folder whose update info carries versionCode 1, which the test expects
		// to be reported as the latest version.
		File data = Files.createTempDirectory("update-data").toFile();
		new File(data, "update").mkdirs();
		Files.write(new File(data, "update/updatesoft.json").toPath(),
				"{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"http://updates.example/apk/x.apk\"}".getBytes());
		System.setProperty("localserver.data", data.getPath());
		try {
			network(ConnectivityManager.TYPE_WIFI);
			clickCheckForUpdates();
			Robolectric.buildService(UpdateService.class, nextService()).create().startCommand(0, 1);
			// On its own, awaitToast would return the earlier network-error toast at once. This
			// loop therefore answers null until the latest toast reads about_update_latest.
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return app.getString(R.string.about_update_latest).equals(awaitToast()) ? true : null;
				}
			});
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			System.clearProperty("localserver.data");
		}
	}

	@Test
	public void minuteServiceChecksEvery72HoursAndWifiDownloadsSilently() throws Exception {
		// Creating WidgetUpdateService is what starts the automatic check, marked "auto".
		Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);
		Intent getInfo = nextService();
		assertEquals(UpdateService.ACTION_UPDATE_APP_GET_INFO, getInfo.getAction());
		assertEquals("auto", getInfo.getStringExtra(UpdateService.EXTRA_ENTER_WAY));
		// A second check made at once must start nothing, because the interval between automatic
		// checks has not passed.
		WidgetUpdateService.checkAppUpdate(app);
		assertNull(shadowOf(app).getNextStartedService());

		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, getInfo).create()
				.startCommand(0, 1);
		Intent start = nextService();
		// The default of true makes a missing extra fail; on Wi-Fi the download must be marked not
		// visible.
		assertFalse(start.getBooleanExtra(UpdateService.EXTRA_DOWNLOAD_VISIBLE, true));
		service.withIntent(start).startCommand(0, 2);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for the notification the test expects under id 4002 once the silent download ends.
		// It must auto-cancel, and neither an install nor an activity may follow.
		Notification ready = await(new Callable<Notification>() {
			@Override
			public Notification call() {
				return shadowOf(nm).getNotification(4002);
			}
		});
		assertEquals(R.drawable.notify_icon, ready.getSmallIcon().getResId());
		assertTrue((ready.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue(new File(root, app.getPackageName() + ".2.apk").isFile());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void resumingFromAServerThatIgnoresTheRangeWritesTheFileAfresh() throws Exception {
		final byte[] apk = Files.readAllBytes(APK.toPath());
		// Port 0 takes any free port, which is read back with getAddress to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("updates.example"), 0), 0);
		server.createContext("/", exchange -> { // always the whole file, with 200
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			// The part file .2 already holds 15 bytes, as after an interrupted download, so the
			// service resumes from them.
			Files.write(new File(root, app.getPackageName() + ".2").toPath(), "an earlier part".getBytes());
			// Building UpdateMeta by hand skips the info step and starts directly at the start
			// action.
			UpdateMeta meta = new UpdateMeta();
			meta.versionCode = "2";
			meta.url = "http://updates.example:" + server.getAddress().getPort() + "/zqWeatherEn-1.1.apk";
			Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)
					.setAction(UpdateService.ACTION_UPDATE_APP_START).putExtra(UpdateService.EXTRA_UPDATE_APP_INFO, meta))
					.create().startCommand(0, 1);
			assertEquals(UpdateService.ACTION_UPDATE_APP_INSTALL, nextService().getAction());
			// The 200 answer must replace the 15 bytes; appending to them would leave a file 15
			// bytes longer than apk.
			assertArrayEquals(apk, Files.readAllBytes(new File(root, app.getPackageName() + ".2.apk").toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void tappingTheDownloadNotificationStopsTheTransfer() throws Exception {
		// a 20 MB APK in a copy of the server's data, so the transfer still runs when the tap comes
		File data = Files.createTempDirectory("localserver").toFile();
		File apk = new File(data, "update/zqWeatherEn-1.1.apk");
		apk.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			// setLength gives a 20,000,000-byte file without writing its bytes.
			file.setLength(20000000);
		}
		// Registers more free space than setUp did, for the large file.
		ShadowStatFs.registerStats(root, 10000, 10000, 10000);
		String given = System.getProperty("localserver.data");
		System.setProperty("localserver.data", data.getPath());
		try {
			UpdateMeta meta = new UpdateMeta();
			meta.versionCode = "2";
			meta.url = "http://updates.example/apk/zqWeatherEn-1.1.apk";
			Intent start = new Intent(app, UpdateService.class).setAction(UpdateService.ACTION_UPDATE_APP_START)
					.putExtra(UpdateService.EXTRA_UPDATE_APP_INFO, meta);
			ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create()
					.startCommand(0, 1);
			final UpdateService updateService = service.get();
			Notification downloading = shadowOf(updateService).getLastForegroundNotification();
			assertEquals(R.drawable.notify_icon, downloading.getSmallIcon().getResId());
			// Replays the notification's content intent to the service, as a tap would deliver it.
			Intent tap = shadowOf(downloading.contentIntent).getSavedIntent();
			service.withIntent(tap).startCommand(0, 2);
			// Leaving the foreground is the sign the test takes that the transfer has stopped.
			await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shadowOf(updateService).isForegroundStopped() ? true : null;
				}
			});
			File part = new File(root, app.getPackageName() + ".2");
			// The part file keeps only what arrived before the stop, and neither a finished .apk
			// nor an install request follows.
			assertTrue(part.length() < apk.length());
			assertFalse(new File(root, app.getPackageName() + ".2.apk").exists());
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			// Falls back to "stubs/data" when no value was set before, rather than clearing the
			// property.
			System.setProperty("localserver.data", given == null ? "stubs/data" : given);
			apk.delete();
		}
	}
}
