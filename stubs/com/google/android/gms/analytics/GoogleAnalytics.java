// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android), which is not
// served here: it hands out trackers that log each hit (see Tracker).
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private final Application application;

    private GoogleAnalytics(Application application) {
        this.application = application;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics((Application) context.getApplicationContext());
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(application, trackingId);
    }
}
