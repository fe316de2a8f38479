/*
 * Dialog for picking today's mood face and optionally writing a note, then saving to the mood
 * calendar. `preView` builds the five faces and binds the views, and `exec` depends on them to
 * show the guide and highlight the current choice. `onClick` sets the mood in `Config`, opens the
 * text box, or saves through `MoodDb`, then notifies `dialogcallback` and dismisses.
 */
package com.dravinex.zqWeatherEn.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravinex.zqUtil.db.MoodDb;
import com.dravinex.zqWeatherEn.Config;
import com.dravinex.zqWeatherEn.R;
import com.dravinex.zqWeatherEn.UmengCustomEvent;

/**
 * 记录今天的心情：五个表情选一个（Config.setMood），笔按钮写几句话，完成后存进心情日历
 */
public class MoodDialog extends BaseDialog {

	/**
	 * One colour per face; the position plus 1 is the feeling value stored by `Config.setMood`.
	 */
	private static final int[] FACE_COLORS = { R.color.mood_1, R.color.mood_2, R.color.mood_3, R.color.mood_4,
			R.color.mood_5 };

	private LinearLayout faces;
	private EditText text;
	private View guide;

	public MoodDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setLinearLayout(R.layout.dialog_mood);
	}

	/**
	 * 表情 feeling（1..5）：名字和颜色
	 */
	public static void setFace(TextView face, int feeling) {
		// `feeling` must be 1 to 5; the value is shifted to a zero-based index for both the name
		// array and `FACE_COLORS`.
		face.setText(face.getResources().getStringArray(R.array.mood_names)[feeling - 1]);
		face.setBackgroundResource(FACE_COLORS[feeling - 1]);
	}

	@Override
	protected void preView() {
		faces = (LinearLayout) findViewById(R.id.mood_faces);
		text = (EditText) findViewById(R.id.mood_text);
		guide = findViewById(R.id.mood_guide);
		// 12 dp converted to pixels; at density 2.0 that is 24 px of padding on each side.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (int i = 1; i <= FACE_COLORS.length; i++) {
			TextView face = new TextView(context);
			setFace(face, i);
			face.setPadding(pad, pad, pad, pad);
			// The Integer tag holds the feeling value and is how `onClick` tells a face from the
			// pen and finish buttons.
			face.setTag(i);
			face.setOnClickListener(this);
			faces.addView(face);
		}
		findViewById(R.id.mood_pen).setOnClickListener(this);
		findViewById(R.id.mood_finish).setOnClickListener(this);
	}

	@Override
	protected void exec() {
		guide.setVisibility(Config.getConfig().isGuideChangeMoon() ? View.GONE : View.VISIBLE);
		showFace();
	}

	private void showFace() {
		int feeling = Config.getConfig().getMood();
		for (int i = 0; i < faces.getChildCount(); i++) {
			// Child index i shows feeling i + 1; the selected face is fully opaque and the rest
			// are dimmed to 0.4.
			faces.getChildAt(i).setAlpha(i + 1 == feeling ? 1f : 0.4f);
		}
	}

	@Override
	protected boolean isListen() {
		return false;
	}

	@Override
	public void onClick(View v) {
		Config config = Config.getConfig();
		if (v.getTag() instanceof Integer) {
			config.setMood((Integer) v.getTag());
			config.finishGuideChangeMoon();
			guide.setVisibility(View.GONE);
			UmengCustomEvent.changeFace(context);
			showFace();
		} else if (v.getId() == R.id.mood_pen) {
			UmengCustomEvent.clickPen(context);
			text.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.mood_finish) {
			// A stored mood of 0 or less means no face has been picked yet, so nothing is saved.
			if (config.getMood() <= 0) {
				Toast.makeText(context, R.string.mood_choose, Toast.LENGTH_SHORT).show();
				return;
			}
			// 没打开笔就只存表情，保留当天已写的话
			boolean isEdit = text.getVisibility() == View.VISIBLE;
			if (isEdit) {
				MoodDb.saveMood(context, text.getText().toString());
			} else {
				MoodDb.saveMood(context);
			}
			UmengCustomEvent.clickMoodFinish(context, isEdit);
			// The tips flag and the callback run before dismissing, so the caller can refresh its
			// own view.
			config.setMoodUpdateTips(1);
			if (dialogcallback != null) {
				dialogcallback.dialogExec("");
			}
			dismiss();
		}
		// Every click, including after dismiss, is still passed on to `BaseDialog.onClick`.
		super.onClick(v);
	}
}
