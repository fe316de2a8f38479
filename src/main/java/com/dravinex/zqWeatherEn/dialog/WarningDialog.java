/*
 * Shows a warning with a title, an icon and text. The setters only store values, preView looks up
 * the views, and exec copies the stored values into them. So the setters must come before exec,
 * and preView must run before exec. Any click on the background or on the content dismisses the
 * dialog.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.R;

public class WarningDialog extends BaseDialog {

	private TextView title = null;
	private ImageView icon = null;
	private TextView content = null;

	private String strTitle = null;
	private String strContent = null;
	private int iconId = 0;

	public WarningDialog(Context context, int theme) {
		super(context, theme);
		setLinearLayout(R.layout.dialog_warning);
	}

	@Override
	public void preView() {
		title = (TextView) layout.findViewById(R.id.warning_title);
		icon = (ImageView) layout.findViewById(R.id.warning_icon);
		content = (TextView) layout.findViewById(R.id.warning_content);
		setCanceledOnTouchOutside(true);
		layout.setOnClickListener(this);
		content.setOnClickListener(this);
	}

	@Override
	public void exec() {
		title.setText(strTitle);
		icon.setImageResource(iconId);
		content.setText(strContent);
	}

	@Override
	public boolean isListen() {
		return false;
	}

	public void setTitle(String title) {
		// Only stored here; the view shows it when exec next runs.
		strTitle = title;
	}

	public void setIcon(int resId) {
		iconId = resId;
	}

	public void setContent(String content) {
		strContent = content;
	}

	@Override
	public void onClick(View v) {
		// Base handling runs first, then the dialog closes for any view registered with this
		// listener.
		super.onClick(v);
		dismiss();
	}
}
