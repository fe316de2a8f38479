/*
 * Shows a festival notice with a title, an image and text from dialog_festival. The setters only
 * store values and exec copies them into the views looked up in preView, so they must be called
 * before exec runs. A tap on the layout, on the text or outside the dialog closes it.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.R;

public class FestivalDialog extends BaseDialog{
	
	private TextView title 		= null;
	private ImageView image 	= null;
	private TextView content 	= null;
	
	private String strTitle 	= null;
	private String strContent 	= null;
	private int imageId 		= 0;

	public FestivalDialog(Context context, int theme) {
		super(context, theme);
		setLinearLayout(R.layout.dialog_festival);
	}

	@Override
	public void preView() {
		title   = (TextView) layout.findViewById(R.id.festival_title);
		image 	= (ImageView) layout.findViewById(R.id.festival_image);
		content = (TextView) layout.findViewById(R.id.festival_content);
		
		layout.setOnClickListener(FestivalDialog.this);
		content.setOnClickListener(FestivalDialog.this);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void exec() {
		title.setText(strTitle);
		image.setImageResource(imageId);
		content.setText(strContent);
	}

	@Override
	public boolean isListen() {
		return false;
	}
	
	public void setTitle(String title) {
		this.strTitle = title;
	}
	
	public void setImage(int resId) {
		this.imageId = resId;
	}
	
	public void setContent(String text) {
		this.strContent = text;
	}

	@Override
	public void onClick(View v) {
		// Lets BaseDialog handle the click first, then closes on any tap.
		super.onClick(v);
		dismiss();
	}
}
