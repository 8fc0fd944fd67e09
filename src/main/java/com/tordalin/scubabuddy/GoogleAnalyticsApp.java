/*
 * Application subclass that lazily builds one analytics Tracker per TrackerName and keeps it in
 * mTrackers, so activities that cast getApplication() to this class share the same tracker
 * instances. It also holds a srvWarningShown flag that lasts as long as the application object
 * does.
 */
package com.tordalin.scubabuddy;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/* Google Analytics stuff */
public class GoogleAnalyticsApp extends Application {
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-00000000-0";

	private boolean srvWarningShown = false;

	public static int GENERAL_TRACKER = 0;

	public enum TrackerName {
		APP_TRACKER,
		ECOMMERCE_TRACKER,
		GLOBAL_TRACKER,
	}

	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized, so two callers asking for the same key cannot each build a tracker. The first
	 * call for a key creates and stores the tracker, and later calls return the stored one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	public final boolean isSrvWarningShown() {
		return srvWarningShown;
	}

	public final void setSrvWarningShown(boolean srvWarningShown) {
		this.srvWarningShown = srvWarningShown;
	}
}
