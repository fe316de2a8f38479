/*
 * Tests the campaign feed against the local server: a city's campaign is stored and shown once as
 * a dialog on the main screen, its page opens, it is shared through each share button, long text
 * is stored intact, and the blurred weather picture becomes the main background. fetchCampaigns
 * sets the city, waits for its update and fetches the feed. It then waits until the cover image
 * decodes whole before reading the stored models. Recorded analytics events are checked in
 * MobclickAgent.EVENTS.
 */
package com.dravinex.zqWeatherEn.activity;

import static com.dravinex.zqWeatherEn.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqUtil.tools.BlurWeatherImage;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.growUp.QQPref;
import com.dravinex.zqWeatherEn.growUp.SinaPref;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainCampaignTest {

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
	}

	@Test
	public void aCampaignForTheCitysAreaIsStoredAndOpensOnceOnTheMainScreen() throws Exception {
		// London's key with the lantern cover gives exactly one stored campaign.
		List<Festivalhandler.FestivalModel> stored = fetchCampaigns(328328, "London", "lantern.png");
		assertEquals(1, stored.size());
		assertEquals("Lantern Night", stored.get(0).getsTitle());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Starting the main screen shows the campaign dialog at once.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Lantern Night", text(dialog, R.id.festival_title));
		assertEquals("Share the full moon with your friends tonight", text(dialog, R.id.festival_content));
		Bitmap image = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.festival_image)).getDrawable()).getBitmap();
		assertEquals(320, image.getWidth());
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00036"));

		// Open dismisses the dialog and starts AppPushWebActivity with the page URL in the
		// "click_url" extra.
		dialog.findViewById(R.id.festival_open).performClick();
		assertFalse(dialog.isShowing());
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(AppPushWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://weather-api.example/files/page/lantern.html", page.getStringExtra("click_url"));
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00037 Lantern Night"));

		// After a pause and resume and another activitiesLogic run, only one dialog has ever been
		// shown.
		controller.pause().resume();
		App.getApp().activitiesManager.activitiesLogic();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aCampaignForAllChannelsAndTheProvinceIsSharedToMomentsWeiboAndQq() throws Exception {
		List<Festivalhandler.FestivalModel> stored = fetchCampaigns(22889, "Sydney", "picnic.png");
		assertEquals(1, stored.size());
		// signed in to Weibo and QQ before the screen opens, those shares go at once
		Bundle token = new Bundle();
		token.putString("uid", "1");
		token.putString("access_token", "t");
		token.putString("expires_in", "3600");
		SinaPref.writeAccessToken(App.getContext(), Oauth2AccessToken.parseAccessToken(token));
		QQPref.writeAccessToken(App.getContext(), QQPref.QQAccessToken.parseAccessToken(
				new JSONObject().put("openid", "1").put("access_token", "t").put("expires_in", "3600")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Spring Picnic", text(ShadowDialog.getLatestDialog(), R.id.festival_title));

		share(R.id.festival_share_friends);
		// The friends share sends a request whose scene is WXSceneTimeline, with the campaign
		// title and page URL.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("Spring Picnic", req.message.title);
		assertEquals("http://weather-api.example/files/page/picnic.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00038 Moments"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each share dismisses the dialog, so onOpenActivities shows the campaign again before
		// each further share.
		main.onOpenActivities(1, stored.get(0));
		share(R.id.festival_share_weibo);
		// These shares finish off the main thread, so the test polls for their events.
		waitFor(() -> MobclickAgent.EVENTS.contains("onEvent zq00034 Sina"));
		main.onOpenActivities(1, stored.get(0));
		share(R.id.festival_share_qq);
		waitFor(() -> MobclickAgent.EVENTS.contains("onEvent zq00034 QQ"));
	}

	@Test
	public void aCampaignTextPastTheFeedsFirst4096BytesIsStoredWhole() throws Exception {
		// London is current and updated, matching the "skey" entry in the feed below.
		Config.getConfig().addCity(new WeatherData(328328, "London"));
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		// The head is the feed's JSON, all ASCII, up to the opening quote of the abstract.
		String head = "[{\"sTitle\":\"Summer Fair\",\"sCoverImg\":\"\",\"endTime\":\"2099-8-31\",\"Award\":10,\"url\":\"\","
				+ "\"Qudao\":[\"default\"],\"skey\":[\"London\"],\"abstract\":\"";
		// the first "\u00e9" takes the feed's bytes 4095 and 4096
		String text = "x".repeat(4095 - head.length()) + "\u00e9t\u00e9";
		File data = Files.createTempDirectory("festival").toFile();
		new File(data, "festival").mkdir();
		// The feed is written to festival/dataapi.json in a temporary folder, and the
		// localserver.data property points the server there.
		Files.write(new File(data, "festival/dataapi.json").toPath(), (head + text + "\"}]").getBytes(StandardCharsets.UTF_8));
		System.setProperty("localserver.data", data.getPath());
		try {
			Festivalhandler.updateFestival();
			waitFor(() -> Festivalhandler.getAllModel(App.getContext()).size() == 1);
		} finally {
			// The property is cleared even on failure, so other tests get the server's usual data.
			System.clearProperty("localserver.data");
		}
		assertEquals(text, Festivalhandler.getAllModel(App.getContext()).get(0).getsAbstract());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBlurredPictureOfTheCurrentWeatherIsDrawnAndIsTheMainBackground() throws Exception {
		Config.getConfig().addCity(new WeatherData(328328, "London"));
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Blurring happens off the main thread, so the test waits until the background is a
		// BitmapDrawable.
		waitFor(() -> main.findViewById(R.id.main_parent).getBackground() instanceof BitmapDrawable);
		// The file name is picked from BlurWeatherImage.fileName by the current weather type.
		File png = main.getFileStreamPath(BlurWeatherImage.fileName[Config.getConfig().getWeatherData().getType()]);
		Bitmap shown = ((BitmapDrawable) main.findViewById(R.id.main_parent).getBackground()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(png.getPath())));
		// The bottom-left pixel differs from one a third down the middle, so the picture is not
		// one flat colour.
		assertNotEquals(shown.getPixel(0, shown.getHeight() - 1), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 3));
	}

	/** The campaign feed fetched as App does it, for a current city with its weather. */
	private static List<Festivalhandler.FestivalModel> fetchCampaigns(int key, String city, String image) throws Exception {
		Config.getConfig().addCity(new WeatherData(key, city));
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
		Festivalhandler.updateFestival();
		// the cover (320 px wide) is whole once it decodes at its width: the cache makes the file before writing it,
		// and under legacy graphics an empty file decodes at 100 px, a part-written one throws
		waitFor(() -> {
			try {
				// Reading a cover that is still being written can throw. Such a throw counts as
				// not done yet, and polling goes on.
				Bitmap cover = Festivalhandler.getIndexImgBitmap("http://weather-api.example/files/img/" + image);
				return cover != null && cover.getWidth() == 320;
			} catch (RuntimeException e) {
				return false;
			}
		});
		return Festivalhandler.getAllModel(App.getContext());
	}

	private static void share(int way) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(way).performClick();
		// Every share button closes the dialog.
		assertFalse(dialog.isShowing());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
