/*
 * A RelativeLayout that shows a small popup of text, a weather icon and a temperature, placed just
 * above a given point. initView builds a LinearLayout wrapper around the inflated content.
 * onFinishInflate adds that wrapper, hidden, as the last child. showPop fills in the views,
 * measures the wrapper, positions it through its RelativeLayout margins and fades it in. showPop
 * therefore depends on the view having been inflated from XML. Any touch reaching this layout
 * hides the popup through dismiss.
 */
package com.dravinex.zqUtil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;

import java.util.List;

public class PopLayout extends RelativeLayout {
    private DisplayMetrics mDm;
    private List<Animation> flowerAnimSet;
    /**
     * Indexed by field 2 of the mood string, so that field must lie in 0..14.
     */
    private int icons[] = {
            R.drawable.mood_sunny,R.drawable.mood_sunny_night,R.drawable.mood_cloudy,R.drawable.mood_cloudy_night,
            R.drawable.mood_rainy_light,R.drawable.mood_rainy_middle,R.drawable.mood_rainy_heavy,R.drawable.mood_rainy_snow,
            R.drawable.mood_rainy_thunder,R.drawable.mood_snowy_light,R.drawable.mood_snowy_heavy,R.drawable.mood_fog,
            R.drawable.mood_dust,R.drawable.mood_overcast,R.drawable.mood_na
    };

    private LinearLayout layout = null;
    private View cLayout = null;
    private ImageView line = null;
    private TextView sTextView = null;
    private TextView textView1 = null;
    private ImageView weatherIcon = null;
    private TextView textView2 = null;

    public PopLayout(Context context) {
        super(context);
        initView(context);
    }

    public PopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mDm = context.getResources().getDisplayMetrics();
        // The flower animation must be an AnimationSet with at least eleven children, because
        // child 4 (dismiss) and child 10 (show) are used by index.
        flowerAnimSet = ((AnimationSet)AnimationUtils.loadAnimation(context, R.anim.flower)).getAnimations();
        layout = new LinearLayout(context);
        // 8 dp converted to pixels and rounded. For example, density 2.0 gives 16.5, which
        // truncates to 16 px.
        int pad = (int) (8 * mDm.density + 0.5f);
        layout.setPadding(pad, 0, pad, 0);
        layout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        cLayout = LayoutInflater.from(context).inflate(R.layout.moodtext_weather, null);
        sTextView = (TextView) cLayout.findViewById(R.id.moodtext_s);
        textView1 = (TextView) cLayout.findViewById(R.id.moodtext1);
        weatherIcon = (ImageView) cLayout.findViewById(R.id.moodicon);
        textView2 = (TextView) cLayout.findViewById(R.id.moodtext2);
        line = (ImageView) cLayout.findViewById(R.id.moodtextLine);

        layout.addView(cLayout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutParams  params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setVisibility(View.INVISIBLE);
        // Passing the child count as the index puts the popup after the XML children, so it draws
        // above them.
        addView(layout, getChildCount(), params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event, including ACTION_DOWN, hides the popup first; the event is still dispatched
        // normally afterwards.
        dismiss();
        return super.dispatchTouchEvent(event);
    }

    /**
     * mood is '|'-separated: field 0 text, field 2 icon index, field 3 temperature. Fewer than
     * four fields or a non-integer field 2 or 3 throws.
     */
    public void showPop(int x, int y, String s, String mood) {
        String[] ws = spWeather(mood);
        if (s == null) {
            sTextView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            sTextView.setText(s);
            sTextView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        weatherIcon.setImageResource(icons[Integer.parseInt(ws[2])]);
        textView1.setText(ws[0]);
        // The stored temperature goes through Config's changeTemp before the degree unit from
        // resources is appended.
        textView2.setText(Config.getConfig().changeTemp(Integer.parseInt(ws[3])) + App.getApp().getString(R.string.degree_unit));
        
        layout.removeAllViews();
        layout.addView(cLayout);
        // A popup that is still showing plays its exit animation before being repositioned.
        dismiss();
        // UNSPECIFIED specs let the wrapper report its natural size, which the positioning below
        // needs before layout has run.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(w, h);
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The popup is centred on x and clamped to the display width, not to this layout's width.
        // Example: width 300 on a 1080 px display; x 100 gives -50, clamped to 0; x 1000 gives
        // 850, and 850 + 300 > 1080, so x becomes 780.
        x -= width / 2;
        if (x < 0) x = 0;
        else if (x + width > mDm.widthPixels) x = mDm.widthPixels - width;
        // The bottom edge sits at y and the top is clamped at 0; there is no lower bound.
        y -= height;
        if (y < 0) y = 0;
        params.leftMargin = x;
        params.topMargin = y;
        layout.setLayoutParams(params);
        layout.setVisibility(View.VISIBLE);
        layout.startAnimation(flowerAnimSet.get(10));
    }

    public String[] spWeather(String wInfoString) {
        // The pipe is escaped because split takes a regex. Trailing empty fields are dropped,
        // which can leave fewer than four fields.
        return wInfoString.split("\\|");
    }

    public void dismiss() {
        // The visibility check makes repeated calls harmless, so the exit animation plays only
        // once per showing.
        if (layout.getVisibility() != View.INVISIBLE){
            layout.setVisibility(View.INVISIBLE);
            Animation anim = flowerAnimSet.get(4);
            // These settings change the shared Animation object in the loaded set, so they stay in
            // effect for later uses of child 4.
            anim.setDuration(200);
            anim.setStartOffset(0);
            layout.startAnimation(anim);
        }
    }
}
