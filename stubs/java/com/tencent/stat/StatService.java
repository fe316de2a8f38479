/*
 * Stand-in for the Tencent stat SDK's StatService (analytics service, not served by any registry): keeps the
 * events it is given, in order, in EVENTS ("onResume <screen>", "onPause <screen>") for a run to read.
 */
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		EVENTS.add("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		EVENTS.add("onPause " + context.getClass().getSimpleName());
	}
}
