/*
 * Shows achievement notices as a banner at the top of the screen, in an overlay window that takes
 * no touch or focus. Callers start the service through pushNotice with an achievement index.
 * onStart shows that index at once, or queues it while a banner is on screen. show slides the
 * banner down, fills it and posts cancel; cancel slides it up, and when that ends it shows the
 * next queued index or stops the service. isRunning and the queue keep banners to one at a time.
 */
package com.dravinex.zqWeatherEn.achievement;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.tools.AnimHelper;
import com.dravinex.zqWeatherEn.R;

import java.util.ArrayList;

public class TouchNotice extends Service {

    private static final String TAG = "TouchNotice" ;
	/** 全局的悬浮窗口 */
	private WindowManager wmTouch = null ;
	private FrameLayout touchView;
	/** 全局的布局参数 */
	private WindowManager.LayoutParams lpTouch = null ;
	
	private View view;
	
	/**
	 * Achievement indices waiting while a banner is on screen. They are taken first-in first-out
	 * from the hide animation's end callback.
	 */
	private ArrayList<Integer> queue = new ArrayList<Integer>();
	
	/**
	 * True from the start of show until the hide animation ends. It decides whether onStart queues
	 * an index, and show itself ignores calls while it is set.
	 */
	private boolean isRunning = false;

	
	/**
	 * Holds the icon for each achievement index. Its order must match the achievement_title and
	 * achievement_describe arrays and AchievementManager.AchievementExp, because all of them are
	 * read with the same index.
	 */
	static final int[] Achieve_Icon_Id = { 
		R.drawable.achievement_icon_0,
		R.drawable.achievement_icon_1,
		R.drawable.achievement_icon_2,
		R.drawable.achievement_icon_3,
		R.drawable.achievement_icon_4,
		R.drawable.achievement_icon_5,
		R.drawable.achievement_icon_6,
		R.drawable.achievement_icon_7,
		R.drawable.achievement_icon_8,
		R.drawable.achievement_icon_9,
		R.drawable.achievement_icon_10,
		R.drawable.achievement_icon_11,
		R.drawable.achievement_icon_12,
		R.drawable.achievement_icon_13,
		R.drawable.achievement_icon_14,
		R.drawable.achievement_icon_15,
		R.drawable.achievement_icon_16,
		R.drawable.achievement_icon_17,
		R.drawable.achievement_icon_18,
		R.drawable.achievement_icon_19,
		R.drawable.achievement_icon_20,
		R.drawable.achievement_icon_21,
		R.drawable.achievement_icon_22,
		R.drawable.achievement_icon_23
	};
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initTouch();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		wmTouch.removeView(touchView);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// initTouch normally runs in onCreate, so this only rebuilds the overlay if wmTouch is
		// still null.
		if(wmTouch == null){
			initTouch();
		}

		// A null intent, or one without an "id" extra, falls back to -1, and then nothing is
		// shown.
		if(intent==null||intent.getIntExtra("id", -1)==-1)
			;
		else {
			int id = intent.getIntExtra("id", -1);
			Log.v(TAG, "achievement id:"+id);
			// Example: pushNotice(3) then pushNotice(7) within three seconds shows 3 and queues 7;
			// 7 appears after 3 has slid away.
			if(isRunning){
				queue.add(id);
			}else{
				show(id);
			}
		}
		super.onStart(intent, startId);
	}
	/**
	 * 
	 * @param id   the array index of achievement{which define in AchievementManager}
	 */
	public static void pushNotice(Context context,int id){
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.setClass(context,TouchNotice.class);
		context.startService(intent);
	}
	

	private void initTouch(){
		//设置FrameLayout
		touchView = new FrameLayout(this);
		//填充view
		view = LayoutInflater.from(this).inflate(R.layout.acheve_notice_layout, null);
		view.setVisibility(View.INVISIBLE);
		touchView.addView(view);
		
		//生成windowManager
		wmTouch = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		lpTouch = new WindowManager.LayoutParams();
		// Because of these flags, touches and key focus pass through to whatever lies underneath
		// the banner.
		lpTouch.type = WindowManager.LayoutParams.TYPE_PHONE;
		int wFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		lpTouch.flags = wFlags;
		lpTouch.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		lpTouch.x = 0 ;
		lpTouch.y = 0 ;
		lpTouch.width = WindowManager.LayoutParams.FILL_PARENT;
		lpTouch.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lpTouch.format = PixelFormat.RGBA_8888;
		wmTouch.addView(touchView,lpTouch);
		
	}
	private void invalidate(){
		wmTouch.updateViewLayout(touchView, lpTouch);
	}
	private void show(int id){
		if(!isRunning){
			isRunning = true;
			// Y goes from -1.0 to 0 of the view's own height, so the banner starts just above its
			// place and slides down into view.
			TranslateAnimation showAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
			showAction.setDuration(500);
			updateAchieve(view,id);

			view.startAnimation(showAction);
			view.setVisibility(View.VISIBLE);
			invalidate();
			// The 3000 ms count starts with the 500 ms slide-in, so the banner rests fully shown
			// for about 2.5 seconds.
			view.postDelayed(new Runnable(){
				public void run() {
					cancel();
				}}, 3000);
		}
		
	}
	private void updateAchieve(View view,int id) {
		
		ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_1);
		TextView tvDescribe = (TextView) view.findViewById(R.id.tv_2);
		TextView tvExp = (TextView) view.findViewById(R.id.tv_3);

		// id must index this array, both string arrays and AchievementExp, so here 0 to 23.
		iv.setImageResource(Achieve_Icon_Id[id]);
		tvTitle.setText(getResources().getStringArray(R.array.achievement_title)[id]+" "+
				getString(R.string.achievement_finish));
		tvDescribe.setText(getResources().getStringArray(R.array.achievement_describe)[id]);
		// An exp value of 0 clears the line instead of showing "+0 exp".
		if(AchievementManager.AchievementExp[id]!=0)
			tvExp.setText(" +"+AchievementManager.AchievementExp[id]+ " exp");
		else
			tvExp.setText("");

	
		invalidate();
	}

	private void cancel(){
		TranslateAnimation hiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f);
		hiddenAction.setDuration(500);
		hiddenAction.setAnimationListener(new AnimHelper(){

			public void onAnimationEnd(Animation animation) {
				// Must be cleared before show, or show's isRunning check would drop the queued
				// index.
				isRunning = false;
				if(queue.size()>0){
					int id = queue.get(0);
					queue.remove(0);
					show(id);	
				}else{
					// Stopping the service leads to onDestroy, which removes the overlay window.
					stopSelf();
				}	
			}
			
		});
		view.startAnimation(hiddenAction);
		view.setVisibility(View.INVISIBLE);
		invalidate();
	
	}
	
}
