/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (a feedback service with its own screens, not served by
 * any registry): opens nothing and records each call in EVENTS ("startFeedbackActivity <screen>"), for a run
 * to read.
 */
package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackAgent {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		EVENTS.add("startFeedbackActivity " + context.getClass().getSimpleName());
	}
}
