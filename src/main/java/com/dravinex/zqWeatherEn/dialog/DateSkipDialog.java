/*
 * Shows a centered dialog with three wheels for year (1900 to 2036), month and day, preset from
 * setCalendarTime, and reports the picked date to an OnDateSkipFinishListener. onCreate builds the
 * wheels from the stored year, month and day fields, so setCalendarTime has to be called before
 * the dialog is first shown. Changing the year or month wheel replaces the day wheel's adapter
 * with 31, 30, 29 or 28 days, using the month lists and the Gregorian leap-year rule. The day
 * listener pulls the selection back within that range. The sure and cancel buttons call onFinish
 * or onCancel and then dismiss the dialog.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravinex.zqUtil.view.wheel.NumericWheelAdapter;
import com.dravinex.zqUtil.view.wheel.OnWheelChangedListener;
import com.dravinex.zqUtil.view.wheel.WheelView;
import com.dravinex.zqWeatherEn.R;

import java.util.Arrays;
import java.util.List;

public class DateSkipDialog extends Dialog implements android.view.View.OnClickListener {
	
	/**
	 * Year wheel index i stands for year BEGIN_YEAR + i, so 2000 sits at index 100.
	 */
	private static final int BEGIN_YEAR	= 1900;
	private static final int END_YEAR  	= 2036;
	
	private OnDateSkipFinishListener finishListener = null;
	
	/**
	 * Preset date, read once in onCreate: month is used directly as the month wheel's index, and
	 * day as a 1-based value placed at wheel index day - 1.
	 */
	private int year 	= 0;
	private int month 	= 0;
	private int day 	= 0;
	
	private WheelView wv_year	= null;
	private WheelView wv_month	= null;
	private WheelView wv_day	= null;
	
	private WindowManager.LayoutParams mParams = null;

	public DateSkipDialog(Context context) {
		super(context);
		initDialog();
	}

	public DateSkipDialog(Context context, int theme) {
		super(context, theme);
		initDialog();
	}
	
	public DateSkipDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}
	
	private void initDialog() {
		// Centers the window and picks the animation style by API level, using the v14 style on
		// Ice Cream Sandwich and newer.
		mParams = getWindow().getAttributes();
		mParams.gravity = Gravity.CENTER;
		Window window = getWindow();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			window.setWindowAnimations(R.style.dialog_anim_style_v14);
		else 
			window.setWindowAnimations(R.style.dialog_anim_style);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_birthday);
		
		findViewById(R.id.birthday_sure).setOnClickListener(this);
		findViewById(R.id.birthday_cancel).setOnClickListener(this);

		// Months with 31 and 30 days, stored as strings and matched against String.valueOf of a
		// month number; any month in neither list is treated as February.
		final String months_big[] 	  = {"1","3","5","7","8","10","12"};
		final String months_little[]  = {"4","6","9","11"};

        final List<String> list_big	  = Arrays.asList(months_big);
        final List<String> list_little= Arrays.asList(months_little);

		wv_year = (WheelView) findViewById(R.id.yearId);
		wv_month= (WheelView) findViewById(R.id.monthId);
		wv_day  = (WheelView) findViewById(R.id.dayId);

		wv_year.setLabelTextSize(15);
		wv_month.setLabelTextSize(15);
		wv_day.setLabelTextSize(15);

		wv_year.setLabel("年");
		wv_month.setLabel("月");
		wv_day.setLabel("日");

		wv_year.setmLabelColor(0xffa3a3a3);
		wv_month.setmLabelColor(0xffa3a3a3);
		wv_day.setmLabelColor(0xffa3a3a3);

		wv_year.setmValueColor(0xff3d88af);
		wv_month.setmValueColor(0xff3d88af);
		wv_day.setmValueColor(0xff3d88af);

		wv_year.setmItemsColor(0xffa3a3a3);
		wv_month.setmItemsColor(0xffa3a3a3);
		wv_day.setmItemsColor(0xffa3a3a3);

		wv_year.setItemTextSize(16);
		wv_month.setItemTextSize(16);
		wv_day.setItemTextSize(16);

		wv_year.setValueTextSize(18);
		wv_month.setValueTextSize(18);
		wv_day.setValueTextSize(18);

		wv_year.setAdapter(new NumericWheelAdapter(BEGIN_YEAR, END_YEAR,null));
		wv_year.setmValueColor(0xff27abc5);
		// Converts the preset year to a wheel index, e.g. 1995 becomes 95.
		wv_year.setCurrentItem(year - BEGIN_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12,null));
		wv_month.setmValueColor(0xff27abc5);
		wv_month.setCurrentItem(month);

		// Sizes the day wheel for the preset month; February uses the leap-year rule, so 2000 gets
		// 29 days while 1900, divisible by 100 but not by 400, gets 28.
		if (list_big.contains(String.valueOf(month+1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31,null));
		} else if (list_little.contains(String.valueOf(month+1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30,null));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
				wv_day.setAdapter(new NumericWheelAdapter(1, 29,null));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28,null));
		}

		wv_day.setmValueColor(0xff27abc5);
		wv_day.setCurrentItem(day - 1);

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Recomputes the day range from the new year and the month currently shown, since
				// only February depends on the year.
				int year_num = newValue + BEGIN_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31,null));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30,null));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| (year_num % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29,null));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28,null));
				}
			}
		};

		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same sizing as the year listener, but driven by the new month and the year the
				// year wheel currently shows.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31,null));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30,null));
				} else {
					if (((wv_year.getCurrentItem() + BEGIN_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + BEGIN_YEAR) % 100 != 0)
							|| ((wv_year.getCurrentItem() + BEGIN_YEAR) % 400 == 0))
						wv_day.setAdapter(new NumericWheelAdapter(1, 29,null));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28,null));
				}
			}
		};

		// 添加"日"监听
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Clamps the day to the adapter's last value: with a 28-day adapter and index 30
				// selected, pitchDay 31 exceeds maxDay 28 and the selection moves to index 27.
				int maxDay 			= (Integer) wv_day.getLastItem();
				int pitchDay		= wv_day.getCurrentItem()+1;
				if(pitchDay > maxDay)
					wv_day.setCurrentItem(maxDay-1);
			}
		};

		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		wv_day.addChangingListener(wheelListener_day);
	}
	
	public void setOnDateSkipListener(OnDateSkipFinishListener l) {
		finishListener = l;
	}
	
	public void show() {
		super.show();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
			case MotionEvent.ACTION_UP :
				break;
		};
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// Wheel indices map back to a full year and a 1-based month and day before onFinish is
		// called; both buttons call finishListener, so it must be set before either is tapped.
		switch(v.getId()) {
		case R.id.birthday_sure :
			int year 	= wv_year.getCurrentItem() + BEGIN_YEAR;
			int month 	= wv_month.getCurrentItem() + 1;
			int day 	= wv_day.getCurrentItem() + 1;
			finishListener.onFinish(year, month, day);
			dismiss();
			break;
		case R.id.birthday_cancel :
			finishListener.onCancel();
			dismiss();
			break;
		}
	}

	public void setCalendarTime(int selectedYear, int selectedMonth,int selectedDay) {
		year 	= selectedYear;
		month 	= selectedMonth;
		day		= selectedDay;
	}
	
	public interface OnDateSkipFinishListener{
		public abstract void onFinish(int year,int month,int day);
		public abstract void onCancel();
	}
	
}
