package com.dravinex.zqWeatherEn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.R;

public class WaitingDialog extends Dialog {

	/**
	 * Holds the most recently created dialog.
	 */
	private static WaitingDialog waitingDialog = null;

	private WaitingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static WaitingDialog createDialog(Context context, int theme) {
		// Each call replaces the static field; setMessage writes to the dialog it is called on.
		waitingDialog = new WaitingDialog(context, theme);
		waitingDialog.setContentView(R.layout.dialog_waiting);
		// Touches outside do not close it.
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.findViewById(R.id.waiting_icon).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.my_custom_pb));
		return waitingDialog;
	}

	public WaitingDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.waiting_content);
		// If the layout has no waiting_content view, the message is silently dropped.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
