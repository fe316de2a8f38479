/*
 * Runs the account flows end to end against LocalServer: email sign-up and sign-in through
 * LoginActivity, password recovery, Facebook binding, and the profile screen's birthday, upload
 * and sign-out. Requests run off the main thread and report by toast. clickAndWaitForToast
 * therefore records the toast count, clicks, and idles the main looper until a new toast appears;
 * waitFor gives up after 20 seconds. submit builds a fresh LoginActivity for each attempt.
 * clearAppData wipes storage and the singletons, so a later sign-in must bring progress back from
 * the server.
 */
package com.dravinex.zqWeatherEn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravinex.zqUtil.view.wheel.WheelView;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.TestApp;
import com.dravinex.zqWeatherEn.achievement.AchievementManager;
import com.dravinex.zqWeatherEn.dialog.DateSkipDialog;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;
import com.dravinex.zqWeatherEn.growUp.User;
import com.dravinex.zqWeatherEn.growUp.UserReg;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.io.File;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	@Before
	public void startServer() throws Exception {
		LocalServer.start();
	}

	@Test
	public void signUpUploadClearDataSignInRestoresProgress() throws Exception {
		// Builds guest progress across growth, flowers, the guess game and achievements; the
		// sign-up must upload all of it and the later sign-in must restore it.
		GrowthSystem gs = GrowthSystem.getInstance();
		gs.setLevel(3);
		gs.setToken(120);
		gs.unlockFlower(5);
		GuessActivity.setGuessSeed("S7");
		GuessActivity.setGuessIndex(9);
		AchievementManager.getInstance().openAchievement(AchievementManager.ID.LittleBee);

		// BindingActivity's email row opens the login screen for result; signing up uploads the guest progress
		BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
		binding.findViewById(R.id.binding_email).performClick();
		Intent login = shadowOf(binding).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity la = submit(login, "grower@mail.example", "pw1", R.id.login_register);
		assertEquals(App.getContext().getString(R.string.login_success), latestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
		// Registering signs the user in and sets RESULT_OK, which the binding screen has not
		// received yet.
		assertTrue(gs.getUser().login);

		// more progress, uploaded by autoRecordUsers when the result comes back
		gs.setExperience(9);
		gs.setFlowerX(2);
		gs.setFlowerNum(0, 6);
		gs.setFlowerNum(5, 2);
		gs.saveData();
		shadowOf(binding).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(binding.isFinishing());
		// A nonzero flower upload time shows that the upload following the result has finished, so
		// the wipe below loses nothing the server lacks.
		waitFor(() -> Config.getConfig().getUploadFlowerTime() > 0);

		clearAppData();
		gs = GrowthSystem.getInstance();
		assertFalse(gs.getUser().login);
		assertEquals(0, gs.getLevel());
		assertEquals("0", GuessActivity.getGuessSeed());

		// Signing in on a fresh login screen, not started for a result, fetches the uploaded
		// progress.
		submit(new Intent(App.getContext(), LoginActivity.class), "grower@mail.example", "pw1", R.id.login_submit);
		assertEquals(App.getContext().getString(R.string.login_success), latestToast());
		for (String prefs : new String[] { "UserInfo", "Config" }) { // the password is stored nowhere
			assertFalse(App.getContext().getSharedPreferences(prefs, 0).getAll().containsValue("pw1"));
		}
		// Drops the cached GrowthSystem, so the values below come from what the sign-in stored and
		// not from the object in memory.
		TestApp.set("growUp.GrowthSystem.instance", null);
		gs = GrowthSystem.getInstance();
		assertTrue(gs.getUser().login);
		assertEquals(User.PLATFORM_EMAIL, gs.getUser().platform);
		assertEquals(3, gs.getLevel());
		assertEquals(9, gs.getExperience());
		assertEquals(120, gs.getToken());
		assertEquals(2, gs.getFlowerX());
		// Flower 5, unlocked before sign-up, comes back unlocked with its count, while flower 6
		// stays locked.
		assertEquals(6, gs.getFlowers().get(0).count);
		assertTrue(gs.getFlowers().get(5).isUnlock);
		assertEquals(2, gs.getFlowers().get(5).count);
		assertFalse(gs.getFlowers().get(6).isUnlock);
		assertTrue(AchievementManager.getInstance().isFinishAchievement(AchievementManager.ID.LittleBee));
		assertFalse(AchievementManager.getInstance().isFinishAchievement(AchievementManager.ID.NightOwl));
		assertEquals("S7", GuessActivity.getGuessSeed());
		assertEquals(9, GuessActivity.getGuessIndex());
	}

	@Test
	public void loginRefusesBadInputAndWrongAccounts() throws Exception {
		assertEquals(1, UserReg.execute(UserReg.URL_REGISTER + "name=taken@mail.example&pwd=right"));
		Intent intent = new Intent(App.getContext(), LoginActivity.class);

		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) la.findViewById(R.id.login_email)).setText("not-an-email");
		la.findViewById(R.id.login_submit).performClick();
		assertEquals(App.getContext().getString(R.string.login_email_wrongful), latestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Each refusal has its own toast: an existing name on register, and an unknown name or a
		// wrong password on sign-in. A refused sign-in keeps the screen open and the user a guest.
		submit(intent, "taken@mail.example", "other", R.id.login_register);
		assertEquals(App.getContext().getString(R.string.register_failure_exists), latestToast());
		submit(intent, "nobody@mail.example", "right", R.id.login_submit);
		assertEquals(App.getContext().getString(R.string.login_failure_account), latestToast());
		la = submit(intent, "taken@mail.example", "wrong", R.id.login_submit);
		assertEquals(App.getContext().getString(R.string.login_failure_password), latestToast());
		assertFalse(la.isFinishing());
		assertFalse(GrowthSystem.getInstance().getUser().login);

		la.findViewById(R.id.login_findback).performClick();
		assertEquals(FindbackActivity.class.getName(), shadowOf(la).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPasswordAnswersByAddress() throws Exception {
		assertEquals(1, UserReg.execute(UserReg.URL_REGISTER + "name=forgot@mail.example&pwd=pw"));
		FindbackActivity fa = Robolectric.buildActivity(FindbackActivity.class).setup().get();
		EditText email = (EditText) fa.findViewById(R.id.findback_email);

		// forgot@mail is refused by the same local address check as on the login screen.
		email.setText("forgot@mail");
		fa.findViewById(R.id.findback_send).performClick();
		assertEquals(App.getContext().getString(R.string.login_email_wrongful), latestToast());
		assertNull(ShadowDialog.getLatestDialog());

		email.setText("forgot@mail.example");
		// A known address gets the success toast and an unknown one gets findback_failure1; both
		// come from the server's answer.
		assertEquals(App.getContext().getString(R.string.findback_success), clickAndWaitForToast(fa, R.id.findback_send));
		email.setText("unknown@mail.example");
		assertEquals(App.getContext().getString(R.string.findback_failure1), clickAndWaitForToast(fa, R.id.findback_send));
	}

	@Test
	public void facebookBindingLogsUserIn() throws Exception {
		ActivityController<BindingActivity> c = Robolectric.buildActivity(BindingActivity.class).setup();
		try {
			// Clicking the Facebook button signs in, binds the account and toasts binding_success
			// once the request thread reports back.
			assertEquals(App.getContext().getString(R.string.binding_success),
					clickAndWaitForToast(c.get(), R.id.login_button));
			User user = GrowthSystem.getInstance().getUser();
			assertTrue(user.login);
			assertEquals(User.PLATFORM_FACEBOOK, user.platform);
			assertEquals(Config.getConfig().getPrefUserId(), user.account);
			assertEquals("Local User", user.nickname);
			assertNotNull(user.getUserIcon());
			assertTrue(Config.getConfig().hasSendUserInfo());
			assertTrue(c.get().isFinishing());
			// the guest progress went to the new account
			assertEquals(1, UserReg.getFlowerData());
		} finally {
			// Tears the screen down and clears the static Facebook token and profile, so later
			// tests do not start signed in.
			c.pause().stop().destroy();
			AccessToken.setCurrentAccessToken(null);
			Profile.setCurrentProfile(null);
		}
	}

	@Test
	public void profileSetsBirthdayUploadsAndSignsOut() throws Exception {
		// The level 2 saved as a guest shows with its rank, and the sign-out row stays hidden
		// while no one is signed in.
		GrowthSystem gs = GrowthSystem.getInstance();
		gs.setLevel(2);
		gs.saveData();
		ActivityController<UserProfileActivity> c = Robolectric.buildActivity(UserProfileActivity.class).setup();
		UserProfileActivity pa = c.get();
		assertEquals(App.getContext().getString(R.string.profile_not_login), text(pa, R.id.profile_nickname));
		assertEquals("Lv.2 " + gs.getRank(), text(pa, R.id.profile_level));
		assertEquals(View.GONE, pa.findViewById(R.id.profile_logout).getVisibility());

		pa.findViewById(R.id.profile_birthday).performClick();
		DateSkipDialog dialog = (DateSkipDialog) ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.yearId)).setCurrentItem(90);
		((WheelView) dialog.findViewById(R.id.monthId)).setCurrentItem(2);
		((WheelView) dialog.findViewById(R.id.dayId)).setCurrentItem(24);
		// The year wheel starts at 1900: positions 90, 2 and 24 give 1990-03-25, an Aries date,
		// which is stored for the signed-out user as 3.
		dialog.findViewById(R.id.birthday_sure).performClick();
		assertEquals("1990-03-25", text(pa, R.id.profile_birthday_text));
		assertEquals("Aries", text(pa, R.id.profile_constellation));
		assertEquals(3, Config.getConfig().getConstellationUnlogin());

		pa.findViewById(R.id.profile_bind).performClick();
		assertEquals(BindingActivity.class.getName(), shadowOf(pa).getNextStartedActivity().getComponent().getClassName());
		// Registers through a separate login screen. The profile shows the result only after
		// resume, using the part of the address before @ as the nickname.
		submit(new Intent(App.getContext(), LoginActivity.class), "profiler@mail.example", "pw", R.id.login_register);
		gs.setLevel(5);
		gs.saveData();
		c.pause().resume();
		assertEquals("profiler", text(pa, R.id.profile_nickname));
		assertEquals(View.GONE, pa.findViewById(R.id.profile_bind).getVisibility());

		// Tapping sex saves the profile to the server. The local sex and birthday are then spoiled
		// and fetched back, and getting 0 and 1990-03-25 proves both were uploaded.
		assertEquals(App.getContext().getString(R.string.profile_saved), clickAndWaitForToast(pa, R.id.profile_sex));
		User user = gs.getUser();
		user.sex = 7;
		user.birthday = null;
		assertEquals(1, UserReg.getUserInfo());
		assertEquals(0, user.sex);
		assertEquals("1990-03-25", user.birthday);

		// Signing out empties both preferences files and brings back the guest level 2 saved
		// before sign-in, not the 5 set while signed in.
		pa.findViewById(R.id.profile_logout).performClick();
		assertFalse(user.login);
		assertEquals(User.PLATFORM_NULL, user.platform);
		assertTrue(App.getContext().getSharedPreferences("UserInfo", 0).getAll().isEmpty());
		assertTrue(App.getContext().getSharedPreferences("46583122", 0).getAll().isEmpty());
		assertEquals(2, gs.getLevel());
		assertEquals(App.getContext().getString(R.string.profile_not_login), text(pa, R.id.profile_nickname));
	}

	private static LoginActivity submit(Intent intent, String email, String password, int button) {
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) la.findViewById(R.id.login_email)).setText(email);
		((EditText) la.findViewById(R.id.login_password)).setText(password);
		clickAndWaitForToast(la, button);
		return la;
	}

	private static String clickAndWaitForToast(Activity a, int id) {
		// Counts the toasts before the click, so an earlier toast with the same text is not taken
		// for this one.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return latestToast();
	}

	private static String latestToast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric runs posted main-thread work only when the looper is idled, so each round idles
	 * it and then checks; results from request threads arrive this way. It sleeps 20 ms between
	 * rounds and fails with "timed out" after 20,000 ms.
	 */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** As a reinstall: empties every preferences file, deletes the databases and files, makes the singletons anew. */
	private static void clearAppData() throws Exception {
		Context c = App.getContext();
		// Clears each preferences file through its editor, which also empties the copy held in
		// memory; deleting the XML files alone would leave that copy cached.
		for (File f : new File(c.getDataDir(), "shared_prefs").listFiles()) {
			c.getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear().commit();
		}
		for (String db : c.databaseList()) {
			c.deleteDatabase(db);
		}
		for (File f : c.getFilesDir().listFiles()) {
			f.delete();
		}
		// These singletons are dropped, and Pref and Config are set to new instances, so nothing
		// read before the wipe survives in memory.
		for (String name : new String[] { "achievement.AchievementManager.instance", "achievement.Fix.self",
				"growUp.GrowthSystem.instance" }) {
			TestApp.set(name, null);
		}
		TestApp.set("Pref.pref", TestApp.create("Pref"));
		TestApp.set("Config.config", TestApp.create("Config"));
	}
}
