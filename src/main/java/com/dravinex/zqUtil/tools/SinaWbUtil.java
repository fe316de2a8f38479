/*
 * Signs the user in to Sina Weibo through single sign-on and shares text with an image to Weibo.
 * The constructor loads any saved token and registers the share API. authorize() clears saved data
 * and starts sign-on. On success, AuthListener saves a valid token and calls getUserInfo(), which
 * shows a cancellable waiting dialog and fetches the user's profile asynchronously. The outcome is
 * posted to the handler as message 2 (saved) or 3 (failed), which closes the dialog and, unless
 * the user cancelled it, calls the registered callback or shows a failure toast. The share methods
 * build a text and image message and send it with the stored token.
 */
package com.dravinex.zqUtil.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;
import com.dravinex.zqWeatherEn.activity.MainActivity;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.dravinex.zqWeatherEn.dialog.WaitingDialog;
import com.dravinex.zqWeatherEn.growUp.SinaPref;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWbUtil {
    
    private static final String TAG="SinaUtil";
    
    /**
     * Key, redirect URL and scope are combined into the AuthInfo used both for sign-on and for
     * share requests.
     */
    public static final String APP_KEY="YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL="http://www.redirect.example";
    public static final String SCOPE="all";
    
    /**
     * The profile request goes to API_BASE_URL + SHOW_USER_URL, with the token and uid sent under
     * the two key names below.
     */
    private static final String API_BASE_URL="https://api.weibo.com/2/users";
    private static final String HTTPMETHOD_GET="GET";
    private static final String SHOW_USER_URL="/show.json";
    private static final String SINA_KEY_ACCESS_TOKEN="access_token";
    private static final String SINA_KEY_UID="uid";
    
    private AsyncWeiboRunner asyncWeiboRunner;
    public SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private AuthInfo mAuthInfo;
    public IWeiboShareAPI mWeiboShareAPI;
    private Activity activity;
	private WaitingDialog waitingDialog;
	private IWbCallback callback;
	
	/**
	 * Reset to false when getUserInfo() starts and set to true only by the waiting dialog's cancel
	 * listener; while true, the handler closes the dialog but reports nothing.
	 */
	private boolean isCancel;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that constructed this object;
	 * sinaPostResult() uses it to move the network result onto that thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "handleMessage "+msg.what);
			// Both the success and failure messages close the dialog, and the field is nulled so a
			// later message does not touch it again.
			if(msg.what==3 || msg.what==2){
				if(waitingDialog!=null && waitingDialog.isShowing()){
					waitingDialog.dismiss();
					waitingDialog=null;
				}
			}
			// Any code other than 2 (in practice 3) shows the binding-failure toast; only 2
			// reaches the callback, always with argument 1.
			if(!isCancel){
				if(msg.what==2){
					if(callback!=null){
						callback.onAuthSuccess(1);
					}
				}else{
					Toast.makeText(activity, R.string.binding_failure, 0).show();
				}
			}
			super.handleMessage(msg);
		}
	};

	public SinaWbUtil(Activity activity) {
		this.activity=activity;
		callback=null;
		// Loads the saved Weibo preferences and the last saved access token, so sharing can work
		// without signing in again; sendMultiMessage checks the token for null.
		SinaPref.read(activity);
		mAuthInfo=new AuthInfo(activity,APP_KEY,REDIRECT_URL,SCOPE);
		mSsoHandler=new SsoHandler(activity,mAuthInfo);
		mAccessToken=SinaPref.readAccessToken(activity);
		
		// The share API uses the same app key as sign-on and must be registered before sendRequest
		// is used.
		mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(activity,SinaWbUtil.APP_KEY);
		mWeiboShareAPI.registerApp();
	}
    
    //-------------------授权接口-----------------------------------------
    
    public void authorize(IWbCallback wbCallback) {
		// The callback is kept for the handler. The saved profile and token are wiped before
		// sign-on starts, so a cancelled or failed sign-on leaves nothing stored.
		callback=wbCallback;
		SinaPref.clear(activity);
		SinaPref.clearAccessToken(activity);
		// Without a network only a toast is shown; the callback is not called.
		if(App.hasNetwork()){
			mSsoHandler.authorize(new AuthListener());
		}else{
			Toast.makeText(activity, R.string.binding_net_error, 0).show(); 
		}
	}

    class AuthListener implements WeiboAuthListener{

		@Override
		public void onComplete(Bundle values) {
																	Log.i(TAG, "Sina Authorize onComplete");
			Toast.makeText(activity, R.string.auth_success, 0).show();
			// The token is saved only if the session is valid, but the profile request below runs
			// in both cases.
			mAccessToken=Oauth2AccessToken.parseAccessToken(values);
			if(mAccessToken.isSessionValid()){
				SinaPref.writeAccessToken(activity, mAccessToken);
			}
			getUserInfo();
		}

		@Override
		public void onCancel() {
																	Log.v(TAG, "Sina Authorize onCancel");
			// A cancel or an error here only shows a toast; no message reaches the handler and the
			// callback is not called.
			Toast.makeText(activity, R.string.auth_cancel, 0).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
																	Log.e(TAG, "Sina Authorize onWeiboException",e);
			Toast.makeText(activity, R.string.auth_failed, 0).show();
		}

    }

    /************************************************************************分享************************************************************************/
     
    
    class ShareListener implements WeiboAuthListener{

		@Override
		public void onComplete(Bundle values) {
																	Log.i(TAG, "Sina Share onComplete");
			// On success a notification is pushed on the main thread, MainActivity is told with a
			// null argument, and the share is logged as an analytics event tagged "Sina".
			sinaPostToast(R.string.share_to_sina, R.drawable.share_bar_ok);
			MainActivity.shareSuccess(null);
			
			UmengCustomEvent.shareSuccess(App.getContext(),"Sina");
		}

		@Override
		public void onCancel() {
																	Log.v(TAG, "Sina Share onCancel");
		}

		@Override
		public void onWeiboException(WeiboException e) {
																	Log.e(TAG, "Sina Share onWeiboException",e);
		}

    }
	
	/**
	 * Passes a result intent from the Weibo app back to the share API, which reports it to the
	 * given response handler.
	 */
	public void handleWeiboResponse(Intent data,IWeiboHandler.Response callback){
		mWeiboShareAPI.handleWeiboResponse(data,callback);
	}
	
	/**
	 * 分享到新浪微博（图片）
	 * @param path 图片路径
	 */
	public void shareToSina(Context context,String content,String path){
		// Sharing goes ahead only if ShareUtil reports an SD card; decodeFile returns null when
		// the file cannot be read or decoded.
		if(ShareUtil.checkSDCard()){
			TextObject textObject=getSharedText(content);
			ImageObject imageObject=getSharedImage(BitmapFactory.decodeFile(path));
			sendMultiMessage(textObject,imageObject,null,null,null,null);
		}else{
			Log.e(TAG, "shareToSina SDCard is not found");
			Toast.makeText(context,R.string.not_found_sd,0).show();
		}
	}

	/**
	 * 分享节日经验的信息到新浪微博
	 * @param context
	 * @param item
	 */
	public void shareToSinaFestival(Context context, Festivalhandler.FestivalModel item) {
		if(ShareUtil.checkSDCard()){
			// The abstract and URL are joined with no separator, and the cover image is read from
			// the local path that Festivalhandler maps its name to.
			String str=item.getsAbstract()+item.getUrl();
			String path=Festivalhandler.getImagePath(item.getsCoverImg());
			TextObject textObject=getSharedText(str);
			ImageObject imageObject=getSharedImage(BitmapFactory.decodeFile(path));
			sendMultiMessage(textObject,imageObject,null,null,null,null);
		}else{
			Log.e(TAG, "shareToSinaFestival SDCard is not found");
			Toast.makeText(context,R.string.not_found_sd,0).show();
		}
	}
			
	private TextObject getSharedText(String content) {
		TextObject textObject=new TextObject();
		textObject.text=content;
		return textObject;
	}
	
	private ImageObject getSharedImage(Bitmap bm) {
		ImageObject imageObject=new ImageObject();
		imageObject.setImageObject(bm);
		return imageObject;
	}

	/**
	 * 发送多种消息，这里只需要分享文本和图片，其余参数可以传空
	 * @param textObject
	 * @param imageObject
	 * @param webpageObject
	 * @param musicObject
	 * @param videoObject
	 * @param voiceObject
	 */
	private void sendMultiMessage(TextObject textObject,ImageObject imageObject,WebpageObject webpageObject,MusicObject musicObject,VideoObject videoObject,VoiceObject voiceObject) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage=new WeiboMultiMessage();
		// Text and image occupy separate slots, so both can be sent together.
		if(textObject!=null){
			weiboMessage.textObject=textObject;
		}
		if(imageObject!=null){
			weiboMessage.imageObject=imageObject;
		}
		// 2. 网页
		if(webpageObject!=null){
			// All four media types share one mediaObject slot, so when several are given the last
			// non-null one wins. The callers here pass null for all four, so only text and image
			// are sent.
			weiboMessage.mediaObject=webpageObject;
		}
		// 3. 音乐
		if(musicObject!=null){
			weiboMessage.mediaObject=musicObject;
		}
		// 4. 视频
		if(videoObject!=null){
			weiboMessage.mediaObject=videoObject;
		}
		// 5. 语音
		if(voiceObject!=null){
			weiboMessage.mediaObject=voiceObject;
		}

		// 初始化从第三方到微博的消息请求，用transaction唯一标识一个请求
		SendMultiMessageToWeiboRequest request=new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction=String.valueOf(System.currentTimeMillis());
		request.multiMessage=weiboMessage;
		
		// Without a token nothing is sent and the failure is only logged; the user sees no
		// message.
		if(mAccessToken!=null){
			mWeiboShareAPI.sendRequest(activity,request,mAuthInfo,mAccessToken.getToken(),new ShareListener());
		}else{
			Log.e(TAG, "sendMultiMessage accessToken is null");
		}
	}
    
    
    /************************************************************************分享************************************************************************/
     
    
    private void sinaPostToast(final int text,final int icon){
    	// Posting to the main looper makes NotifyWeibo.push run on the main thread whatever thread
    	// the share callback arrives on.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NotifyWeibo.push(activity, activity.getString(text), icon);
			}
		});
    }
    
    private void getUserInfo(){
		waitingDialog = WaitingDialog.createDialog(activity, R.style.Theme_dialog);
		waitingDialog.setMessage(activity
				.getString(R.string.boundle_waiting));
		waitingDialog.show();
		// Reset before the request so a cancel from an earlier attempt cannot hide this result.
		isCancel=false;
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
																	Log.e(TAG, "getUserInfo waitingDialog onCancel");
				isCancel=true;
			}
		});
		WeiboParameters params = new WeiboParameters(APP_KEY);
		// Requires mAccessToken to be set, which AuthListener.onComplete does just before calling
		// this method.
		params.put(SINA_KEY_ACCESS_TOKEN, mAccessToken.getToken());
		params.put(SINA_KEY_UID, mAccessToken.getUid());
		// 创建异步请求对象
		if (asyncWeiboRunner==null) {
			// Created once on first use and reused for later profile requests.
			asyncWeiboRunner=new AsyncWeiboRunner(activity);
		}
		// 执行异步请求，调用用户接口
		asyncWeiboRunner.requestAsync(API_BASE_URL+SHOW_USER_URL,params,HTTPMETHOD_GET,new RequestListener() {

			@Override
			public void onWeiboException(WeiboException e) {
																	Log.e(TAG, "getUserInfo onWeiboException", e);
				// A network or API error is reported as code 3.
				sinaPostResult(3);
			}

			@Override
			public void onComplete(String response) {
																	Log.i(TAG, "getUserInfo onComplete:"+response);
				try {
					JSONObject jsonObj=new JSONObject(response);
					// The JSON "id" is saved as the name and "name" as the nickname; getString
					// throws JSONException when a key is missing, which leads to code 3.
					String name=jsonObj.getString("id");
					String nick=jsonObj.getString("name");
					String head=jsonObj.getString("avatar_large");
					// The large avatar is used first, with the profile image URL as a fallback
					// when it is empty.
					if (head==null||head.equals("")) {
																	Log.i(TAG, "getUserInfo onComplete get avatar_large failed");
						head=jsonObj.getString("profile_image_url");
					}
					SinaPref.save(activity,name,nick,head);
					sinaPostResult(2);
				}catch(JSONException e) {
					e.printStackTrace();
					sinaPostResult(3);
				}
			}
		});
	}

	private void sinaPostResult(int act) {
																	Log.v(TAG, "sinaPostResult:"+act);
		// obtainMessage takes a pooled Message bound to this handler, so handleMessage receives
		// the code on the handler's thread.
		Message msg=handler.obtainMessage();
		msg.what=act;
		handler.sendMessage(msg);
	}
}
