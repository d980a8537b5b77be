// Stand-in for the Google Analytics SDK's Tracker (an analytics service, not rebuilt here):
// sendView only logs the screen's name; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public void sendView(String screenName) {
		Log.d(Tracker.class.getCanonicalName(), "sendView: " + screenName);
	}
}
