/*
 * Blurs a bitmap with three rounds of horizontal and vertical box blur over its ARGB pixels.
 * fastblur copies the source and reads its pixels into an array. boxBlur then averages them back
 * and forth between two arrays, and the result is written into the copy.
 */
package com.dravinex.zqUtil.tools;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊：对像素做三次横向和纵向的盒式模糊（近似高斯模糊）。
 * 返回新的图片，原图不变也不回收，可以在后台线程调用。
 */
public class BlurUtils {

	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// 三次盒式模糊的总宽度约等于一次2*radius+1
		int r = Math.max(radius / 3, 1);
		// Each round goes from pix to tmp along rows, then from tmp back to pix along columns, so
		// the result always ends in pix. For radius 9, r = 3 and each average covers 7 pixels.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, r, 1, w);// 横向
			boxBlur(tmp, pix, h, w, r, w, 1);// 纵向
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向的滑动平均，边缘像素向外延伸
	 * @param len 一行的像素数
	 * @param lines 行数
	 * @param step 同一行中相邻像素的下标差
	 * @param lineStep 相邻两行起点的下标差
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		// Keeps a running sum per channel. The window is seeded around the first pixel, then each
		// step adds the pixel entering on one side and drops the one leaving on the other, so the
		// cost does not grow with r. With r = 1 each output is the mean of three pixels, with the
		// edge pixel repeated past the ends.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, len) * step];
				// The unsigned shift keeps alpha in 0-255 instead of going negative for opaque
				// pixels.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int pOut = in[start + clamp(i - r, len) * step];
				int pIn = in[start + clamp(i + r + 1, len) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
