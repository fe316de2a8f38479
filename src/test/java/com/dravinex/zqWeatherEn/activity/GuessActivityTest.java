/*
 * Tests the picture-guessing game under Robolectric against a local server: playing with wrong and
 * right answers and hints, downloading questions past the bundled ones, and entering from the main
 * screen and handing the result back. Each test first makes the start-up calls and waits until the
 * server total is stored in the "GuessPref" preferences. The helpers read the current answer by
 * reflection, tap grid cells to spell it, and step through the game's dialogs. The main looper is
 * run by hand after each action, so posted UI work is done before anything is asserted.
 */
package com.dravinex.zqWeatherEn.activity;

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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.ActivitiesManager;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GuessActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts the local server, so the game's network calls have something to answer
		// them.
		LocalServer.start();
		// External storage reads as mounted, and 1000 blocks are registered for it with all of
		// them free and available, so any storage check in the game finds room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	/** The start-up calls the app makes; waits for the server total (80 from the local server's 20 more). */
	private static void startUp() throws Exception {
		// Order matters: the game is initialised first, then the server total is requested. That
		// request answers on another thread, so the wait below polls for the stored value.
		GuessActivity.firstInitGame();
		GuessActivity.getQuestionServerTotal();
		waitForServerTotal();
	}

	private static void waitForServerTotal() throws Exception {
		// Polls at most 500 times with a 10 ms sleep each, about 5 s in all. It reads
		// "guess_question_server_total" with 60 as the default while the key is absent. Nothing is
		// asserted here, so a timeout only shows up in later assertions.
		for (int i = 0; i < 500 && App.getContext().getSharedPreferences("GuessPref", 0)
				.getInt("guess_question_server_total", 60) != 80; i++) {
			Thread.sleep(10);
			// Idling each round lets main-thread callbacks that store the total run.
			idle();
		}
	}

	private static void idle() {
		// Runs every task due now on the main looper without moving its clock. MainActivityTest's
		// idle moves the clock 300 ms instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String answer(GuessActivity game) throws Exception {
		// The answer is private: the questionInfo field is read first, then the answer field of
		// whatever class that object has at runtime.
		Field f = GuessActivity.class.getDeclaredField("questionInfo");
		f.setAccessible(true);
		Object info = f.get(game);
		Field a = info.getClass().getDeclaredField("answer");
		a.setAccessible(true);
		return (String) a.get(info);
	}

	/** Taps a visible option cell holding each character of word, in order. */
	private static void type(GuessActivity game, String word) {
		GridView grid = (GridView) game.findViewById(R.id.select_items);
		// The grid is measured at exactly 720 px wide and at most 2000 px high, then laid out.
		// Without this it has no child cells, and no character would be found.
		grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 720, grid.getMeasuredHeight());
		for (char c : word.toCharArray()) {
			boolean found = false;
			for (int i = 0; i < grid.getChildCount() && !found; i++) {
				TextView cell = (TextView) grid.getChildAt(i);
				// A cell matches only if it is visible and its text is exactly the one character.
				// The first match in child order is the one tapped.
				if (cell.getVisibility() == View.VISIBLE && cell.getText().toString().equals("" + c)) {
					// Position and id are both passed as the child index.
					grid.performItemClick(cell, i, i);
					found = true;
				}
			}
			// The message names the character that had no visible cell.
			assertTrue("no cell " + c, found);
		}
		// One idle after all taps lets the game react to the full word, for example by showing the
		// right-answer dialog.
		idle();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/** Types the current answer, and continues from the right-answer dialog, which shows combo and answer. */
	private static void solve(GuessActivity game, int combo) throws Exception {
		// The answer is read before typing, because a right answer moves the game to the next
		// question.
		String answer = answer(game);
		type(game, answer);
		Dialog right = ShadowDialog.getLatestDialog();
		// The combo is compared as text; for example, solve(game, 3) expects the dialog to show
		// "3".
		assertEquals("" + combo, ((TextView) right.findViewById(R.id.dialog_guess_combo)).getText().toString());
		assertEquals(answer, ((TextView) right.findViewById(R.id.dialog_guess_answer)).getText().toString());
		click(right, R.id.dialog_guess_btn_continue);
	}

	/** Leaves by the back arrow and the exit dialog; returns the result the game set. */
	private static Intent leave(GuessActivity game) {
		// The back arrow only opens the exit dialog. Finishing comes from its exit button, after
		// which the result code must be RESULT_OK.
		game.findViewById(R.id.guess_back).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_guess_btn_exit);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		return shadowOf(game).getResultIntent();
	}

	@Test
	public void playRightWrongHintsAndLeave() throws Exception {
		startUp();
		// This is the account's token total before playing. The game's own counter starts at 0, so
		// the two are checked separately.
		int tokens = GrowthSystem.getInstance().getToken();
		// setup() runs create, start and resume, so the first question is on screen.
		GuessActivity game = Robolectric.buildActivity(GuessActivity.class).setup().get();
		assertEquals("1", text(game, R.id.question_index));
		assertEquals("/60", text(game, R.id.question_total));
		assertEquals("0", text(game, R.id.token_num));

		// a hint with too few tokens offers sharing instead
		game.findViewById(R.id.hint).performClick();
		// The OK in the hint's confirm dialog leads, with no tokens, to a second dialog that has
		// the help button.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_guess_btn_ok);
		Dialog notEnough = ShadowDialog.getLatestDialog();
		assertNotNull(notEnough.findViewById(R.id.dialog_guess_btn_help));
		// Dismissing it leaves the latest dialog not showing, which the wrong-answer check below
		// depends on.
		notEnough.dismiss();

		// wrong: the slots flash red, the question stays
		String answer = answer(game);
		// The reversed answer uses the same characters, so every cell is found, but in the wrong
		// order.
		type(game, new StringBuilder(answer).reverse().toString());
		LinearLayout slots = (LinearLayout) game.findViewById(R.id.guess_items);
		// Moving the clock 160 ms lets the game's delayed colour change run before the slot colour
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
		assertEquals(game.getResources().getColor(R.color.sub_red), ((TextView) slots.getChildAt(0)).getCurrentTextColor());
		// The latest dialog is still the dismissed one, so no right-answer dialog has appeared.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(answer, answer(game));
		assertEquals("1", text(game, R.id.question_index));

		// tapping the filled slots clears them; right: combo +1, tokens +5, next question
		for (int i = 0; i < slots.getChildCount(); i++) {
			// Each tap on a filled slot empties it, so the solve below starts from blank slots.
			slots.getChildAt(i).performClick();
			assertEquals("", ((TextView) slots.getChildAt(i)).getText().toString());
		}
		solve(game, 1);
		assertEquals("2", text(game, R.id.question_index));
		assertEquals("5", text(game, R.id.token_num));
		assertEquals(tokens + 5, GrowthSystem.getInstance().getToken());
		// Questions 2 to 10 are solved in a row, with the combo counting 2 to 10. At 5 tokens
		// each, ten right answers give the 50 checked next.
		for (int i = 2; i <= 10; i++) {
			solve(game, i);
		}
		assertEquals("11", text(game, R.id.question_index));
		assertEquals("50", text(game, R.id.token_num));

		// a hint for 50 tokens fills one slot with its character, taking the 50 from the account too
		game.findViewById(R.id.hint).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.dialog_guess_btn_ok);
		// The hint takes all 50 won tokens, and the account drops back to its starting total.
		assertEquals("0", text(game, R.id.token_num));
		assertEquals(tokens, GrowthSystem.getInstance().getToken());
		answer = answer(game);
		int filled = 0;
		// Exactly one slot must be filled, and it must hold the answer's character at the same
		// index.
		for (int i = 0; i < slots.getChildCount(); i++) {
			String c = ((TextView) slots.getChildAt(i)).getText().toString();
			if (!c.isEmpty()) {
				assertEquals(answer.substring(i, i + 1), c);
				filled++;
			}
		}
		assertEquals(1, filled);

		// the back key asks first too, and the game stays while the player decides
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(game.isFinishing());
		// Continue closes the dialog, so leave() below starts from the game screen.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_guess_btn_continue);

		Intent result = leave(game);
		// question_num counts the ten questions solved here. token_num matches the shown counter:
		// 0 after the hint spent the 50 won.
		assertEquals(10, result.getIntExtra("question_num", -1));
		assertEquals(0, result.getIntExtra("token_num", -1));
	}

	@Test
	public void pastTheBundledQuestionsTheNextTenAreDownloaded() throws Exception {
		// Index 60 is past the 60 bundled questions. Before the server total is known, the game
		// cannot be entered.
		GuessActivity.setGuessIndex(60);
		assertFalse(GuessActivity.canEnterGame());
		startUp();
		assertTrue(GuessActivity.canEnterGame());

		// leaving while a download runs
		GuessActivity first = Robolectric.buildActivity(GuessActivity.class).setup().get();
		// With nothing left to play, the game opens on the download dialog. Leaving right after
		// starting the download still returns RESULT_OK, with 0 solved.
		click(ShadowDialog.getLatestDialog(), R.id.dialog_guess_btn_download);
		assertEquals(0, leave(first).getIntExtra("question_num", -1));

		// at the end of the bundled questions the download is offered again, and the game goes on
		GuessActivity.setGuessIndex(59);
		GuessActivity game = Robolectric.buildActivity(GuessActivity.class).setup().get();
		solve(game, 1);
		click(ShadowDialog.getLatestDialog(), R.id.dialog_guess_btn_download);
		// Polls up to 1000 times at 10 ms until ten more questions make the total "/70".
		for (int i = 0; i < 1000 && !text(game, R.id.question_total).equals("/70"); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("/70", text(game, R.id.question_total));
		assertEquals("61", text(game, R.id.question_index));
		// No toast means no error was reported during the download.
		assertNull(ShadowToast.getLatestToast());

		// a stored question cut short is downloaded again
		File next = game.getFileStreamPath("guess_" + ((List<?>) ReflectionHelpers.getField(game, "questionIdOrder")).get(61) + ".xml");
		String xml = new String(Files.readAllBytes(next.toPath()), StandardCharsets.UTF_8);
		// The file is cut just after "<opt", in the middle of the first option tag.
		Files.write(next.toPath(), xml.substring(0, xml.indexOf("<option>") + 4).getBytes(StandardCharsets.UTF_8));
		// Solving question 61 moves to the cut file. The index reaches 62 only after that question
		// has been fetched again.
		solve(game, 2);
		for (int i = 0; i < 1000 && !text(game, R.id.question_index).equals("62"); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("62", text(game, R.id.question_index));
	}

	@Test
	public void mainScreenEntryOpensTheGameInAnOpenSlotAndTakesItsResult() throws Exception {
		// The guess entry is enabled in Config before the main screen is built.
		Config.getConfig().setGuessOpen(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View entry = main.findViewById(R.id.main_guess);
		assertEquals(View.GONE, entry.getVisibility());
		assertFalse(Config.getConfig().isFirstEnterApp());

		// The activities value is set to this string, and the entry shows once an observer picks
		// it up.
		Config.getConfig().setActivitiesValue("00000000");
		// a second main screen (from the AQI notice) closed over this one leaves this one the observer
		controller.pause();
		// Lifecycle order: the first screen pauses, the second is set up and paused, the first
		// resumes, then the second stops and is destroyed.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup().pause();
		controller.resume();
		second.stop().destroy();
		assertEquals(View.VISIBLE, entry.getVisibility());
		// There is no startUp() here, so this wait relies on the main screen having requested the
		// server total.
		waitForServerTotal();
		entry.performClick();
		// The entry starts the game for a result. The test builds the game from that same intent
		// and feeds its result back to the main screen.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GuessActivity.class.getName(), started.intent.getComponent().getClassName());
		GuessActivity game = Robolectric.buildActivity(GuessActivity.class, started.intent).setup().get();
		solve(game, 1);
		Intent result = leave(game);
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
		// After the result, the entry hides, no activities are open at the current hour, and the
		// toast reports 1 picture guessed and 5 tokens won.
		assertEquals(View.GONE, entry.getVisibility());
		assertFalse(ActivitiesManager.isHasOpenActivities(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		assertEquals("Pictures guessed: 1, tokens won: 5", ((TextView) ShadowToast.getLatestToast().getView()).getText());
	}
}
