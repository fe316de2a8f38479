/*
 * Pull-to-refresh header that picks one of eight drawable frames by how far the user has pulled.
 * While refreshing it spins the last frame, and it stops the spin on reset.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.dravinex.zqUtil.view.pulltorefresh.PullToRefreshBase;
import com.dravinex.zqUtil.view.pulltorefresh.internal.LoadingLayout;
import com.dravinex.zqWeatherEn.R;

public class MainLoadingLayout extends LoadingLayout {
    static final int ROTATION_ANIMATION_DURATION = 3000;
    
    private final Animation mRotateAnimation;
    
    public MainLoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // Two full turns around the image's center every 3000 ms, restarting endlessly until
        // resetImpl clears the animation.
        mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        
        // ARGB value with alpha 0x33, giving a translucent black backdrop.
        this.setBackgroundColor(0x33000000);
    }

    protected int getDefaultDrawableResId() {
        return R.drawable.main_ptr_loading8;
    }

    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        // NO-OP
    }

    protected void onPullImpl(float scaleOfLayout) {
        // Maps the second half of the pull to 0..1: a scale of 0.75 gives 0.5, index 4 and
        // drawable main_ptr_loading4. Any scale under 0.625 clamps to index 1, and 1.0 or more
        // clamps to 8. Frames are looked up by name, so all eight drawables must exist in the app
        // package.
        final float angle = Math.max((scaleOfLayout - 0.5f)/0.5f , 0);
        final int index = Math.max(Math.min((int)(angle * 8), 8), 1);
        mHeaderImage.setImageResource(getResources().getIdentifier(
                "main_ptr_loading" + index, "drawable", getContext().getPackageName()));
    }

    protected void refreshingImpl() {
    	mHeaderImage.setImageResource(R.drawable.main_ptr_loading8);
    	mHeaderImage.startAnimation(mRotateAnimation);
    }

    protected void pullToRefreshImpl() {
        // NO-OP
    }
    
    protected void releaseToRefreshImpl() {
        // NO-OP
    }

    protected void resetImpl() {
        mHeaderImage.clearAnimation();
    }
}
