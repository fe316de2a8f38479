/*
 * Shares to WeChat either a saved screenshot image or a festival web page card, to a chat or to
 * Moments. Each share checks in turn that WeChat is installed, that its API is supported and, for
 * Moments, that its supported API value is at least 0x21020001. It then builds a WXMediaMessage,
 * wraps it in a SendMessageToWX.Req with a time-based transaction id, and sends it; any failed
 * check shows a toast instead. Image shares also need the share file and SD card, and chat shares
 * get a thumbnail scaled to about 50 KB.
 */
package com.dravinex.zqUtil.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Festival.Festivalhandler;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.dialog.Toast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

public class WXUtil {
	
    private static final String TAG="WXUtil";
    private IWXAPI iwxapi;
    
    Context context;

    /**
     * Reads the WeChat app id from resources and registers it once, so later sendReq calls on
     * iwxapi are tied to that id.
     */
    public WXUtil(Context context) {
        this.context=context;
        String WX_APP_ID=context.getString(R.string.wx_App_Key);
                                                                    Log.v(TAG, "weixin appID:"+WX_APP_ID);
        iwxapi=WXAPIFactory.createWXAPI(context,WX_APP_ID,true);
        iwxapi.registerApp(WX_APP_ID);
    }

	public void share2WX(boolean circle_of_friends) {
        Log.v(TAG, "onClick share_wx "+circle_of_friends);
		// The share image path comes from ShareUtil.fname with "#Package#" replaced by this app's
		// package name, followed by the fixed file name zhiqu_share.jpg.
		String name=ShareUtil.fname.replace("#Package#",context.getPackageName())+File.separator+"zhiqu_share.jpg";
		if(!iwxapi.isWXAppInstalled()) {
            Toast.makeText(context,context.getString(R.string.weixin_not_installed),0).show();
        }else if(!iwxapi.isWXAppSupportAPI()){
        	Toast.makeText(context,context.getString(R.string.weixin_not_SupportAPI),0).show();
        }else{
    		File file=new File(name);
    		if(!file.exists()){
    			Toast.makeText(context,context.getString(R.string.share_no_pic),0).show();
    		}else if(!ShareUtil.checkSDCard()){
    			Toast.makeText(context,context.getString(R.string.not_found_sd),0).show();
    		}else {
                // Moments sharing is refused when getWXAppSupportAPI() reports a value below
                // 0x21020001.
                if(circle_of_friends && iwxapi.getWXAppSupportAPI()<0x21020001){
                	Toast.makeText(context,context.getString(R.string.weixin_not_SupportFriends),0).show();
                }else{
            		WXImageObject imgObj=new WXImageObject();
            		imgObj.setImagePath(name);
                    WXMediaMessage msg=new WXMediaMessage();
            		msg.description="Weathood";//描述内容
            		msg.mediaObject=imgObj;//图片源文件
                    // Only chat shares get a thumbnail. Any failure while decoding or scaling is
                    // logged and the message is sent without one.
                    if(!circle_of_friends) {
                    	try {
                    		msg.setThumbImage(imageZoom(BitmapFactory.decodeFile(name)));
                    	}catch(Exception e) {
                    		Log.e(TAG, "setThumbImage",e);
                    	}
                    }
                    //set title
                    msg.title=context.getString(R.string.app_name);
            		SendMessageToWX.Req req=new SendMessageToWX.Req();
            		req.message=msg;
            		req.transaction=buildTransaction("img");
            		// The scene is set only for Moments; otherwise the Req keeps its default
            		// scene.
            		if(circle_of_friends) {
            			req.scene=SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
            		}
            		iwxapi.sendReq(req);
                }
    		}
        }
    }
	
