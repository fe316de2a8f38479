/*
 * A popup card placed inside a given parent layout that describes the map node the user picked.
 * Type 0 expects a LevelNode and shows its level title; type 1 expects an AchievementNode and
 * shows its icon, title, description and progress. The constructor inflates the card once and adds
 * it to the parent. Each show call then refills the content, moves the card over the node, plays
 * the enter animation and schedules the exit animation. A later show cancels the earlier pending
 * exit.
 */
package com.dravinex.zqUtil.view.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;

public class DetailWindow {

    private RelativeLayout layout = null;
    private Context context;
    private int width = 0, height = 0;
    /**
     * Holds the pending exit callback; it is non-null only between a show call and the next one.
     */
    private Handler handler = null;
    /**
     * Plays only the exit animation; the card stays attached to root afterwards.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.detail_window_exit);
            layout.startAnimation(anim);
        }
    };
    private Resources res;

    /**
     * The view must match the type (LevelNode for 0, AchievementNode for 1), or the casts throw;
     * other type values inflate no layout.
     */
    public DetailWindow(Context context, ViewGroup root, View view, int type) {
        this.context = context;
        res = context.getResources();
        if (type == 0) {
            layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.detail_window_level, null);
            ((ImageView) layout.findViewById(R.id.bg)).setImageResource(R.drawable.level_name_bg);
            ((TextView) layout.findViewById(R.id.content)).setTextSize(18);
            ((TextView) layout.findViewById(R.id.content)).setText(res.getStringArray(R.array.level_title)[((LevelNode) view)
                    .getLevel()]);
            // Card size in pixels, truncated rather than rounded: 111 x 60 dp is 333 x 180 px at
            // density 3.
            width = (int) (111 * App.getDM().density);
            height = (int) (60 * App.getDM().density);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            layout.setLayoutParams(lp);
        } else if (type == 1) {
            layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.detail_window_achievement, null);
            // Equal progress counters mean unlocked: the card shows the achievement's icon and no
            // progress text; otherwise it shows a placeholder icon and text such as 3/10.
            if (((AchievementNode) view).getCurProcess() == ((AchievementNode) view).getMaxProcess()) {
                ((ImageView) layout.findViewById(R.id.bg)).setImageResource(R.drawable.achievement_bg);
                ((ImageView) layout.findViewById(R.id.icon)).setImageResource(achievementIcons[((AchievementNode) view)
                        .getIndex()]);
                ((TextView) layout.findViewById(R.id.progress)).setText("");
            } else {
                ((ImageView) layout.findViewById(R.id.bg)).setImageResource(R.drawable.achievement_unlock_bg);
                ((ImageView) layout.findViewById(R.id.icon)).setImageResource(R.drawable.achievement_header_na);
                ((TextView) layout.findViewById(R.id.progress)).setText(((AchievementNode) view).getCurProcess() + "/"
                        + ((AchievementNode) view).getMaxProcess());
            }
            ((TextView) layout.findViewById(R.id.title)).setText(res.getStringArray(R.array.achievement_title)[((AchievementNode) view)
                    .getIndex()]);
            ((TextView) layout.findViewById(R.id.content)).setText(res.getStringArray(R.array.achievement_describe)[((AchievementNode) view)
                    .getIndex()]);
            width = (int) (183 * App.getDM().density);
            height = (int) (96 * App.getDM().density);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            layout.setLayoutParams(lp);
        }
        root.addView(layout);
    }

    /**
     * Refills the content exactly as the constructor does, then repositions the card and restarts
     * its timers; the type rules are the same.
     */
    public void show(View view, int type) {
        if (type == 0) {
            ((ImageView) layout.findViewById(R.id.bg)).setImageResource(R.drawable.level_name_bg);
            ((TextView) layout.findViewById(R.id.content)).setTextSize(18);
            ((TextView) layout.findViewById(R.id.content)).setText(res.getStringArray(R.array.level_title)[((LevelNode) view)
                    .getLevel()]);
        } else if (type == 1) {
            if (((AchievementNode) view).getCurProcess() == ((AchievementNode) view).getMaxProcess()) {
                ((ImageView) layout.findViewById(R.id.bg)).setImageResource(R.drawable.achievement_bg);
                ((ImageView) layout.findViewById(R.id.icon)).setImageResource(achievementIcons[((AchievementNode) view)
                        .getIndex()]);
                ((TextView) layout.findViewById(R.id.progress)).setText("");
            } else {
                ((ImageView) layout.findViewById(R.id.bg)).setImageResource(R.drawable.achievement_unlock_bg);
                ((ImageView) layout.findViewById(R.id.icon)).setImageResource(R.drawable.achievement_header_na);
                ((TextView) layout.findViewById(R.id.progress)).setText(((AchievementNode) view).getCurProcess() + "/"
                        + ((AchievementNode) view).getMaxProcess());
            }
            ((TextView) layout.findViewById(R.id.title)).setText(res.getStringArray(R.array.achievement_title)[((AchievementNode) view)
                    .getIndex()]);
            ((TextView) layout.findViewById(R.id.content)).setText(res.getStringArray(R.array.achievement_describe)[((AchievementNode) view)
                    .getIndex()]);
        }

        // Cancels the exit scheduled by an earlier show, so it cannot cut the new display short.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Centres the card horizontally on the node and lines its bottom up with the node's
        // bottom; a 40 px node at left 100 with a 333 px card gives 100 + 20 - 166 = -46, which
        // the check below raises to 5.
        lp.leftMargin = view.getLeft() + view.getWidth() / 2 - width / 2;
        lp.topMargin = view.getTop() + view.getHeight() - height;
        if (lp.leftMargin < 5) {
            lp.leftMargin = 5;
        }
        if (lp.topMargin < 5) {
            lp.topMargin = 5;
        }
        // Keeps a 5 px gap on the right edge of the screen: at 1080 px width, a margin of 754
        // would end at 1087, so it becomes 1080 - 5 - 333 = 742.
        if (lp.leftMargin + width > App.getDM().widthPixels - 5) {
            lp.leftMargin = App.getDM().widthPixels - 5 - width;
        }
        layout.setLayoutParams(lp);
        layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.detail_window_enter));
        // The no-argument Handler binds to the calling thread's Looper, so show must run on a
        // thread that has one, such as the UI thread.
        handler = new Handler();
        // Level cards stay for 1.5 s and achievement cards for 2.5 s before exiting.
        handler.postDelayed(runnable, type == 0 ? 1500 : 2500);
    }

    /**
     * Unlocked-card icons by achievement index, in the same 0-23 order as AchievementNode's
     * images.
     */
    int[] achievementIcons = new int[] { R.drawable.achievement_header_0, R.drawable.achievement_header_1,
            R.drawable.achievement_header_2, R.drawable.achievement_header_3, R.drawable.achievement_header_4,
            R.drawable.achievement_header_5, R.drawable.achievement_header_6, R.drawable.achievement_header_7,
            R.drawable.achievement_header_8, R.drawable.achievement_header_9, R.drawable.achievement_header_10,
            R.drawable.achievement_header_11, R.drawable.achievement_header_12, R.drawable.achievement_header_13,
            R.drawable.achievement_header_14, R.drawable.achievement_header_15, R.drawable.achievement_header_16,
            R.drawable.achievement_header_17, R.drawable.achievement_header_18, R.drawable.achievement_header_19,
            R.drawable.achievement_header_20, R.drawable.achievement_header_21, R.drawable.achievement_header_22,
            R.drawable.achievement_header_23 };
}
