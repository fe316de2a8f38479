/*
 * Shows a web page whose address comes from the launching intent's "click_url" extra, and saves
 * any file that page starts downloading into the app's folder on external storage. The WebView
 * keeps every navigation inside itself. Its Chrome client and view client both switch the same
 * progress bar. Each download runs through FinalHttp, and its AjaxCallBack keeps one notification
 * id for the whole transfer. That notification moves from 0% through live percentages, then ends
 * as a failure notice, or is removed once the saved file has been handed to the system as a
 * package archive.
 */
package com.dravinex.zqWeatherEn.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.Toast;

import java.io.File;
import java.net.URLDecoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AppPushWebActivity extends BaseActivity {
	
	public static final String PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"Android/data/#Package#/#File#";
	
	private ProgressBar progressbar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_push_web);
		progressbar = (ProgressBar) findViewById(R.id.progressbar1);
		webView = (WebView) findViewById(R.id.webview);
		
		// When the extra holds no URL, none of the setup below runs and the WebView stays empty.
		String url = getIntent().getExtras().getString("click_url");
		
		if (url != null) {
			progressbar.setProgress(0);
			WebSettings webSetting = webView.getSettings();
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setAppCacheEnabled(true);
			webSetting.setUseWideViewPort(true);
			webSetting.setJavaScriptEnabled(true); 
			webSetting.setDomStorageEnabled(true);
			webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //先查看本地缓存，缓存中没有再去联网获取。
			webView.loadUrl(url);
			
			webView.setWebChromeClient(new WebChromeClient(){

				@Override
				public void onProgressChanged(WebView view, int progress) {
					// Visibility changes only at exactly 0 and 100, and values in between leave it
					// as it is. onPageStarted and onPageFinished also switch the same bar.
					if (progress == 0) {
						progressbar.setVisibility(View.VISIBLE);
					}
					if (progress == 100) {
						progressbar.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, progress);
				}
			});
			
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.v("AppPushActivity", "shouldOverrideUrlLoading");
					// Loading the URL into the same view and returning true keeps every link
					// inside this WebView instead of passing it to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Log.v("AppPushActivity", "onPageStarted");
					progressbar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					Log.v("AppPushActivity", "onPageFinished");
					progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.v("AppPushActivity", "onReceivedError："+errorCode);
					progressbar.setVisibility(View.GONE);
				}
				
			});
			
			webView.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// The target path is on external storage, so without mounted storage the code
					// only shows a short toast and requests nothing.
					if (!checkSDCard()) {
						Toast.makeText(App.getContext(), "未安装SDCard", Toast.LENGTH_SHORT).show();
						return;
					}
					
					Log.v("AppPushActivity", "onDownloadStart userAgent: "+userAgent);
					Log.v("AppPushActivity", "onDownloadStart contentDisposition: "+contentDisposition);
					Log.v("AppPushActivity", "onDownloadStart mimetype: "+mimetype);
					Log.v("AppPushActivity", "onDownloadStart contentLength: "+contentLength);
					
					String path= PATH.replace("#Package#", getPackageName());
					// The name is the last segment after the final "/", URL-decoded, then reduced
					// by File.getName. For example ".../files/my%20app.apk" becomes "my app.apk".
					final String fileName = new File(URLDecoder.decode(url.substring(url.lastIndexOf("/")+1))).getName();
					path = path.replace("#File#", fileName);
					Log.v("AppPushActivity", "DownloadListener file:"+path);
					FinalHttp fh = new FinalHttp();
					fh.configTimeout(20000);
					fh.download(url, path, false, new AjaxCallBack<File>() {
						
						// Every callback on this one object reuses the same id, taken from the
						// lower 32 bits of the start time, so each update replaces the previous
						// notification for this download.
						int id = (int) System.currentTimeMillis();
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						Notification n = new Notification();
						
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							// Percentage of bytes received. For example, current 512 of count 2048
							// gives 512*100/2048 = 25, shown as "25%".
							int progress = (int) (current*100/count);
							
							Notification.Builder builder = new Notification.Builder(App.getContext());
							builder.setContentIntent(null).setSmallIcon(R.drawable.notify_icon)
							.setContentTitle(fileName)
							.setWhen(System.currentTimeMillis())
							.setContentText(progress+"%");
							n = builder.getNotification();
							// FLAG_NO_CLEAR stops the user from swiping away the in-progress
							// notice.
							n.flags |= Notification.FLAG_NO_CLEAR;
							nm.notify(id, n);
						}
						
						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							Intent it = new Intent();
							it.setAction(Intent.ACTION_VIEW);
							it.addCategory(Intent.CATEGORY_DEFAULT);
							it.setDataAndType(Uri.fromFile(t), "application/vnd.android.package-archive");  
							startActivity(it);
							// After the installer view is started, the progress notification for
							// this id is removed.
							nm.cancel(id);
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Notification.Builder builder = new Notification.Builder(App.getContext());
							builder.setContentIntent(null).setSmallIcon(R.drawable.notify_icon)
							.setContentTitle(fileName)
							.setWhen(System.currentTimeMillis())
							.setContentText("下载失败");
							n = builder.getNotification();
							// The progress notice could not be cleared. Removing NO_CLEAR and
							// adding AUTO_CANCEL lets the failure notice be dismissed, or removed
							// when tapped.
							n.flags&=~Notification.FLAG_NO_CLEAR;
				            n.flags|=Notification.FLAG_AUTO_CANCEL; 
							nm.notify(id, n);
						}
						
						@Override
						public void onStart() {
							super.onStart();
							Notification.Builder builder = new Notification.Builder(App.getContext());
							builder.setContentIntent(null).setSmallIcon(R.drawable.notify_icon)
							.setContentTitle(fileName)
							.setWhen(System.currentTimeMillis())
							.setContentText("0%");
							n = builder.getNotification();
							n.icon = R.drawable.notify_icon;
							// The ticker text appears once, when the download begins.
							n.tickerText = fileName+"开始下载";
							n.flags |= Notification.FLAG_NO_CLEAR;

							nm.notify(id, n);
						}
						
					});
				}
			});
		}
		
	}
	
	//判断SD卡是否准备好
	private boolean checkSDCard() {
		// Returns true only for MEDIA_MOUNTED. Any other state, including read-only mounting,
		// counts as not ready.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else 
			return false;
	}

}
