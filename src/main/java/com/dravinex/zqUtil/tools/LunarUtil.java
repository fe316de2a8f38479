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
	private static char[] chineseMonths = {};  //农历月份数据，每年两个元素，(x >> 4) & 0x0F 为闰月
	private static char[] daysInGregorianMonth = {};//公历每个月天数
	private static int[] bigLeapMonthYears = {};//大闰月年份

	/**
	* 将1901-2100之间的任意公历年月日，换算成农历年月日
	* @param gregorianYear 不小于1901年，不大于2100年
	* @param gregorianMonth 1-12月
	* @param gregorianDate 日期
	* @return chineseYear, chineseMonth, chineseDay
	*/
	public static int[] computeChineseFields(int gregorianYear,
			int gregorianMonth, int gregorianDate) {
		int[] chineseFields = {baseChineseYear, baseChineseMonth, baseChineseDate};
		if (gregorianYear >= 1901 && gregorianYear <= 2100) {
			int startYear = baseYear;
			int startMonth = baseMonth;
			int startDate = baseDate;
			if (gregorianYear >= 2000) {//2000年以后从2000年1月1日开始计算
				startYear = baseYear + 99;
				startMonth = 1;
				startDate = 1;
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

			chineseFields[2] += offset;//当前日期加距离起始日期的天数
			int this_month_days = daysInChineseMonth(chineseFields[0], chineseFields[1]);//获取当前月天数
			int next_month = nextChineseMonth(chineseFields[0], chineseFields[1]);//获取下个月
			while (chineseFields[2] > this_month_days) {//如果超过当前月天数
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

	public static String getLunar(Context mContext, Calendar calendar) {
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH)+1;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int[] lauarArray = computeChineseFields(currentYear, currentMonth, currentDay);
		String str;
		
		String lunarDate="";
		String[] strday = mContext.getResources().getStringArray(R.array.lauar_day_str);
		
		if(lauarArray[1]<0) {
			lunarDate += mContext.getString(R.string.lauar_intercalary);//闰几月
			lauarArray[1] = -lauarArray[1];
		} 
		
		if(lauarArray[1]==1) {
			lunarDate += mContext.getString(R.string.lauar_month_1);
		} else if(lauarArray[1]==11) {
			lunarDate += mContext.getString(R.string.lauar_month_11);
		} else if(lauarArray[1]==12) {
			lunarDate += mContext.getString(R.string.lauar_month_12);
		} else {
			lunarDate += strday[lauarArray[1]];
		} 
		
		lunarDate += mContext.getString(R.string.lauar_month);
		
		str = getchina(mContext,lauarArray[2]);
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
	public static String getchina(Context mContext, int day) {
		String chinastring;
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
		int d = daysInGregorianMonth[m - 1];//公历%m月有多少天
		if (m == 2 && isGregorianLeapYear(y))//如果是闰年
			d++;//2月多1天
		return(d);
	}
	/**
	* 计算当前月的下个月
	*/
	public static int nextChineseMonth(int y, int m) {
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
		if (flag == Math.abs(m)) { //如果当前年某月是闰月
			for (flag=0;flag<bigLeapMonthYears.length;flag++)//遍历大闰月年份
				if (bigLeapMonthYears[flag] == index)//如果是大闰月返回30天
					return(30);
			return(29);//否则返回29天
		}
		return(0);//不是该年的闰月
	}
}
