/*
 * Same edit-and-send flow as `ShareEditActivity`, but prefilled with the guess-share string.
 */
package com.dravinex.zqWeatherEn.activity;

import com.dravinex.zqWeatherEn.R;

/**
 * 竞猜截图分享到新浪微博的编辑界面
 */
public class SinaEditActivity extends ShareEditActivity {

	@Override
	protected String getShareText() {
		return getString(R.string.guess_share);
	}
}
