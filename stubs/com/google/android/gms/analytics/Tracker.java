// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android), which is not served
// here: a plain tracker that logs each hit under the tag "Analytics" instead of sending it. Auto activity
// tracking logs a screen view when an activity starts; exception reporting logs an uncaught exception
// before the previous handler gets it.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs hits rather than sending them: send copies the parameters, adds the tracking id under &tid
 * and logs the map, and the screen-view and exception hits reach the log through send too. Turning
 * exception reporting off keeps the installed handler, which then only forwards to the previous
 * one.
 */
public class Tracker {
    public static final String TAG = "Analytics";
    private final Application application;
    private final String trackingId;
    private Application.ActivityLifecycleCallbacks activityTracking;
    private boolean exceptionReporting;
    private boolean exceptionHandlerSet;

    Tracker(Application application, String trackingId) {
        this.application = application;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        Log.i(TAG, hit.toString());
    }

    public void enableAutoActivityTracking(boolean enabled) {
        if (enabled && activityTracking == null) {
            activityTracking = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "screenview");
                    hit.put("&cd", activity.getClass().getName());
                    send(hit);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            application.registerActivityLifecycleCallbacks(activityTracking);
        } else if (!enabled && activityTracking != null) {
            application.unregisterActivityLifecycleCallbacks(activityTracking);
            activityTracking = null;
        }
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
        if (enabled && !exceptionHandlerSet) {
            exceptionHandlerSet = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    if (exceptionReporting) {
                        Map<String, String> hit = new HashMap<>();
                        hit.put("&t", "exception");
                        hit.put("&exd", e.toString());
                        hit.put("&exf", "1");
                        send(hit);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
    }
}
