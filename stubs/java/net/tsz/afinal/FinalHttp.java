/*
 * Stand-in for afinal's FinalHttp (not served by any registry): download() really downloads, over
 * HttpURLConnection on a thread of its own, to the target file. The callback hears onStart at once, then on the
 * main thread onLoading at most once a second and at the end, and onSuccess(file) or onFailure. With isResume
 * and a partial file there, it asks for the rest and appends it.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	private int timeout = 10000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread("FinalHttp") {
			@Override
			public void run() {
				final File file = new File(target);
				int errorNo = 0;
				try {
					long had = isResume && file.exists() ? file.length() : 0;
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(timeout);
					con.setReadTimeout(timeout);
					if (had > 0) {
						con.setRequestProperty("Range", "bytes=" + had + "-");
					}
					int status = con.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
						errorNo = status;
						throw new IOException("HTTP " + status + " " + con.getResponseMessage());
					}
					boolean append = status == HttpURLConnection.HTTP_PARTIAL;
					long current = append ? had : 0;
					final long count = con.getContentLengthLong() < 0 ? -1 : current + con.getContentLengthLong();
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buffer = new byte[8192];
						long shown = 0;
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
							current += n;
							if (System.currentTimeMillis() - shown >= 1000) {
								shown = System.currentTimeMillis();
								loading(main, callBack, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					loading(main, callBack, count, current);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final IOException e) {
					final int status = errorNo;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, status, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static void loading(Handler main, final AjaxCallBack<File> callBack, final long count, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
