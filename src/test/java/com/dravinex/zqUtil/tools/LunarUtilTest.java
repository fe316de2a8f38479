/*
 * Robolectric tests that fix LunarUtil's Gregorian-to-lunar results at known dates.
 * computeChineseFields takes year, 1-based month and day, and returns {lunar year, lunar month,
 * lunar day}. Its lunar year comes from lunarYear, and a leap month is returned as the negated
 * month number. getLunar takes a GregorianCalendar, whose month is 0-based, and the expected text
 * is composed from the app's own string resources, so the test follows the resource values.
 */
package com.dravinex.zqUtil.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dravinex.zqWeatherEn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class LunarUtilTest {

	// 农历年按代码的纪年：4597为1900年开始的农历年
	private static int lunarYear(int startGregorianYear) {
		// For example, lunarYear(2024) = 4597 + 2024 - 1900 = 4721.
		return 4597 + startGregorianYear - 1900;
	}

	@Test
	public void computeChineseFieldsGivesKnownLunarDates() {
		// 1949-10-01 为己丑年八月初十
		assertArrayEquals(new int[] {lunarYear(1949), 8, 10}, LunarUtil.computeChineseFields(1949, 10, 1));
		// 1901年春节及其前一天（除夕，腊月三十）
		assertArrayEquals(new int[] {lunarYear(1901), 1, 1}, LunarUtil.computeChineseFields(1901, 2, 19));
		// The day before the Spring Festival still belongs to the previous lunar year, here the
		// 30th of its 12th month.
		assertArrayEquals(new int[] {lunarYear(1900), 12, 30}, LunarUtil.computeChineseFields(1901, 2, 18));
		// 2000年前后分别从1901年和2000年起算，结果应连续
		assertArrayEquals(new int[] {lunarYear(1999), 11, 24}, LunarUtil.computeChineseFields(1999, 12, 31));
		// Day 24 on 1999-12-31 and day 25 on 2000-01-01 show the switch leaves no gap and no
		// repeated day.
		assertArrayEquals(new int[] {lunarYear(1999), 11, 25}, LunarUtil.computeChineseFields(2000, 1, 1));
		// 2024年除夕与春节
		assertArrayEquals(new int[] {lunarYear(2023), 12, 30}, LunarUtil.computeChineseFields(2024, 2, 9));
		// The lunar year turns over on 2024-02-10, not on the Gregorian New Year.
		assertArrayEquals(new int[] {lunarYear(2024), 1, 1}, LunarUtil.computeChineseFields(2024, 2, 10));
		// 春节也在2100年
		assertArrayEquals(new int[] {lunarYear(2100), 1, 1}, LunarUtil.computeChineseFields(2100, 2, 9));
	}

	/**
	 * Leap months come back as negative months. The month after a leap month is the plain next
	 * number, as 2023-04-20 gives 3 after leap month -2.
	 */
	@Test
	public void computeChineseFieldsMarksLeapMonthsNegative() {
		// 2023年闰二月（29天）
		assertArrayEquals(new int[] {lunarYear(2023), -2, 1}, LunarUtil.computeChineseFields(2023, 3, 22));
		assertArrayEquals(new int[] {lunarYear(2023), 3, 1}, LunarUtil.computeChineseFields(2023, 4, 20));
		// 2017年闰六月为30天的大闰月
		assertArrayEquals(new int[] {lunarYear(2017), -6, 30}, LunarUtil.computeChineseFields(2017, 8, 21));
		// Day 30 of leap month 6 on 2017-08-21 is followed directly by 7/1, so the month change is
		// tested at both edges.
		assertArrayEquals(new int[] {lunarYear(2017), 7, 1}, LunarUtil.computeChineseFields(2017, 8, 22));
		// 2033年闰十一月
		assertArrayEquals(new int[] {lunarYear(2033), -11, 1}, LunarUtil.computeChineseFields(2033, 12, 22));
	}

	@Test
	public void computeChineseFieldsOutsideRangeReturnsBase() {
		// Dates before and after the covered range both yield the same fixed triple.
		assertArrayEquals(new int[] {4597, 11, 11}, LunarUtil.computeChineseFields(1900, 5, 5));
		assertArrayEquals(new int[] {4597, 11, 11}, LunarUtil.computeChineseFields(2101, 5, 5));
	}

	/**
	 * GregorianCalendar months are 0-based here, so (2023, 2, 22) is 22 March. These are the same
	 * dates the numeric tests use with 1-based months.
	 */
	@Test
	public void getLunarBuildsMonthAndDayText() {
		Context context = RuntimeEnvironment.getApplication();
		// pre[i] and days[j] make up the day text for days 1–29, for example pre[2] + days[5] for
		// the 25th. The 10th and the 30th use their own lauar_10 and lauar_30 strings.
		String[] days = context.getResources().getStringArray(R.array.lauar_day_str);
		String[] pre = context.getResources().getStringArray(R.array.lauar_day_str_pre);
		String month = context.getString(R.string.lauar_month);

		// 闰二月初一
		assertEquals("Leap 2/1", LunarUtil.getLunar(context, new GregorianCalendar(2023, 2, 22)));
		// 腊月三十（除夕）
		assertEquals(context.getString(R.string.lauar_month_12) + month + context.getString(R.string.lauar_30),
				LunarUtil.getLunar(context, new GregorianCalendar(2024, 1, 9)));
		// 正月初一
		assertEquals(context.getString(R.string.lauar_month_1) + month + pre[0] + days[1],
				LunarUtil.getLunar(context, new GregorianCalendar(2024, 1, 10)));
		// 冬月廿五（1999年冬月，2000-01-01）
		assertEquals(context.getString(R.string.lauar_month_11) + month + pre[2] + days[5],
				LunarUtil.getLunar(context, new GregorianCalendar(2000, 0, 1)));
		// 八月初十
		assertEquals(days[8] + month + context.getString(R.string.lauar_10),
				LunarUtil.getLunar(context, new GregorianCalendar(1949, 9, 1)));
	}
}
