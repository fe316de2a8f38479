/*
 * Fills a guess-result dialog with the current combo count and answer in exec, skipping either
 * view if its id is not found in the current content. setCombo and setAnswer only store values for
 * that step. The class sets no layout itself and, unlike the other dialogs here, returns true from
 * isListen.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.R;

public class GuessDialogRight extends BaseDialog 
{
	private int combo = 0;
	private String answer = "";

	public GuessDialogRight(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	public void preView() {
	}

	@Override
	public void exec() {
		TextView tvCombo = (TextView)findViewById(R.id.dialog_guess_combo);
		if(tvCombo != null)
			tvCombo.setText(""+combo);
		
		TextView tvAnswer = (TextView)findViewById(R.id.dialog_guess_answer);
		if(tvAnswer != null)
			tvAnswer.setText(answer);
	}

	@Override
	public boolean isListen() {
		return true;
	}
	
	public void setCombo(int combo)
	{
		this.combo = combo;
	}
	
	public void setAnswer(String answer)
	{
		this.answer = answer;
	}
	
	

}
