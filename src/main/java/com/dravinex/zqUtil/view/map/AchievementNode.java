/*
 * An ImageView for one achievement on the map that holds the index and progress counters
 * DetailWindow reads. setIndex picks the unlocked or locked image from the progress values already
 * stored, so setMaxProcess and setCurProcess must be called before it. Changing the counters
 * afterwards does not refresh the image.
 */
package com.dravinex.zqUtil.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dravinex.zqWeatherEn.R;

public class AchievementNode extends ImageView {

    private int index, maxProcess, curProcess;

    /**
     * Unlocked images looked up by achievement index; only indices 0-23 exist.
     */
    private static int[] achievementImages = new int[] { R.drawable.achievement_0, R.drawable.achievement_1,
            R.drawable.achievement_2, R.drawable.achievement_3, R.drawable.achievement_4, R.drawable.achievement_5,
            R.drawable.achievement_6, R.drawable.achievement_7, R.drawable.achievement_8, R.drawable.achievement_9,
            R.drawable.achievement_10, R.drawable.achievement_11, R.drawable.achievement_12, R.drawable.achievement_13,
            R.drawable.achievement_14, R.drawable.achievement_15, R.drawable.achievement_16, R.drawable.achievement_17,
            R.drawable.achievement_18, R.drawable.achievement_19, R.drawable.achievement_20, R.drawable.achievement_21,
            R.drawable.achievement_22, R.drawable.achievement_23 };

    public AchievementNode(Context context) {
        this(context, null);
    }

    public AchievementNode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        // Progress equal to its maximum counts as unlocked; both counters default to 0, so a node
        // whose counters were never set shows its unlocked image.
        if (curProcess == maxProcess)
            setImageResource(achievementImages[index]);
        else
            setImageResource(R.drawable.achievement_locked);
        // these achievements are kept hidden on the map
        if (index == 1 || index == 15 || index == 17) {
            // Nothing in this class makes a node visible again, so a hidden node stays hidden even
            // if it later gets another index.
            setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    public void setMaxProcess(int maxProcess) {
        this.maxProcess = maxProcess;
    }

    public int getMaxProcess() {
        return maxProcess;
    }

    public void setCurProcess(int curProcess) {
        this.curProcess = curProcess;
    }

    public int getCurProcess() {
        return curProcess;
    }

}
