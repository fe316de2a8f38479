/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (analytics service, not served by any registry): keeps
 * the events it is given, in order, in EVENTS ("onResume <screen>", "onPause <screen>", "onEvent <id>",
 * "onEvent <id> <label>") for a run to read.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		EVENTS.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		EVENTS.add("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		EVENTS.add("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		EVENTS.add("onEvent " + eventId + " " + label);
	}
}
