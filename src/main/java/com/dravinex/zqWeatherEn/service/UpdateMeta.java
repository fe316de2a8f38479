/*
 * Fetches the latest-version record over HTTP and decides whether it is newer than the installed
 * app. parse opens the URL through App.openConnection, reads the whole body into memory, and
 * decodes it as a JSON object into four public String fields. It returns null for any non-200
 * reply, I/O or JSON error, or a cancelled task. needUpdate is then called on the returned object;
 * it parses versionCode back to an int and compares it with the installed package's versionCode.
 */
package com.dravinex.zqWeatherEn.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 最新版本信息。更新接口（updatesoft.aspx）以HTTP 200返回一个UTF-8的JSON对象：
 * <pre>
 * {"versionCode":12,"versionName":"1.2.0","features":"新功能说明","url":"http://.../app.apk"}
 * </pre>
 * versionCode为整数（数字或数字文字），与已安装的versionCode比较；url为APK的下载地址，必填；
 * versionName、features可缺省。
 */
public class UpdateMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "UpdateMeta";

	public String versionCode;
	public String versionName;
	public String features;
	public String url;

	/**
	 * 下载并解析版本信息，在后台线程调用
	 * @param task 调用它的任务，已取消时不再解析
	 * @return 版本信息，网络或格式错误时为null
	 */
	public static UpdateMeta parse(String url, AsyncTask<?, ?, ?> task) {
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) App.openConnection(new URL(url));
			http.setConnectTimeout(30000);
			http.setReadTimeout(30000);
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "parse: HTTP " + http.getResponseCode());
				return null;
			}
			InputStream in = http.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until end of stream, so the whole body is in memory before it is decoded. A
			// reply with no body leaves the buffer empty, which the JSONObject constructor
			// rejects.
			for (int len; (len = in.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
			in.close();
			// Cancellation is checked only after the download has finished. A cancelled task still
			// waits for the body but skips parsing and gets null.
			if (task != null && task.isCancelled()) {
				return null;
			}
			JSONObject jo = new JSONObject(out.toString("UTF-8"));
			UpdateMeta meta = new UpdateMeta();
			// getInt accepts both 12 and "12" and stores the decimal text "12". A missing or
			// non-numeric value throws JSONException, so parse returns null.
			meta.versionCode = String.valueOf(jo.getInt("versionCode"));
			// optString yields an empty string for a missing key, so versionName and features are
			// never null on an object built here.
			meta.versionName = jo.optString("versionName");
			meta.features = jo.optString("features");
			// url is required: a missing key throws, and no partial object is returned.
			meta.url = jo.getString("url");
			return meta;
		} catch (IOException e) {
			Log.e(TAG, "parse", e);
		} catch (JSONException e) {
			Log.e(TAG, "parse", e);
		} finally {
			// Runs on every exit, the early null returns included, so the connection is always
			// released.
			if (http != null) {
				http.disconnect();
			}
		}
		return null;
	}

	/**
	 * @return 服务器上的版本比已安装的新
	 */
	public boolean needUpdate(Context context) {
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// For example, server 12 and installed 11 gives true, while equal codes give false. A
			// null or non-numeric versionCode ends in the NumberFormatException branch.
			return Integer.parseInt(versionCode) > installed;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
