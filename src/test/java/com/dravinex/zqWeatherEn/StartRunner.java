/*
 * Drives the app's start-up under Robolectric like a user on a device. The local server is started
 * before App exists. The manifest's launcher activity is started, and each activity it starts in
 * turn is followed for up to ten screens. After each screen is set up, idle lets the main looper
 * and background work advance, and actAsUser performs the taps the app waits for. collectTexts
 * prints the visible texts, and writePng draws the decor view to target/screens/. The next screen
 * is taken from the intent the previous activity started.
 */
package com.dravinex.zqWeatherEn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.activity.GuideActivity;
import com.dravinex.zqWeatherEn.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;

/**
 * The start command (mvn -B test -Pstart): the host's part of starting the app under Robolectric.
 * Starts the local server, starts the launcher activity the manifest names, follows the activities it
 * starts, acts for the user where the app waits for a tap (see actAsUser), prints each screen's visible texts
 * and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	/** The servers are up before Robolectric creates App, as they are for a device. */
	@BeforeClass
	public static void startServers() throws Exception {
		LocalServer.start();
	}

	@Test
	public void start() throws Exception {
		// the device's clock shows the time now (Robolectric's starts at 1970)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// An implicit launcher intent limited to the app's own package, resolved against the
		// manifest below.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(App.getContext().getPackageName());
		List<ResolveInfo> found = App.getContext().getPackageManager().queryIntentActivities(launch, 0);
		// With no launcher activity the test prints a notice and passes without starting anything.
		if (found.isEmpty()) {
			System.out.println("START: the manifest names no launcher activity yet");
			return;
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// The first resolved activity is used, and setClassName turns the intent into an explicit
		// one.
		Intent next = launch.setClassName(App.getContext(), found.get(0).activityInfo.name);
		// Stops after screen 10, when no activity was started, or when the started intent names no
		// component (an implicit intent).
		for (int n = 1; next != null && next.getComponent() != null && n <= 10; n++) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start, resume and making it visible, using
			// the intent that started it.
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			// Idling before acting lets screens that load in the background show their content
			// before any tap.
			idle();
			actAsUser(activity);
			System.out.println("START: screen " + n + ": " + cls.getSimpleName());
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("START: texts:" + texts);
			// Files are numbered by screen order, for example "1-GuideActivity.png".
			File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
			writePng(root, png);
			System.out.println("START: picture " + png.getPath());
			// The activity started by this screen, typically by actAsUser's tap, becomes the next
			// screen. null ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	/** What a user does where the app waits for input: through the guide, and adding a city on the empty main screen. */
	private static void actAsUser(Activity activity) throws Exception {
		if (activity instanceof GuideActivity) {
			System.out.println("START: user swipes the guide to its last page and taps its enter button");
			((ViewPager) activity.findViewById(R.id.view_pages)).setCurrentItem(3);
			idle();
			// Several pages can hold a view with this id. findVisible returns the first one whose
			// whole ancestor chain is VISIBLE, where findViewById would take the first in tree
			// order.
			findVisible(activity.getWindow().getDecorView(), R.id.guide_enter).performClick();
		} else if (activity instanceof MainActivity && activity.findViewById(R.id.behind_search).isShown()) {
			System.out.println("START: user types \"Lon\" in the city search and picks the first city found");
			((EditText) activity.findViewById(R.id.behind_search_key)).setText("Lon");
			GridView found = (GridView) activity.findViewById(R.id.behind_search_list);
			// Waits up to ten idle rounds, about 20 seconds, for the search results to hold at
			// least two items. If fewer arrive, getChildAt(1) below returns null and the run fails
			// there.
			for (int i = 0; i < 10 && found.getCount() < 2; i++) {
				idle();
			}
			System.out.println("START: picks " + ((TextView) found.getChildAt(1).findViewById(R.id.city_item_city)).getText());
			// Clicks the result at position 1 with id 1, passing the child view as the clicked
			// view.
			found.performItemClick(found.getChildAt(1), 1, 1);
			idle();
		}
	}

	private static View findVisible(View view, int id) {
		// A view that is not VISIBLE prunes its whole subtree, so matches inside hidden or gone
		// parents are never returned.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findVisible(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper (and its clock, for animations) for about two seconds, while background threads work. */
	private static void idle() throws InterruptedException {
		// Each round advances the looper's clock by 100 ms and then sleeps 100 ms of real time.
		// Twenty rounds give about two seconds of both, so posted work and background threads can
		// progress.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void collectTexts(View view, StringBuilder out) {
		// Hidden subtrees contribute no text, so only what a user could see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each non-empty text is appended as " [text]", and empty TextViews are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	private static void writePng(View root, File file) throws Exception {
		// A view not yet laid out has size 0, and createBitmap rejects 0. It is clamped to 1×1,
		// giving a blank picture instead of an error.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compression throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
