package com.dravinex.zqWeatherEn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import localserver.LocalServer;

/**
 * The start command (mvn -B test -Pstart): the host's part of starting the app under Robolectric.
 * Starts the local server, starts the launcher activity the manifest names, follows the activities it
 * starts, prints each screen's visible texts and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		LocalServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(App.getContext().getPackageName());
		List<ResolveInfo> found = App.getContext().getPackageManager().queryIntentActivities(launch, 0);
		if (found.isEmpty()) {
			System.out.println("START: the manifest names no launcher activity yet");
			return;
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent next = launch.setClassName(App.getContext(), found.get(0).activityInfo.name);
		for (int n = 1; next != null && next.getComponent() != null && n <= 10; n++) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			idle();
			System.out.println("START: screen " + n + ": " + cls.getSimpleName());
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("START: texts:" + texts);
			File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
			writePng(root, png);
			System.out.println("START: picture " + png.getPath());
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
