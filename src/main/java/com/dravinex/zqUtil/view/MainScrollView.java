/*
 * A ScrollView that treats a touch released without vertical movement as a tap: it animates the
 * content back to the top and then calls the listener's onScrollClick. onScrollChanged and
 * onTouchEvent share the isScroll flag to tell taps from drags. scrollBack sets isAnimation, which
 * makes onTouchEvent swallow every touch and later scrollBack calls do nothing. Nothing in this
 * class clears that flag, so callers must call setAnimationState(false) once they have handled
 * onScrollClick.
 */
package com.dravinex.zqUtil.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;

import com.dravinex.zqUtil.log.Log;
import com.dravinex.zqUtil.view.pulltorefresh.internal.ViewCompat;
import com.dravinex.zqWeatherEn.R;

public class MainScrollView extends ScrollView {

	private static final String LOG_TAG = "MainScrollView";

	private int downY;

	private boolean isScroll = false;

	private MainScrollViewListener mScrollViewListener;
	
	boolean isAnimation=false;
	
	public MainScrollView(Context context) {
		super(context);
		init();
	}

	public MainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	private void init(){
	    //关闭越界滚动效果
	    if (Build.VERSION.SDK_INT >= 9) {   
	    	setOverScrollMode(OVER_SCROLL_NEVER);   
	    }  

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Any vertical change, from a drag or a fling, marks the current gesture as a scroll so
		// that ACTION_UP won't treat it as a tap.
		if(t!=oldt){//如果滚动y轴有变化，则认为发生了滚动
			isScroll=true;
		}
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}

	}

	public void setScrollViewListener(MainScrollViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	public interface MainScrollViewListener {
		void onScrollChanged(MainScrollView scrollView, int x, int y, int oldx,
				int oldy);//滚动状态监听
		void onScrollClick(MainScrollView scrollview);//滚动完成监听
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!isAnimation){
			if(ev.getAction()==MotionEvent.ACTION_DOWN){
				// Raw screen Y is recorded so movement can be compared across later events of the
				// same gesture.
				downY=(int)ev.getRawY();
			}else if(getScrollY()!=0 && (int)ev.getRawY()!=downY){
				isScroll=true;
			}
			if(ev.getAction()==MotionEvent.ACTION_DOWN){
				// The reset comes after the movement check so each new gesture starts as a
				// possible tap.
				isScroll=false;
			}else if(ev.getAction()==MotionEvent.ACTION_UP){//抬起时判断是否属于单击，是则执行单击回弹
				if(!isScroll && getVisibility()==VISIBLE){
					scrollBack();
				}
			}
			return super.onTouchEvent(ev);
		}else{
			// While the return animation runs, every event is consumed without reaching
			// ScrollView, so the user can't fight the animation.
			return true;
		}
	}

	public void scrollBack() {
		Log.v(LOG_TAG, "scrollBack");
		if(!isAnimation){
			isAnimation=true;
			if (getScrollY() != 0) {
				int max = getHeight()
						- getResources().getDimensionPixelSize(
								R.dimen.main_forecast_h);
				// Duration is proportional to the distance left, up to 500 ms for a full scroll.
				// Example: height 1000, dimen 400 gives max 600; scrollY 300 gives 0.5 * 500 = 250
				// ms. For scrollY 1 the result truncates to 0, so the view jumps straight to the
				// top instead.
				long duration = (long) (((float) getScrollY() / (float) max) * 500);
				if (duration > 0) {
					ViewCompat.postOnAnimation(this, new AutoScrollRunnable(
							getScrollY(), 0, duration));
				} else {
					scrollTo(0, 0);
					if (mScrollViewListener != null) {
						mScrollViewListener.onScrollClick(this);
					}
				}
			}else{
				if (mScrollViewListener != null) {
					mScrollViewListener.onScrollClick(this);
				}
			}
		}
		
			 
	}
	
	public void setAnimationState(boolean isAnimation){
		this.isAnimation=isAnimation;
	}
	
	public boolean isAnimation(){
		return isAnimation;
	}
	
	/**
	 * 回弹滚动的Runnable
	 *
	 */
	final class AutoScrollRunnable implements Runnable {
	    private final Interpolator mInterpolator;
	    private final int mScrollToY;
	    private final int mScrollFromY;
	    private final long mDuration;
	    
	    private boolean mContinueRunning = true;
	    /**
	     * -1 marks the first frame, which only records the start time and draws nothing.
	     */
	    private long mStartTime = -1;
	    /**
	     * Starting at -1 keeps the end check false on the first frame, since the shown target is
	     * 0.
	     */
	    private int mCurrentY = -1;

	    public AutoScrollRunnable(int fromY, int toY, long duration) {
	        mInterpolator=new LinearInterpolator();
	        mScrollFromY = fromY;
	        mScrollToY = toY;
	        mDuration = duration;
	    }

	    @Override
	    public void run() {

	        /**
	         * Only set mStartTime if this is the first time we're starting,
	         * else actually calculate the Y delta
	         */
	        if (mStartTime == -1) {
	            mStartTime = System.currentTimeMillis();
	        } else {
	  
	            /**
	             * Progress is calculated in long, scaled to 0..1000
	             */
	            long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime))/ mDuration;
	            normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

	            // From 300 to 0 at progress 0.5: deltaY = round(300 * 0.5) = 150, so mCurrentY
	            // becomes 150. At progress 1000 it reaches 0 exactly, which ends the loop.
	            final int deltaY = Math.round((mScrollFromY - mScrollToY)* mInterpolator.getInterpolation(normalizedTime / 1000f));
	            mCurrentY = mScrollFromY - deltaY;
	            MainScrollView.this.scrollTo(0, mCurrentY);
	            Log.v(LOG_TAG, "AutoScrollRunnable:"+mCurrentY);
	        }

	       
	        // The runnable reposts itself on each animation frame until the target is reached or
	        // stop() is called.
	        if (mContinueRunning && mScrollToY != mCurrentY) { //没结束则继续runnable
	            ViewCompat.postOnAnimation(MainScrollView.this, this);
	        }else{
	        	Log.i(LOG_TAG, "AutoScrollRunnable end ");
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollClick(MainScrollView.this);
                }
                stop(); //如果结束则终止runnable
	        }
	    }
	    public void stop() {
	        mContinueRunning = false;
	        MainScrollView.this.removeCallbacks(this);
	    }
	}
	
}
