/*
 * An ImageView for one level on the map that stores the level number DetailWindow reads. setLevel
 * shows a locked image for negative levels and otherwise the numbered image for that level, then
 * redraws.
 */
package com.dravinex.zqUtil.view.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravinex.zqWeatherEn.R;

public class LevelNode extends ImageView {

    private int level;

    public LevelNode(Context context) {
        this(context, null);
    }

    public LevelNode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
        // A negative level marks the node as locked; it is still stored, so getLevel returns it.
        if (level < 0)
            setImageResource(R.drawable.level_locked);
        else
            setImageResource(levelNum[level]);
        invalidate();
    }

    /**
     * Level images 0-29, with a medal at index 30; any level above 30 falls outside the array and
     * throws.
     */
    private static int[] levelNum = new int[] { R.drawable.level_num_0, R.drawable.level_num_1, R.drawable.level_num_2,
            R.drawable.level_num_3, R.drawable.level_num_4, R.drawable.level_num_5, R.drawable.level_num_6,
            R.drawable.level_num_7, R.drawable.level_num_8, R.drawable.level_num_9, R.drawable.level_num_10,
            R.drawable.level_num_11, R.drawable.level_num_12, R.drawable.level_num_13, R.drawable.level_num_14,
            R.drawable.level_num_15, R.drawable.level_num_16, R.drawable.level_num_17, R.drawable.level_num_18,
            R.drawable.level_num_19, R.drawable.level_num_20, R.drawable.level_num_21, R.drawable.level_num_22,
            R.drawable.level_num_23, R.drawable.level_num_24, R.drawable.level_num_25, R.drawable.level_num_26,
            R.drawable.level_num_27, R.drawable.level_num_28, R.drawable.level_num_29, R.drawable.medal };
}
