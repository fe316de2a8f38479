/*
 * Stand-in for the Facebook SDK's AppEventsLogger (analytics service, not served by any registry): keeps the
 * events it is given, in order, in EVENTS ("activateApp <screen>", "deactivateApp <screen>") for a run to read.
 */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Only records here; the SDK reports the activation to Facebook.
	 */
	public static void activateApp(Context context) {
		EVENTS.add("activateApp " + context.getClass().getSimpleName());
	}

	public static void deactivateApp(Context context) {
		EVENTS.add("deactivateApp " + context.getClass().getSimpleName());
	}
}
