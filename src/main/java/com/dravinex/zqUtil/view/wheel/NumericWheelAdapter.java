/*
 * Supplies the integers from minValue to maxValue inclusive to a wheel, as text, with an optional
 * format string.
 */
package com.dravinex.zqUtil.view.wheel;

/**
 * 数字轮转Adapter：minValue到maxValue的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	/**
	 * @param format String.format的格式，null时直接显示数字
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			// Out-of-range indexes give null, which WheelView treats as a row it should not draw.
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : String.valueOf(value);
	}

	@Override
	public int getMaximumLength() {
		// The digit count of the larger magnitude, plus one for a minus sign: -20 to 5 gives 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = String.valueOf(max).length();
		if (minValue < 0) {
			len++;
		}
		return len;
	}

	@Override
	public Object getFirstItem() {
		return minValue;
	}

	@Override
	public Object getLastItem() {
		return maxValue;
	}
}
