/*
 * A BaseDialog with empty preView and exec hooks and isListen returning false; it exposes the
 * three base constructors so callers can use the base dialog without adding behavior.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class SimpleDialog extends BaseDialog {

	public SimpleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public SimpleDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public SimpleDialog(Context context) {
		super(context);
	}
	
	@Override
	public void preView() {
	}

	@Override
	public void exec() {		
	}

	@Override
	public boolean isListen() {
		return false;
	}

}
