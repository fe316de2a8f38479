/*
 * Stand-in for the Facebook SDK's Profile (sign-in service, not served by any registry): the profile of the
 * one local account while it is logged in; setting it tells every ProfileTracker.
 */
package com.facebook;

import java.util.ArrayList;

public class Profile {
	private static Profile current;

	private final String id;
	private final String firstName;
	private final String middleName;
	private final String lastName;
	private final String name;

	public Profile(String id, String firstName, String middleName, String lastName, String name) {
		this.id = id;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.name = name;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	/**
	 * Tells trackers at once, even when unchanged; the SDK broadcasts only a change.
	 */
	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.TRACKERS)) {
			tracker.onCurrentProfileChanged(old, profile);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}
}
