/*
 * Exercises the main screen's share dialog: each button's path to WeChat, Weibo, QQ, Tencent Weibo
 * or SMS, the once-a-day token reward, and what happens offline. The SDK classes record their last
 * request in static fields, which setUp clears and the tests read back. Network work runs on other
 * threads against LocalServer, so the tests poll with MainActivityTest.waitFor. mainWithWeather
 * adds London and waits for its data, so the share text has a city and a temperature. openShare
 * clicks the share button and returns the dialog it showed.
 */
package com.dravinex.zqWeatherEn.activity;

import static com.dravinex.zqWeatherEn.activity.MainActivityTest.setNetwork;
import static com.dravinex.zqWeatherEn.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dravinex.zqUtil.tools.ShareUtil;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UpdateHandler;
import com.dravinex.zqWeatherEn.WeatherData;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.growUp.QQPref;
import com.dravinex.zqWeatherEn.growUp.SinaPref;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		// DateUtils.isToday reads Robolectric's clock, Config the real one
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the fields where the share SDKs record their last request, so a null seen later
		// means nothing was sent during this test.
		WXAPIFactory.lastRequest = null;
		WeiboShareSDK.lastRequest = null;
		WeiboAPI.lastContent = null;
		// Tencent Weibo counts as installed unless a test sets this to false to reach the web
		// sign-in.
		AuthHelper.installed = true;
		MobclickAgent.EVENTS.clear();
		setNetwork(true);
	}

	@After
	public void tearDown() throws Exception {
		// A weather update started in a test may still be running. Waiting for it keeps it from
		// writing into the next test.
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating());
	}

	@Test
	public void mainShareSnapshotsThePageWeChatSendsItAndSmsTakesTheWeatherText() throws Exception {
		MainActivity main = mainWithWeather();
		Dialog dialog = openShare(main);
		// The snapshot is found at ShareUtil.fname with #Package# replaced by the package name,
		// under zhiqu_share.jpg. Opening the dialog alone must have written it.
		File shot = new File(ShareUtil.fname.replace("#Package#", main.getPackageName()), "zhiqu_share.jpg");
		assertTrue(shot.isFile());
		assertTrue(AchievementManager.getInstance().isFinishAchievement(AchievementManager.ID.CareFriends));
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00019 MainActivity"));

		// Friends sends the snapshot file to the timeline scene and closes the dialog. The plain
		// WeChat button below uses scene 0 and also carries a thumbnail.
		dialog.findViewById(R.id.dialog_main_share_friends).performClick();
		assertFalse(dialog.isShowing());
		SendMessageToWX.Req req = WXAPIFactory.lastRequest;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(shot.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
		openShare(main).findViewById(R.id.dialog_main_share_wechat).performClick();
		assertEquals(0, WXAPIFactory.lastRequest.scene);
		assertNotNull(WXAPIFactory.lastRequest.message.thumbImage);

		// SMS opens the composer with smsto: and no number. The body starts with the city and
		// holds the shown temperature between commas.
		openShare(main).findViewById(R.id.dialog_main_share_sms).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String temp = ((TextView) main.findViewById(R.id.main_temp)).getText().toString();
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("London: ")
				&& sms.getStringExtra("sms_body").contains(", " + temp + ", "));
	}

	@Test
	public void shareSuccessGrantsFifteenTokensOnceADayAndHidesTheRewardRow() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GrowthSystem gs = GrowthSystem.getInstance();
		int before = gs.getToken();
		Dialog dialog = openShare(main);
		// The reward row shows 15 tokens while today's reward has not been claimed.
		assertTrue(dialog.findViewById(R.id.share_reward).isShown());
		assertEquals("15", ((TextView) dialog.findViewById(R.id.share_reward_num)).getText().toString());
		// no weather yet: no text for QQ and SMS
		assertFalse(dialog.findViewById(R.id.dialog_main_share_sms).isShown());
		assertFalse(dialog.findViewById(R.id.dialog_main_share_qqzone).isShown());

		// Two successes on the same day grant only one reward: the count rises by 15, not 30, and
		// the row is hidden the next time the dialog opens.
		MainActivity.shareSuccess(null);
		MainActivity.shareSuccess(null);
		assertEquals(before + 15, gs.getToken());
		dialog.dismiss();
		assertFalse(openShare(main).findViewById(R.id.share_reward).isShown());

		// Moves the stored dialog_time back by one day (24 × 3600 × 1000 = 86,400,000 ms). commit
		// writes it at once, so the next dialog offers the reward again and the next success
		// brings the total to 30.
		App.getContext().getSharedPreferences("Config", 0).edit()
				.putLong("dialog_time", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
		assertTrue(openShare(main).findViewById(R.id.share_reward).isShown());
		MainActivity.shareSuccess(null);
		assertEquals(before + 30, gs.getToken());
	}

	@Test
	public void weiboWithoutTokenSignsInAndTheEditScreenPostsTextAndSnapshot() throws Exception {
		MainActivity main = mainWithWeather();
		// Weibo without a stored token first signs in on another thread and only then starts the
		// edit screen, so the test waits for that intent.
		openShare(main).findViewById(R.id.dialog_main_share_weibo).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), next.getComponent().getClassName());
		// share_type 1 selects Weibo on the edit screen; the Tencent Weibo test below uses 0.
		assertEquals(1, next.getIntExtra("share_type", -1));
		assertEquals("Local Weibo User", SinaPref.nick);

		ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, next).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.share_edit_text);
		assertTrue(text.getText().toString().startsWith("London: "));
		// The edited text, not the prefilled one, is what gets posted, together with an image.
		// Sending finishes the screen and grants the 15-token reward.
		text.setText("Sunny in London");
		int before = GrowthSystem.getInstance().getToken();
		edit.findViewById(R.id.share_edit_send).performClick();
		WeiboMultiMessage posted = WeiboShareSDK.lastRequest.multiMessage;
		assertEquals("Sunny in London", posted.textObject.text);
		assertNotNull(posted.imageObject.image);
		assertTrue(edit.isFinishing());
		assertEquals(before + 15, GrowthSystem.getInstance().getToken());
		assertTrue(MobclickAgent.EVENTS.contains("onEvent zq00034 Sina"));
	}

	@Test
	public void qqSignsInReadsTheAccountNameOverHttpsThenShares() throws Exception {
		MainActivity main = mainWithWeather();
		int before = GrowthSystem.getInstance().getToken();
		openShare(main).findViewById(R.id.dialog_main_share_qqzone).performClick();
		// Sign-in and sharing run asynchronously, so the test waits until the QQ share event is
		// recorded before it checks the stored names and tokens.
		waitFor(() -> MobclickAgent.EVENTS.contains("onEvent zq00034 QQ"));
		assertEquals("local_qq_user", QQPref.name);
		assertEquals("Local QQ User", QQPref.nick);
		assertEquals(before + 15, GrowthSystem.getInstance().getToken());
	}

	@Test
	public void offlineEachButtonToastsAndNothingIsSent() throws Exception {
		MainActivity main = mainWithWeather();
		// The network is turned off only after the weather has loaded, so the share text exists
		// but every send must be refused.
		setNetwork(false);
		int before = GrowthSystem.getInstance().getToken();
		Dialog dialog = openShare(main);
		// Each of these four clicks must show one toast and leave the dialog open. So the toast
		// count ends at four, and nothing reaches the SDKs, starts an activity or adds tokens.
		int[] buttons = { R.id.dialog_main_share_weibo, R.id.dialog_main_share_friends, R.id.dialog_main_share_wechat,
				R.id.dialog_main_share_qqzone };
		for (int id : buttons) {
			dialog.findViewById(id).performClick();
			assertTrue(dialog.isShowing());
		}
		assertEquals(buttons.length, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.share_no_network),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNull(WXAPIFactory.lastRequest);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(before, GrowthSystem.getInstance().getToken());
	}

	@Test
	public void tencentWeiboSignsInThenPostsAndItsWebSignInStoresTheToken() throws Exception {
		MainActivity main = mainWithWeather();
		// Opening the dialog once writes the snapshot, as the first test shows; the dialog is then
		// dismissed.
		openShare(main).dismiss();
		Intent intent = new Intent(main, ShareEditActivity.class).putExtra("share_type", 0);
		ShareEditActivity edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
		assertEquals(main.getString(R.string.share_edit_qqweibo),
				((TextView) edit.findViewById(R.id.share_edit_title)).getText().toString());
		String text = ((EditText) edit.findViewById(R.id.share_edit_text)).getText().toString();
		int before = GrowthSystem.getInstance().getToken();
		edit.findViewById(R.id.share_edit_send).performClick();
		assertEquals(text, WeiboAPI.lastContent);
		assertNotNull(WeiboAPI.lastPic);
		assertTrue(edit.isFinishing());
		assertEquals(before + 15, GrowthSystem.getInstance().getToken());

		// without the Tencent Weibo app: the web sign-in, whose result the screen takes before it posts
		Util.saveSharePersistent(main, "ACCESS_TOKEN", "");
		Util.saveSharePersistent(main, "AUTHORIZETIME", "");
		AuthHelper.installed = false;
		WeiboAPI.lastContent = null;
		edit = Robolectric.buildActivity(ShareEditActivity.class, intent).setup().get();
		edit.findViewById(R.id.share_edit_send).performClick();
		// Without the app, send starts AuthorizeActivity for a result with request code 1000 and
		// posts nothing yet.
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class, started.intent).setup().get();
		WebView web = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
		// The loaded page is fetched directly with redirects turned off. This lets the server's
		// 302 and its Location header be read and handed to the web view client as the redirect it
		// would follow.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// The client takes over the redirect URL, stores the token from it and finishes the screen
		// with RESULT_OK.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("local-tencent-weibo-token", Util.getSharePersistent(main, "ACCESS_TOKEN"));
		// Nothing is posted until the edit screen receives that result; it then posts the same
		// text.
		assertNull(WeiboAPI.lastContent);
		shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(text, WeiboAPI.lastContent);
	}

	private static MainActivity mainWithWeather() throws Exception {
		WeatherData london = new WeatherData(328328, "London");
		Config.getConfig().addCity(london);
		// Waits until no update is running and London has data, so the share text has a city and a
		// temperature.
		waitFor(() -> !UpdateHandler.getSelf().hasUpdating() && london.hasData);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Dialog openShare(MainActivity main) {
		main.findViewById(R.id.main_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
