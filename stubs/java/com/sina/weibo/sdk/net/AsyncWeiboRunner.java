/*
 * Stand-in for the Sina Weibo SDK's API runner (social service, not served by any registry): runs the request
 * on a thread of its own and hands the listener, on that thread, the body of an HTTP 200 answer or an error.
 * The request goes over plain HTTP to the URL's host and path (the hosts file points the host at the local
 * server, which speaks HTTP only), with the parameters in the query for GET and as a form body otherwise.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread("AsyncWeiboRunner") {
			@Override
			public void run() {
				try {
					boolean get = "GET".equals(httpMethod);
					String query = params.encode();
					URL u = new URL(url + (get ? "?" + query : ""));
					HttpURLConnection con = (HttpURLConnection) new URL("http", u.getHost(), u.getPort(), u.getFile())
							.openConnection();
					con.setRequestMethod(httpMethod);
					if (!get) {
						con.setDoOutput(true);
						con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = con.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int status = con.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						listener.onWeiboException(new WeiboException("HTTP " + status));
						return;
					}
					InputStream in = con.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					listener.onComplete(body.toString("UTF-8"));
				} catch (Exception e) {
					listener.onWeiboException(new WeiboException(e.toString()));
				}
			}
		}.start();
	}
}
