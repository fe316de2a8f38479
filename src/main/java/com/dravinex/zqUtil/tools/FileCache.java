/*
 * Stores images on disk in an "images" folder under the app cache, one file per URL, named by the
 * URL's MD5 hex digest. A single shared instance builds every path with getImagePath. saveBitmap
 * writes PNG files there and getImage decodes them back.
 */
package com.dravinex.zqUtil.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravinex.zqWeatherEn.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 按URL缓存图片的磁盘缓存，文件名为URL的MD5，存在应用的缓存目录下
 */
public class FileCache {

	private static FileCache instance;

	private final File dir;

	private FileCache() {
		dir = new File(App.getContext().getCacheDir(), "images");
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/**
	 * @return 缓存的图片，没有时为null
	 */
	public Bitmap getImage(String url) {
		File file = new File(getImagePath(url));
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null) {
			return;
		}
		// The folder is created only here, on the first save; reads before that find no file and
		// return null.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getImagePath(url));
			// PNG is lossless. Write failures are only printed, so the caller is not told that the
			// save failed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return 该URL的缓存文件路径，文件不一定存在
	 */
	public String getImagePath(String url) {
		return new File(dir, md5(url)).getPath();
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps bytes above 127 from printing as negative numbers, so
				// each byte gives exactly two hex digits and the name is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
