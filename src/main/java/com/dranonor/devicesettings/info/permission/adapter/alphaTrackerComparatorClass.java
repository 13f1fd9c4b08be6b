/*
 * Singleton Comparator that orders Tracker objects by name, ignoring case, so "alpha" sorts before
 * "Beta"; arguments that are not Tracker throw ClassCastException.
 */
package com.dranonor.devicesettings.info.permission.adapter;

import com.dranonor.devicesettings.info.permission.object.Tracker;

import java.util.Comparator;

public final class alphaTrackerComparatorClass implements Comparator {
	public static final alphaTrackerComparatorClass INSTANCE;

	private alphaTrackerComparatorClass() {
	}

	static {
		INSTANCE = new alphaTrackerComparatorClass();
	}


	public final int compare(Object obj, Object obj2) {
		Tracker firstTracker = (Tracker) obj, secondTracker = (Tracker) obj2;
		return firstTracker.name.compareToIgnoreCase(secondTracker.name);
	}
}
