/*
 * Checks a remote endpoint for a newer app version, downloads the APK into external storage with
 * resumable range requests, and opens the system installer only after the package name and signing
 * certificates match the installed app. onStart picks a path from the intent action. GET_INFO
 * fetches metadata on an AsyncTask and then shows UpdateAppDialog or starts a hidden download.
 * START runs run() on its own thread. INSTALL verifies the file and opens it. CANCEL clears the
 * volatile flag that the download loop polls. Toasts are posted to the main looper, and the static
 * self reference lets other classes ask whether a download is active.
 */
package com.dravinex.zqWeatherEn.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateService extends Service implements Runnable{
	public static final String ACTION_UPDATE_APP_START="com.dravinex.updateapp.start";
	public static final String ACTION_UPDATE_APP_INSTALL="com.dravinex.updateapp.install";
	public static final String ACTION_UPDATE_APP_GET_INFO="com.dravinex.updateapp.getinfo";
	public static final String ACTION_UPDATE_APP_CANCEL="com.dravinex.updateapp.cancel";
	public static final String ACTION_UPDATE_APP_GET_INFO_FINISH="com.dravinex.updateapp.getinfo.finish";
	public static final String EXTRA_UPDATE_APP_INFO="updateapp_info";
	public static final String EXTRA_APK_EXIST="apk_exist";
	public static final String EXTRA_DOWNLOAD_VISIBLE="download_visible";
	public static final String EXTRA_ENTER_WAY="enter_way";
	
	private static final String TAG="UpdateService";
	private static final int NF_DOWNLOAD=4001;
	private static final int NF_INSTALL=4002;
	
	/**
	 * Set on every onStart. WidgetUpdateService reads it through isRunning() so that it does not
	 * request a new check while a download is active.
	 */
	public static UpdateService self;
	
	private int notifyIcon;
	private URL downloadUrl;
	private String pkgName;
	private String appName;
	private UpdateMeta updateMeta;
	private boolean notifyVisible;
	/**
	 * Volatile because cancelUpdate writes it on the main thread, while the download thread reads
	 * it after every buffer it writes.
	 */
	private volatile boolean isDownloading;
	/**
	 * The last whole percent shown. run() resets it to -1, so the first computed percent always
	 * differs and refreshes the notification.
	 */
	private int progress;
	private Thread downloadThread;
	private Handler handler;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "onStart: "+intent);
		self = this;
		// Every start command reinitialises these fields. Posting toasts through a main-looper
		// handler lets run() show them from its background thread.
		handler=new Handler(Looper.getMainLooper());
		appName=getString(R.string.app_name);
		pkgName=getPackageName();
		notifyIcon=R.drawable.notify_icon;
		
		// A non-null intent must carry an action, because equals is called on it directly.
		if(intent!=null){
			String action=intent.getAction();
			if(action.equals(ACTION_UPDATE_APP_GET_INFO)){
				getUpdateInfo(intent);
			}else if(action.equals(ACTION_UPDATE_APP_START)){
				startUpdate(intent);
			}else if(action.equals(ACTION_UPDATE_APP_CANCEL)){
				cancelUpdate(intent);
			}else if(action.equals(ACTION_UPDATE_APP_INSTALL)){
				installApk(intent);
			}
		}
	}
	
	/**
	 * 获取最新版本信息
	 * @param intent
	 */
	private void getUpdateInfo(final Intent intent){
		// The enter-way extra must be present. "manual" turns on user-facing toasts and the
		// dialog; any other value, such as "auto" from WidgetUpdateService, keeps the check quiet
		// on WIFI.
		final boolean isManual=intent.getStringExtra(EXTRA_ENTER_WAY).equals("manual");
		// While a download runs, a manual check only toasts the downloading text with an empty
		// percent and broadcasts finish so waiting UI can stop. An automatic check does nothing.
		if(self!=null && self.isRunning()){
			if(isManual){
				toast(getString(R.string.update_downloading,""));
				sendBroadcast(new Intent(ACTION_UPDATE_APP_GET_INFO_FINISH));
			}
		}else{
			new AsyncTask<String, Integer, UpdateMeta>(){
				@Override
				protected UpdateMeta doInBackground(String... params){
					return UpdateMeta.parse(params[0], this);
				}

				@Override
				protected void onPostExecute(UpdateMeta result){
					// Finish is broadcast before the result is inspected, so listeners hear it
					// whether the check succeeded or failed.
					sendBroadcast(new Intent(ACTION_UPDATE_APP_GET_INFO_FINISH));
					if(result!=null && result.versionCode!=null){
						updateMeta=result;
						Log.v(TAG, "Latest VersionCode: "+result.versionCode);
						// versionCode must be a decimal integer string here, because
						// Integer.valueOf throws on anything else.
						Config.getConfig().saveVersionInfo(Integer.valueOf(result.versionCode), 
								result.url);
						if(result.needUpdate(UpdateService.this)){
							// network state: 1 = mobile network, 2 = WIFI
							int netWay=App.checkNetworkState(UpdateService.this);
							// On mobile data, or for any manual check, the user is asked first. On
							// WIFI an automatic check acts without asking. Any other network state
							// on an automatic check does nothing.
							if(netWay==1 || isManual){
								Log.v(TAG, "UpdateAppWay: GSM or Manual");
								
								Intent dialogIntent = new Intent(UpdateService.this, UpdateAppDialog.class);
								dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								dialogIntent.putExtra(UpdateService.EXTRA_UPDATE_APP_INFO, result);
								// isExist looks for the same "<pkg>.<versionCode>.apk" name that
								// run() gives a finished download, so the dialog offers Install
								// instead of Download.
								dialogIntent.putExtra(UpdateService.EXTRA_APK_EXIST, UpdateService.isExist(getPackageName(), result.versionCode));
								startActivity(dialogIntent);
							}else if(netWay==2 && !isManual){
								Log.v(TAG, "UpdateAppWay: WIFI");
								if(UpdateService.isExist(getPackageName(), result.versionCode)){
									notifyInstall();
								}else{
									Intent startIntent=new Intent(UpdateService.this, UpdateService.class);
									startIntent.setAction(UpdateService.ACTION_UPDATE_APP_START);
									startIntent.putExtra(UpdateService.EXTRA_UPDATE_APP_INFO, result);
									// A hidden download posts no foreground notification, and
									// run() ends with notifyInstall instead of opening the
									// installer.
									startIntent.putExtra(UpdateService.EXTRA_DOWNLOAD_VISIBLE, false);
									startService(startIntent);
								}
							}
						}else if(isManual){
							toast(R.string.about_update_latest);
						}
					}else if(isManual){
						toast(R.string.check_update_network_error);
					}
				}
			}.execute("http://updates.example/updatesoft.aspx?id="+getString(R.string.channel_id)
					+"&modelid="+getString(R.string.model_id));
		}
	}
	
	/**
	 * Reads the updateMeta field, so onPostExecute or startUpdate must have set it first.
	 * FLAG_ONE_SHOT lets the notification's PendingIntent fire only once, and auto-cancel removes
	 * the notification on tap.
	 */
	private void notifyInstall(){
		Intent intent = new Intent(this, UpdateAppDialog.class);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(UpdateService.EXTRA_UPDATE_APP_INFO, updateMeta);
		intent.putExtra(UpdateService.EXTRA_APK_EXIST, true);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		String content=getString(R.string.new_version_availabe, appName);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentIntent(contentIntent)
        	.setSmallIcon(notifyIcon)
        	.setTicker(appName)
        	.setAutoCancel(true)
        	.setContentTitle(appName)
        	.setWhen(System.currentTimeMillis())
        	.setContentText(content);
		Notification nf = builder.getNotification();
		NotificationManager nfManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nfManager.notify(NF_INSTALL, nf);
	}
	
	/**
	 * Uses the same file name that run() renames to after a complete download. A failed signature
	 * check only logs, so the user sees nothing.
	 */
	private void installApk(Intent intent){
		Log.v(TAG, "install");
		UpdateMeta meta=(UpdateMeta)intent.getSerializableExtra(EXTRA_UPDATE_APP_INFO);
		File root=App.getApp().getExternalRoot();
		if(root!=null && meta!=null){
			File file=new File(root, pkgName+"."+meta.versionCode+".apk");
			if(!hasOwnSignature(file)){
				Log.e(TAG, "apk package or signature does not match");
				return;
			}
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewIntent.setDataAndType(Uri.fromFile(file), 
					"application/vnd.android.package-archive");
			startActivity(viewIntent);
		}else{
			Log.e(TAG, "root or updateMeta is null");
		}
	}
	
	/**
	 * Returns true only if the archive parses, declares this app's package name, and has a
	 * signature array equal element by element (same count and order) to the installed app's. A
	 * missing or corrupt file makes getPackageArchiveInfo return null, which gives false.
	 */
	private boolean hasOwnSignature(File file){
		PackageManager pm=getPackageManager();
		try{
			PackageInfo archive=pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed=pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			if(archive==null || archive.signatures==null || installed.signatures==null
					|| !pkgName.equals(archive.packageName)){
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		}catch(PackageManager.NameNotFoundException e){
			return false;
		}
	}
	
	private void cancelUpdate(Intent intent){
		// Only clears the flag. The loop stops after its current chunk and leaves the partial temp
		// file on disk, so the next download resumes from that file's length.
		isDownloading=false;
	}
	
	private void startUpdate(Intent intent){
		// Downloads are visible unless the extra says otherwise. EXTRA_UPDATE_APP_INFO must be
		// present, because updateMeta is dereferenced right away.
		notifyVisible=intent.getBooleanExtra(UpdateService.EXTRA_DOWNLOAD_VISIBLE, true);
		updateMeta=(UpdateMeta)intent.getSerializableExtra(EXTRA_UPDATE_APP_INFO);
		if (updateMeta.url != null && updateMeta.versionCode != null){
			try{
				downloadUrl = new URL(updateMeta.url);
				if(notifyVisible){
					// A visible download goes into the foreground at once with empty text;
					// setProgress fills the text in later.
					beforeRun(null);
				}
				isDownloading=true;
				(downloadThread=new Thread(this)).start();
			}catch (MalformedURLException ex){Log.e(TAG, "Invalid url.", ex);}
		}else{
			Log.v(TAG, "url or version code not set.");
		}
	}
	
	/**
	 * setProgress calls this again on each new percent. Reusing the id NF_DOWNLOAD replaces the
	 * text in place, and tapping the notification sends CANCEL back to this service.
	 */
	private void beforeRun(CharSequence content){
		Intent intent = new Intent(this, getClass());
		intent.setAction(ACTION_UPDATE_APP_CANCEL);
		PendingIntent contentIntent = PendingIntent.getService(this, 0, intent, 0);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentIntent(contentIntent)
			.setSmallIcon(notifyIcon)
			.setTicker(appName)
			.setContentTitle(appName)
			.setWhen(System.currentTimeMillis())
			.setContentText(content);
		Notification nf = builder.getNotification();
		startForeground(NF_DOWNLOAD, nf);
	}
	
	private void afterRun(){
		isDownloading = false;
		// Removes the foreground download notification; the service itself keeps running.
		stopForeground(true);
	}
	
	public static boolean isExist(String pkgName, String versionCode){
		File root=App.getApp().getExternalRoot();
		if(root!=null){
			File checkExisted = new File(root, pkgName+"."
					+versionCode+".apk");
			if(checkExisted.exists()){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void run() {
		progress = -1;
		if(downloadUrl!=null && updateMeta!=null){
			File root = App.getApp().getExternalRoot();
			if (root != null){try{
				// Partial data goes to a name without ".apk", so isExist and installApk never see
				// an unfinished download.
				File tempFile = new File(root, pkgName + "." + updateMeta.versionCode);
				RandomAccessFile tempRandomFile = new RandomAccessFile(tempFile, "rw");
				try{
					// Resumes from the bytes already on disk. For example, 300000 existing bytes
					// produce the header "bytes=300000-", and writing starts at offset 300000.
					long curFileLen = tempRandomFile.length();
					int receivedLength = (int) curFileLen;
					tempRandomFile.seek(curFileLen);
					HttpURLConnection http = (HttpURLConnection) App.openConnection(downloadUrl);
					http.setConnectTimeout(30000);
					http.setReadTimeout(30000);
					http.setRequestProperty("range", "bytes=" + receivedLength + "-");
					// Makes the request so that the response code can be read before anything is
					// written.
					http.getHeaderFields();
					if (receivedLength > 0 && http.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
						// 服务器没按range续传，而是发来整个文件：从头写起
						receivedLength = 0;
						tempRandomFile.setLength(0);
					}
					// On a 206 reply Content-Length counts only the remaining bytes, so the total
					// adds what is already on disk. For example, 300000 + 700000 gives 1000000.
					int contentLength = http.getContentLength();
					if(!App.getApp().isExternalStorageEnough(contentLength)){
						// The storage check reports failure by throwing RemoteException, which
						// jumps to the storage-full handler below.
						throw new RemoteException();
					}
					int totalLength = contentLength + receivedLength;
					InputStream in = http.getInputStream();
					byte[] buf = new byte[8192];
					boolean complete = true;
					for (int length; -1 !=(length=in.read(buf));){
						receivedLength+=length;
						tempRandomFile.write(buf, 0, length);
						setProgress(receivedLength, totalLength);
						// The flag is checked after each write, so a cancel keeps the chunk that
						// was just written.
						if (!isDownloading){
							complete=false;
							break;
						}
					}

					in.close();
					tempRandomFile.close();
					http.disconnect();
					
					if (complete){
						// A length mismatch only logs, leaving the temp file in place for a later
						// resume.
						if (totalLength != -1 && totalLength != receivedLength){
							Log.e(TAG, "Received data length conflicts with Content-Length header.");
						}else{
							File file = new File(tempFile.getAbsolutePath() + ".apk");
							// The ".apk" suffix marks the download as complete for isExist and
							// installApk.
							tempFile.renameTo(file);
							if(notifyVisible){
								// A visible download goes through onStart with the INSTALL action,
								// so the same signature check runs before the installer opens.
								Intent installIntent=new Intent(this, UpdateService.class);
								installIntent.putExtra(EXTRA_UPDATE_APP_INFO, updateMeta);
								installIntent.setAction(UpdateService.ACTION_UPDATE_APP_INSTALL);
								startService(installIntent);
							}else{
								notifyInstall();
							}
						}
					}
				}catch (IOException ex){
					// The partial temp file is kept after a network error, so a later start
					// resumes the download.
					Log.v(TAG, "Network error.", ex);
					afterRun();
					toast(R.string.check_update_network_error);
				}catch(RemoteException e){
					Log.v(TAG, "ExternalStorage not enough!");
					afterRun();
					isDownloading=false;
					toast(R.string.error_sdcard_overflow);
				}
			}catch (FileNotFoundException ex){Log.w(TAG, "Open file error.", ex);}}
			else{toast(R.string.error_no_sdcard);}
		}
		// Runs on every path, including success, cancel and a missing URL, so the foreground
		// notification is always removed.
		afterRun();
		isDownloading=false;
	}
	
	private void toast(final int stringResId){
		// Does nothing if onStart has not yet created the handler.
		if(handler!=null){
			handler.post(new Runnable(){
				@Override
				public void run(){
					Toast.makeText(UpdateService.this, stringResId, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void toast(final String string){
		if(handler!=null){
			handler.post(new Runnable(){
				@Override
				public void run(){
					Toast.makeText(UpdateService.this, string, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void setProgress(int receivedLength, int totalLength){
		String percent = null;
		if (totalLength != -1){
			// Uses a long multiply so large sizes do not overflow int. For example, 512000 of
			// 1024000 gives 50. The notification is updated only when the whole percent changes.
			int newProgress=(int) (receivedLength *100L/ totalLength);
			if (progress != newProgress){
				progress = newProgress;
				percent = progress + "%";
			}
		}
		if (percent != null && notifyVisible){
			String content=getString(R.string.update_downloading, percent);
			beforeRun(content);
		}
	}
	
	public boolean isRunning(){
		return isDownloading;
	}
	
	/**
	 * Hosts only an AlertDialog. It requires EXTRA_UPDATE_APP_INFO, whose versionName and features
	 * fill the title and message.
	 */
	public static class UpdateAppDialog extends Activity{

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			boolean hasDownloaded = getIntent().getBooleanExtra(
					UpdateService.EXTRA_APK_EXIST, false);
			final UpdateMeta updateMeta = (UpdateMeta) getIntent()
					.getSerializableExtra(UpdateService.EXTRA_UPDATE_APP_INFO);
			String title = getString(R.string.new_version_availabe,
					updateMeta.versionName);
			String content = getString(R.string.new_version_features,
					updateMeta.features);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(content);
			// If the APK is already on disk, the positive button sends INSTALL; otherwise it
			// starts a visible download.
			if (hasDownloaded) {
				builder.setPositiveButton(R.string.update_install,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(UpdateAppDialog.this,
								UpdateService.class);
						intent.putExtra(UpdateService.EXTRA_UPDATE_APP_INFO,
								updateMeta);
						intent.setAction(UpdateService.ACTION_UPDATE_APP_INSTALL);
						startService(intent);
					}
				});
			} else {
				builder.setPositiveButton(R.string.update_download,
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(UpdateAppDialog.this,
								UpdateService.class);
						intent.setAction(UpdateService.ACTION_UPDATE_APP_START);
						intent.putExtra(UpdateService.EXTRA_UPDATE_APP_INFO,
								updateMeta);
						intent.putExtra(UpdateService.EXTRA_DOWNLOAD_VISIBLE,
								true);
						startService(intent);
					}
				});
			}
			builder.setNegativeButton(R.string.update_cancel,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog ad = builder.create();
			// Every dismissal, whichever button or back, stores updateTime in MyPref, which
			// checkAppUpdate uses to wait 72 hours before the next automatic check. It also closes
			// the activity.
			ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					SharedPreferences pref = getSharedPreferences("MyPref",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("updateTime",
							System.currentTimeMillis());
					editor.commit();
					UpdateAppDialog.this.finish();
				}
			});
			ad.show();
		}
		
	}
}
