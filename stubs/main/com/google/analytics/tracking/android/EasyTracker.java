// Stand-in for the Google Analytics SDK's EasyTracker (an analytics service, not rebuilt here):
// it hands out one Tracker that only logs the screens it is told about.
package com.google.analytics.tracking.android;

public class EasyTracker {

	private static Tracker tracker = new Tracker();

	public static Tracker getTracker() {
		return tracker;
	}
}