	/**分享微信节日页面
	 * @param isFriends
	 * @param festival
	 * @param bm
	 */
	public void shareFestivalToWX(boolean isFriends,Festivalhandler.FestivalModel festival,Bitmap bm) {
		if(!iwxapi.isWXAppInstalled()) {
			Toast.makeText(context,context.getString(R.string.weixin_not_installed),0).show();
		}else if(!iwxapi.isWXAppSupportAPI()){
			Toast.makeText(context,context.getString(R.string.weixin_not_SupportAPI),0).show();
		}else{
			if(isFriends && iwxapi.getWXAppSupportAPI()<0x21020001){
				Toast.makeText(context,context.getString(R.string.weixin_not_SupportFriends),0).show();
			}else{
				WXWebpageObject webpage=new WXWebpageObject();
				webpage.webpageUrl=festival.getUrl();
				WXMediaMessage msg=new WXMediaMessage(webpage);
				msg.title=festival.getsTitle();
				msg.description=festival.getsAbstract();
				// The caller's bitmap is used as the thumbnail as is, without the imageZoom
				// scaling used for image shares.
				msg.setThumbImage(bm);
				SendMessageToWX.Req req=new SendMessageToWX.Req();
				req.transaction=buildTransaction("webpage");
				req.message=msg;
				if(isFriends) {
					req.scene=SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
				}
				// The festival model is saved before the request is handed to WeChat.
				Festivalhandler.saveModel(festival);
				iwxapi.sendReq(req);
			}
		}
	}
	
	/**打开微信
	 */
	public void openWXApp(){
		if(iwxapi.isWXAppInstalled()){
			iwxapi.openWXApp();
		}else{
			Toast.makeText(context,context.getString(R.string.weixin_not_installed),0).show();
		}
	}
    
    /**
     * Builds a transaction id from the type plus the current time in milliseconds, such as "img"
     * followed by the millis, or the bare millis if type is null.
     */
    private String buildTransaction(String type){
        return (type==null) ? String.valueOf(System.currentTimeMillis()):type+System.currentTimeMillis();
    }
    
    /**
     * On API 12 and above, shrinks a bitmap over 50 KB so its pixel count falls by the size ratio.
     * For example, 1000x800 ARGB_8888 is 3125 KB, so i = 62.5 and sqrt(i) ≈ 7.906, giving about
     * 126x101, or roughly 50 KB. Smaller bitmaps are returned unchanged. Below API 12, size cannot
     * be measured this way, so App.zoomBitmap is given a factor of 150/height, for example 0.25
     * for a 600-pixel-high image.
     */
    @SuppressLint("NewApi")
	private Bitmap imageZoom(Bitmap bitmap){
        Bitmap bit=null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
	        // getByteCount()/1024 is integer division, so the KB size is truncated before it
	        // becomes a double.
	        double mid=bitmap.getByteCount()/1024;
	        double max=50;//50k
	        if(mid>max) {
		        double i=mid/max;
												Log.v(TAG, "imageZoom i:"+i);
				bit=zoomImage(bitmap,bitmap.getWidth()/Math.sqrt(i),bitmap.getHeight()/Math.sqrt(i));
				// The source is recycled only after the scaled copy exists, and must not be used
				// by the caller afterwards.
				bitmap.recycle();
	        }else{
	        	bit=bitmap;
	        }
        }else{
			bit=App.zoomBitmap(bitmap,150.0F/bitmap.getHeight(),true);
        }
        return bit; 
	}
    /*** 
     * 放大缩小图片 
    *@param bgimage 
    *@param newWidth 
    *@param newHeight 
    *@return 
    */ 
  	public static Bitmap zoomImage(Bitmap bgimage,double newWidth,double newHeight){
  	    // Scale factors are the target size divided by the current size, for example 126.5/1000 =
  	    // 0.1265. createBitmap applies them with filtering and rounds to whole pixels.
  	    float width=bgimage.getWidth();
  	    float height=bgimage.getHeight();
  	    Matrix matrix=new Matrix();
  	    float scaleWidth=(float)newWidth/width;
  	    float scaleHeight=(float)newHeight/height;
  	    matrix.postScale(scaleWidth,scaleHeight);
  	    Bitmap bitmap=Bitmap.createBitmap(bgimage,0,0,(int)width,(int)height,matrix,true);
  	    return bitmap;
   	}
}
