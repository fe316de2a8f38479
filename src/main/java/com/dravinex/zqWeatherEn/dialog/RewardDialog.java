/*
 * Shows a level-up or max-level message in a single text view, chosen in exec by getType. Type 0
 * builds the reward text and type 1 shows the full_level string. Tapping the layout or outside the
 * dialog closes it.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.growUp.GrowthSystem;

public class RewardDialog extends BaseDialog {

	private TextView rewardContent;

	private final int REWARD_TYPE = 0;
	private final int FULL_TYPE = 1;

	public RewardDialog(Context context, int theme) {
		super(context, theme);
		setLinearLayout(R.layout.dialog_reward);
	}

	@Override
	public void preView() {
		rewardContent = (TextView) layout.findViewById(R.id.reward_content);
		layout.setOnClickListener(RewardDialog.this);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void exec() {
		switch (getType()) {
		case REWARD_TYPE:
			rewardView();
			break;
		case FULL_TYPE:
			fullLevelView();
			break;
		}
	}

	@Override
	public boolean isListen() {
		return false;
	}

	private void rewardView() {
		int level = GrowthSystem.getInstance().getLevel();

		// Odd levels above 12 use a formatted string with just the number. Every other level,
		// including even ones above 12, indexes level_title by level, so that array needs an entry
		// at that index.
		if (level > 12 && level % 2 != 0) {
			rewardContent.setText(context.getString(R.string.levelup_title_hint,level));
		} else {

			String rank[] = context.getResources().getStringArray(R.array.level_title);
			String strArray[] = context.getResources().getStringArray(R.array.levelup_title_hint);
			// length holds span ends: the end of the text before the title, the end of the title,
			// and the end of the whole string, so only the rank title gets the highlight color.
			// For example, if strArray[0]+level+strArray[1] is 8 chars and the title is 5, the
			// highlight spans 8 to 13.
			int length[] = new int[3];

			String total = strArray[0] + level + strArray[1];
			length[0] = total.length();
			length[1] = length[0] + rank[level].length();

			total += rank[level] + strArray[2];
			length[2] = total.length();

			int color_normal = context.getResources().getColor(R.color.font_white);
			int color_highlight = context.getResources().getColor(R.color.sub_yellow);

			SpannableString sp = new SpannableString(total);
			sp.setSpan(new ForegroundColorSpan(color_normal),0, length[0], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(color_highlight),length[0], length[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(color_normal), length[1],length[2], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			rewardContent.setText(sp);

		}
	}

	private void fullLevelView() {
		String text = context.getResources().getString(R.string.full_level);
		rewardContent.setText(text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		dismiss();
	}
}
