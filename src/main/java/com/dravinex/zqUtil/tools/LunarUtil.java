/*
 * Converts Gregorian dates from 1901 to 2100 into Chinese lunar dates and formats the month and
 * day as strings from app resources. computeChineseFields counts the days from a fixed anchor date
 * whose lunar date is known, then walks forward month by month with daysInChineseMonth and
 * nextChineseMonth. Both of those read the packed chineseMonths table, indexed by lunar year minus
 * baseChineseYear. A leap lunar month is carried as a negative month number throughout, and
 * getLunar turns that sign into a leap prefix.
 */
package com.dravinex.zqUtil.tools;

import android.content.Context;

import com.dravinex.zqWeatherEn.R;

import java.util.Calendar;

public class LunarUtil {

	private static int baseYear = 1901;//公历基准年
	private static int baseMonth = 1;//公历基准月
	private static int baseDate = 1;//公历基准日
	private static int baseIndex = 0;//索引基准值
	private static int baseChineseYear = 4597; // 公历基准日对应的农历年
	private static int baseChineseMonth= 11;   // 公历基准日对应的农历月
	private static int baseChineseDate = 11;   // 公历基准日对应的农历日
	/**
	 * Each lunar year uses two entries: bit m-1 of the first entry covers month m from 1 to 8, and
	 * bit m-9 of the second covers month m from 9 to 12; a set bit means 29 days and a clear bit
	 * means 30.
	 */
	private static char[] chineseMonths = {  //农历月份数据，每年两个元素，(x >> 4) & 0x0F 为闰月
		0x2d, 0x84, 0xad, 0x08, 0x5a, 0x01, 0xd5, 0x54, 0xb4, 0x09, 0x64, 0x05, 0x59, 0x45, 0x95, 0x0a, 0xa6, 0x04, 0x55, 0x24,
		0xad, 0x08, 0x5a, 0x62, 0xda, 0x04, 0xb4, 0x05, 0xb4, 0x55, 0x52, 0x0d, 0x94, 0x0a, 0x4e, 0x3a, 0x56, 0x02, 0x6d, 0x71,
		0x6d, 0x01, 0xda, 0x02, 0xf2, 0x62, 0xa9, 0x05, 0x49, 0x0d, 0x2a, 0x45, 0x2b, 0x09, 0x56, 0x01, 0xb5, 0x20, 0x6d, 0x01,
		0x59, 0x69, 0xd4, 0x0a, 0xa8, 0x05, 0xa9, 0x56, 0xa5, 0x04, 0x2b, 0x09, 0x9e, 0x38, 0xb6, 0x08, 0xec, 0x74, 0x6c, 0x05,
		0xd4, 0x0a, 0xe4, 0x6a, 0x52, 0x05, 0x95, 0x0a, 0x5a, 0x42, 0x5b, 0x04, 0xb6, 0x04, 0xb4, 0x22, 0x6a, 0x05, 0x52, 0x75,
		0xc9, 0x0a, 0x52, 0x05, 0x35, 0x55, 0x4d, 0x02, 0x5b, 0x02, 0x5e, 0x31, 0xb5, 0x02, 0x6a, 0x8a, 0x68, 0x05, 0xa9, 0x0a,
		0x8a, 0x6a, 0x2a, 0x05, 0x2d, 0x09, 0xaa, 0x48, 0x5a, 0x01, 0xb5, 0x09, 0xb0, 0x39, 0x64, 0x05, 0x25, 0x75, 0x95, 0x0a,
		0x96, 0x04, 0x4d, 0x54, 0xad, 0x04, 0xda, 0x04, 0xd4, 0x44, 0xb4, 0x05, 0x54, 0x85, 0x52, 0x0d, 0x92, 0x0a, 0x56, 0x6a,
		0x56, 0x02, 0x6d, 0x02, 0x6a, 0x41, 0xda, 0x02, 0xb2, 0xa1, 0xa9, 0x05, 0x49, 0x0d, 0x4a, 0x7d, 0x2a, 0x09, 0x56, 0x01,
		0xad, 0x50, 0x6d, 0x01, 0xd9, 0x02, 0xd1, 0x3a, 0xa8, 0x05, 0x29, 0x85, 0xa5, 0x0c, 0x2a, 0x09, 0x96, 0x58, 0xb6, 0x08,
		0x6c, 0x09, 0x64, 0x45, 0xd4, 0x0a, 0xa4, 0x05, 0x51, 0x25, 0x95, 0x0a, 0x2a, 0x72, 0x5b, 0x04, 0xb6, 0x04, 0xac, 0x52,
		0x6a, 0x05, 0xd2, 0x0a, 0xc2, 0x4a, 0x4a, 0x05, 0x55, 0x94, 0x2d, 0x0a, 0x5a, 0x02, 0x75, 0x61, 0xb5, 0x01, 0x6a, 0x03,
		0x61, 0x45, 0xa9, 0x0a, 0x4a, 0x05, 0x25, 0x25, 0x2d, 0x09, 0x9a, 0x68, 0xda, 0x00, 0xb5, 0x09, 0xa8, 0x59, 0x54, 0x0b,
		0xa4, 0x0a, 0x91, 0x3a, 0x96, 0x04, 0xad, 0xb0, 0xad, 0x04, 0xda, 0x04, 0xf4, 0x62, 0xb4, 0x05, 0x54, 0x0b, 0x44, 0x5d,
		0x52, 0x0a, 0x95, 0x04, 0x55, 0x22, 0x6d, 0x02, 0x5a, 0x71, 0xda, 0x02, 0xaa, 0x05, 0xb2, 0x55, 0x49, 0x0b, 0x4a, 0x0a,
		0x2d, 0x39, 0x36, 0x01, 0x6d, 0x80, 0x6d, 0x01, 0xd9, 0x02, 0xe9, 0x6a, 0xa8, 0x05, 0x29, 0x0b, 0x9a, 0x4c, 0xaa, 0x08,
		0xb6, 0x08, 0xb4, 0x38, 0x6c, 0x09, 0x54, 0x75, 0xd4, 0x0a, 0xa4, 0x05, 0x45, 0x55, 0x95, 0x0a, 0x9a, 0x04, 0x55, 0x44,
		0xb6, 0x04, 0x6a, 0x82, 0x6a, 0x05, 0xd2, 0x0a, 0x92, 0x6a, 0x4a, 0x05, 0x55, 0x0a, 0x2a, 0x4a, 0x5a, 0x02, 0xb5, 0x02,
		0xb2, 0x31, 0x69, 0x03, 0x31, 0x73, 0xa9, 0x0a, 0x4a, 0x05, 0x2d, 0x55, 0x2d, 0x09, 0x5a, 0x01, 0xd5, 0x48, 0x74, 0x09,
		0x68, 0x89, 0x54, 0x0b, 0xa4, 0x0a, 0xa9, 0x6a, 0x95, 0x04, 0xad, 0x08, 0x6a, 0x44, 0xba, 0x04, 0x74, 0x05, 0xb0, 0x25,
		0x54, 0x0b
	};
	/**
	 * Indexed by month minus one; February is listed as 28 here, and daysInGregorianMonth adds the
	 * leap day.
	 */
	private static char[] daysInGregorianMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};//公历每个月天数
	/**
	 * Values are year indices (lunar year minus baseChineseYear); in those years the leap month
	 * has 30 days instead of 29.
	 */
	private static int[] bigLeapMonthYears = {6, 14, 17, 19, 22, 25, 33, 36, 38, 41, 44, 52, 55, 79, 87, 117, 136, 147, 150, 155, 158, 185, 193};//大闰月年份

	/**
	* 将1901-2100之间的任意公历年月日，换算成农历年月日
	* @param gregorianYear 不小于1901年，不大于2100年
	* @param gregorianMonth 1-12月
	* @param gregorianDate 日期
	* @return chineseYear, chineseMonth, chineseDay
	*/
	public static int[] computeChineseFields(int gregorianYear,
			int gregorianMonth, int gregorianDate) {
		// Years out of range skip the block below and get the anchor's lunar date unchanged.
		int[] chineseFields = {baseChineseYear, baseChineseMonth, baseChineseDate};
		if (gregorianYear >= 1901 && gregorianYear <= 2100) {
			int startYear = baseYear;
			int startMonth = baseMonth;
			int startDate = baseDate;
			if (gregorianYear >= 2000) {//2000年以后从2000年1月1日开始计算
				startYear = baseYear + 99;
				startMonth = 1;
				startDate = 1;
				// The second anchor is 99 Gregorian years and 99 lunar years after the first, so
				// the table indexing still lines up, and the year and month loops start closer to
				// later dates.
				chineseFields[0] = baseChineseYear + 99;
				chineseFields[1] = 11;
				chineseFields[2] = 25;
			}

			//算出当前年和起始年之间的天数
			int offset = 0;//初始天数为0
			int i;
			for (i = startYear; i < gregorianYear; i++) {
				offset += 365;
				if (isGregorianLeapYear(i))//若为闰年
					offset++;//天数加一
			}

			//算出当前月和起始月之间的天数
			for (i = startMonth; i < gregorianMonth; i++)
				offset += daysInGregorianMonth(gregorianYear, i);

			//算出总天数
			offset += gregorianDate - startDate;

			// The day field can now be far above 30, and the loop below removes whole lunar months
			// from it; for example 3 January 1901 gives an offset of 2, so the day becomes 13 and
			// no carry is needed.
			chineseFields[2] += offset;//当前日期加距离起始日期的天数
			int this_month_days = daysInChineseMonth(chineseFields[0], chineseFields[1]);//获取当前月天数
			int next_month = nextChineseMonth(chineseFields[0], chineseFields[1]);//获取下个月
			while (chineseFields[2] > this_month_days) {//如果超过当前月天数
				// Only the step from month 12 to month 1 makes the absolute month value drop, and
				// that is when the lunar year advances; a step from month m to leap month -m keeps
				// the same absolute value and the same year.
				if (Math.abs(next_month) < Math.abs(chineseFields[1])) //下个月属于下一年
					chineseFields[0]++;
				chineseFields[1] = next_month;
				chineseFields[2] -= this_month_days;//日期减去本月天数
				this_month_days = daysInChineseMonth(chineseFields[0], chineseFields[1]);//重新计算本月天数
				next_month = nextChineseMonth(chineseFields[0], chineseFields[1]);//重新计算下月
			}
		}
		return chineseFields;
	}

	/**
	 * Builds the leap prefix, the month name, the month suffix and then the day text from
	 * getLunarDay; the lunar year is left out.
	 */
	public static String getLunar(Context mContext, Calendar calendar) {
		int currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get 1 to 12.
		int currentMonth = calendar.get(Calendar.MONTH)+1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int[] lunarArray = computeChineseFields(currentYear, currentMonth, currentDay);
		String str;
		
		String lunarDate="";
		String[] strday = mContext.getResources().getStringArray(R.array.lauar_day_str);
		
		if(lunarArray[1]<0) {
			lunarDate += mContext.getString(R.string.lauar_intercalary);//闰几月
			lunarArray[1] = -lunarArray[1];
		} 
		
		if(lunarArray[1]==1) {
			lunarDate += mContext.getString(R.string.lauar_month_1);
		} else if(lunarArray[1]==11) {
			lunarDate += mContext.getString(R.string.lauar_month_11);
		} else if(lunarArray[1]==12) {
			lunarDate += mContext.getString(R.string.lauar_month_12);
		} else {
			// Months 2 to 10 reuse the day-digit array, indexed directly by the month number.
			lunarDate += strday[lunarArray[1]];
		} 
		
		lunarDate += mContext.getString(R.string.lauar_month);
		
		str = getLunarDay(mContext,lunarArray[2]);
		lunarDate += str;
		return lunarDate;
	}
	/**
	 * 返回农历日期的字符串形式
	 * 如 first[day/10]=初  second[day%10]=八 返回情况为：初八
	 * @param mContext
	 * @param day 日期
	 * @return
	 */
	public static String getLunarDay(Context mContext, int day) {
		String chinastring;
		// Days 10, 20 and 30 have their own strings; any other day is a prefix plus a digit, so
		// day 23 takes entry 2 of the prefix array and entry 3 of the digit array.
		if(day == 10) {
			chinastring = mContext.getString(R.string.lauar_10);
		} else if(day == 20) {
			chinastring = mContext.getString(R.string.lauar_20);
		} else if(day == 30) {
			chinastring = mContext.getString(R.string.lauar_30);
		} else {
			String[] strfirstday = mContext.getResources().getStringArray(R.array.lauar_day_str_pre);
			String[] strsecday = mContext.getResources().getStringArray(R.array.lauar_day_str);
			String firstday = strfirstday[day/10];
			chinastring = firstday + strsecday[day%10];
		}
		return chinastring;
	}
	//======================
	// 计算辅助方法
	//======================
	
	/**
	 * 判断公历年是否为闰年
	 * @param i
	 * @return
	 */
	public static boolean isGregorianLeapYear(int i) {
		boolean result;
		// Later tests override earlier ones: 1900 is divisible by 4 and by 100, so it is not a
		// leap year, while 2000 is also divisible by 400 and is one.
		if (i % 4 == 0) {
			result = true;
		} else {
			result = false;
		}
		if (i % 100 == 0)
			result = false;
		if (i % 400 == 0)
			result = true;
		return result;
	}

	/**
	* 计算公历某年某月有多少天
	*/
	public static int daysInGregorianMonth(int y, int m) {
		// m must be from 1 to 12, otherwise the table lookup throws
		// ArrayIndexOutOfBoundsException.
		int d = daysInGregorianMonth[m - 1];//公历%m月有多少天
		if (m == 2 && isGregorianLeapYear(y))//如果是闰年
			d++;//2月多1天
		return(d);
	}
	/**
	* 计算当前月的下个月
	*/
	public static int nextChineseMonth(int y, int m) {
		// For a regular month m, the next month is leap month -m when the year's leap nibble
		// equals m; for example, if a year's leap month is 4, month 4 is followed by -4, and -4 by
		// 5. Month 12 wraps to 1, and the caller advances the year.
		int n = Math.abs(m)+1;//n为m绝对值加一
		if (m > 0) { //若m>0,为非闰月
			int i = (y - baseChineseYear)+ baseIndex;//获取当前年和基准年之间的差距
			int v = chineseMonths[2*i+1];
			if (((v >> 4) & 0x0F)== m)//该年闰月与m相同
				n = -m;//转换成闰月
		}
		if (n == 13) n = 1;//13月即下一年1月
		return n;
	}
	
	/**
	* 返回当前农历月有多少天
	* @param y 农历某年
	* @param m 该年的第几月
	* @return 农历月天数
	*/
	public static int daysInChineseMonth(int y, int m) {
		int index, flag;  //index为基准农历与当前农历之间的差值,flag为从农历年查询得到标志位
		index =(y - baseChineseYear) + baseIndex;//得到基准农历与当前农历之间的差值
		// A negative m, meaning a leap month, fails both range checks and is compared with the
		// year's leap nibble instead; a negative month that is not that year's leap month returns
		// 0.
		if (1 <= m && m <= 8) { //如果是1月到8月
			flag = ((chineseMonths[2*index] >> (m-1) ) & 0x01);
			return(flag == 1? 29 : 30);//是29天则返回29不是则返回30
		}
		if (9 <= m && m <= 12) { //如果是9月到12月
			flag = ((chineseMonths[2*index+1] >> (m-9) ) & 0x01);
			return(flag == 1? 29 : 30);//是29天则返回29不是则返回30
		}
		// 查询是否是大闰月，其他闰月为29天
		flag = (chineseMonths[2*index+1] >> 4) & 0x0F;//取该年的闰月月份
		// A leap month lasts 30 days only when this year's index appears in bigLeapMonthYears, and
		// 29 otherwise.
		if (flag == Math.abs(m)) { //如果当前年某月是闰月
			for (flag=0;flag<bigLeapMonthYears.length;flag++)//遍历大闰月年份
				if (bigLeapMonthYears[flag] == index)//如果是大闰月返回30天
					return(30);
			return(29);//否则返回29天
		}
		return(0);//不是该年的闰月
	}
}
