/*
 * Stand-in for the Facebook SDK's ProfileTracker (sign-in service, not served by any registry): tracks from
 * its construction until stopTracking().
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * No startTracking or isTracking here, unlike the SDK.
 */
public abstract class ProfileTracker {
	static final List<ProfileTracker> TRACKERS = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		TRACKERS.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		TRACKERS.remove(this);
	}
}
