/*
 * Captures part of a view into a JPEG at one fixed external-storage path and opens the system
 * share sheet, optionally attaching that file. getShareFile is the only place the path is built,
 * so both snapshot methods and systemShare meet at the same file. Each snapshot draws into a new
 * bitmap, saves it, and recycles the bitmap even when saving throws.
 */
package com.dravinex.zqUtil.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.dravinex.zqWeatherEn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享用的截图和系统分享。截图写到 fname（#Package# 换成包名）下的 zhiqu_share.jpg，
 * WXUtil 和新浪分享从那里读取。
 */
public class ShareUtil {

	/**
	 * Holds the placeholder text; it is replaced by the package name only when a file path is
	 * built.
	 */
	public static String fname = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "Android/data/#Package#";

	private static final String SHARE_FILE = "zhiqu_share.jpg";

	/**
	 * True only when external storage is mounted for reading and writing.
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 截图文件，包名已填入
	private static File getShareFile(Context context) {
		return new File(fname.replace("#Package#", context.getPackageName()), SHARE_FILE);
	}

	/**
	 * 截取view从top开始到底部的内容，按quality(0-100)存成JPEG
	 */
	public static void snapshot(Context context, View view, int top, int quality) throws IOException {
		Bitmap bitmap = drawView(view, top);
		try {
			save(context, bitmap, quality);
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * 同snapshot，另在markTop（标题栏下方）处的右侧加上应用名水印
	 */
	public static void snapshotWaterMask(Activity activity, View view, int top, int quality, int markTop)
			throws IOException {
		Bitmap bitmap = drawView(view, top);
		try {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setShadowLayer(2, 1, 1, Color.BLACK);
			paint.setTextSize(14 * activity.getResources().getDisplayMetrics().density);
			paint.setTextAlign(Paint.Align.RIGHT);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float margin = paint.getTextSize() / 2;
			// With right alignment, x is the text's right end, one margin in from the edge.
			// Subtracting top moves markTop from view rows to bitmap rows, clamped at 0.
			// Subtracting the negative ascent puts the text's top one margin below that row. At
			// density 2: text 28px, margin 14px, markTop 100, top 40 gives a text top at row 74.
			canvas.drawText(activity.getString(R.string.app_name), bitmap.getWidth() - margin,
					Math.max(markTop - top, 0) + margin - fm.ascent, paint);
			save(activity, bitmap, quality);
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * 调用系统分享
	 * @param type 0 只分享文字；其他值同时附上截图（截图存在时）
	 */
	public static void systemShare(Context context, String text, int type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = getShareFile(context);
		// With no saved file the share falls back to plain text, even when type asks for the
		// image.
		if (type != 0 && file.exists()) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private static Bitmap drawView(View view, int top) {
		// Both sizes are kept at least 1 because createBitmap rejects zero sizes, as when the view
		// is not laid out yet or top reaches its height.
		int height = Math.max(view.getHeight() - top, 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Shifts drawing up so that view row top lands on bitmap row 0.
		canvas.translate(0, -top);
		view.draw(canvas);
		return bitmap;
	}

	private static void save(Context context, Bitmap bitmap, int quality) throws IOException {
		File file = getShareFile(context);
		file.getParentFile().mkdirs();
		// Failures to open the file reach the caller as IOException; the stream is closed even if
		// compress throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
