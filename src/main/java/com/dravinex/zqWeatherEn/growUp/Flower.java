/*
 * Describes one flower type for the growing game. The constructor fills the name and tip text from
 * string-array resources, and copies price, special-price days and unlock figures from static
 * tables indexed by the type id. The three image tables give, per type, the drawable for the young
 * plant, the grown flower and the sample picture. compareTo orders flowers by how many have been
 * collected, with the most first.
 */
package com.dravinex.zqWeatherEn.growUp;

import android.content.Context;

import com.dravinex.zqWeatherEn.App;
import com.dravinex.zqWeatherEn.R;

/**
 * ****************************************
 * <p>
 * 类功能介绍:
 * <p>
 * 1、种子图片资源id
 * 2、“花”图片资源id
 * 3、“取样”图片资源id
 * 4、花的属性
 * <p>
 * ******************************************
 */

public class Flower implements Comparable<Flower> {
    /**
     * Each image table holds 19 entries indexed by type, and GrowthSystem builds flowers only for
     * indices 0 to TypeNum - 1.
     */
    public static final int[] SeedlingImageIds = new int[]{R.drawable.above_seedling_0,
            R.drawable.above_seedling_1, R.drawable.above_seedling_2, R.drawable.above_seedling_3,
            R.drawable.above_seedling_4, R.drawable.above_seedling_5, R.drawable.above_seedling_6,
            R.drawable.above_seedling_7, R.drawable.above_seedling_8, R.drawable.above_seedling_9,
            R.drawable.above_seedling_10, R.drawable.above_seedling_11,
            R.drawable.above_seedling_12, R.drawable.above_seedling_13,
            R.drawable.above_seedling_14, R.drawable.above_seedling_15,
            R.drawable.above_seedling_16, R.drawable.above_seedling_17,
            R.drawable.flower_x_young, };

    public static final int[] FlowerImageIds = new int[]{R.drawable.above_flower_0,
            R.drawable.above_flower_1, R.drawable.above_flower_2, R.drawable.above_flower_3,
            R.drawable.above_flower_4, R.drawable.above_flower_5, R.drawable.above_flower_6,
            R.drawable.above_flower_7, R.drawable.above_flower_8, R.drawable.above_flower_9,
            R.drawable.above_flower_10, R.drawable.above_flower_11, R.drawable.above_flower_12,
            R.drawable.above_flower_13, R.drawable.above_flower_14, R.drawable.above_flower_15,
            R.drawable.above_flower_16, R.drawable.above_flower_17,
            R.drawable.flower_x_ripe, };

    public static final int[] SampleImageIds = new int[]{R.drawable.above_sample_0,
            R.drawable.above_sample_1, R.drawable.above_sample_2, R.drawable.above_sample_3,
            R.drawable.above_sample_4, R.drawable.above_sample_5, R.drawable.above_sample_6,
            R.drawable.above_sample_7, R.drawable.above_sample_8, R.drawable.above_sample_9,
            R.drawable.above_sample_10, R.drawable.above_sample_11, R.drawable.above_sample_12,
            R.drawable.above_sample_13, R.drawable.above_sample_14, R.drawable.above_sample_15,
            R.drawable.above_sample_16, R.drawable.above_sample_17,
            R.drawable.above_sample_18, };

    public static final int TypeNum = 18;
    /**
     * GrowthSystem indexes its two growth delays with state + 1, so these three values must stay
     * consecutive. STATE_NULL (-1) selects the wait before a seed appears, and STATE_SEEDLING (0)
     * selects the wait before it blooms.
     */
    public static final int STATE_NULL = -1;
    public static final int STATE_SEEDLING = 0;
    public static final int STATE_FLOWER = 1;

    public String name;
    public String desc;
    public int count;
    public int price;
    /**
     * Holds the shared row of SpecialPriceWeekDay, not a copy, so writing into it changes that row
     * for every Flower of the same type.
     */
    public int[] weekday;
    public boolean isUnlock;
    public int unlockLevel;
    public int unlockCost;
    public int type;
    public int state;

    /**
     * Per-type figures copied by the constructor; for example type 3 gets unlockLevel 6 and
     * unlockCost 50.
     */
    private static final int[] UnlockLevel = new int[]{0, 0, 0, 6, 10, 15, 20, 99, 99, 99, 99,
            99, 99, 99, 99, 99, 99, 99, 0};
    private static final int[] UnlockCost = new int[]{0, 0, 0, 50, 50, 200, 200, 200, 200, 500,
            500, 500, 500, 1000, 1000, 1000, 5000, 5000, 0};

    private static final int[] Price = new int[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5};
    /**
     * Each row lists the day numbers copied into weekday for that type, and a row may hold
     * several, as type 16 does with {5, 6, 0}.
     */
    private static final int[][] SpecialPriceWeekDay = {{1}, {2}, {3}, {4}, {5}, {6}, {0}, {1},
            {2}, {1, 3}, {2, 4}, {3, 5}, {6, 0}, {1, 2}, {2, 3}, {3, 4}, {5, 6, 0}, {5, 6, 0},
            {7}};

    /**
     * id must be a valid index into every table and into the flower_name and flower_tip arrays.
     * The flower starts locked with a count of 0, and GrowthSystem.readBackUp later overwrites
     * count and isUnlock from saved data.
     */
    public Flower(int id) {
        Context context = App.getContext();
        String[] flowerName = context.getResources().getStringArray(R.array.flower_name);
        String[] flowerTip = context.getResources().getStringArray(R.array.flower_tip);
        type = id;
        state = STATE_NULL;
        name = flowerName[id];
        desc = flowerTip[id];
        count = 0;
        price = Price[id];
        weekday = SpecialPriceWeekDay[id];
        isUnlock = false;
        unlockLevel = UnlockLevel[id];
        unlockCost = UnlockCost[id];
    }

    /**
     * Sorts by count descending, then by type ascending. With counts 3 and 5, the flower holding 5
     * sorts first. With equal counts, type 2 sorts before type 7.
     */
    @Override
    public int compareTo(Flower another) {
        return another.count - this.count == 0 ? this.type - another.type : another.count
                - this.count;
    }
}
