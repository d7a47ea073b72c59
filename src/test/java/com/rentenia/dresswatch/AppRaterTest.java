/*
 * Drives AppRater.app_launched against a plain Robolectric activity and reads and writes
 * AppRater's preferences directly. launchSeventh presets the launch count and the first-launch
 * time so that a single call reaches the launch threshold. press clicks a dialog button and then
 * drains the main looper. The cases check four things: no dialog appears until both the launch and
 * the day thresholds are met; Rate opens the store and stops later prompts; Later resets both
 * counters; and after No, nothing is started and no later prompt appears.
 */
package com.rentenia.dresswatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * A long, so that daysAgo * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the same preferences file that AppRater uses, so the test can preset and inspect
        // its counters.
        prefs = activity.getSharedPreferences(AppRater.PREFS_NAME, 0);
    }

    private AlertDialog launch() {
        // Resetting first makes getLatestDialog return null when this launch shows no dialog,
        // instead of returning one left over from an earlier launch.
        ShadowDialog.reset();
        AppRater.app_launched(activity);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next launch is the seventh, and the first was the given number of days ago. */
    private AlertDialog launchSeventh(int daysAgo) {
        // The count is set one below the threshold, so the launch below brings it up to the
        // threshold; the first launch is dated daysAgo days back.
        prefs.edit().putLong("launch_count", AppRater.LAUNCHES_UNTIL_PROMPT - 1)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
        return launch();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs any work the click posted to the main looper before the test asserts on it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void asksOnlyPastBothLaunchesAndDays() {
        for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            assertNull("launch " + i, launch());
        }
        // After threshold-minus-one launches the stored count matches, showing that each call adds
        // exactly one.
        assertEquals(AppRater.LAUNCHES_UNTIL_PROMPT - 1, prefs.getLong("launch_count", 0));
        // seven launches on the first day: not yet
        assertNull(launch());
        // One day short of the limit gives no dialog even with enough launches, while exactly
        // DAYS_UNTIL_PROMPT days does show it.
        assertNull(launchSeventh(AppRater.DAYS_UNTIL_PROMPT - 1));
        AlertDialog dialog = launchSeventh(AppRater.DAYS_UNTIL_PROMPT);
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rateOpensTheStoreAndNeverAsksAgain() {
        press(launchSeventh(AppRater.DAYS_UNTIL_PROMPT), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // Even ten days past the limit with enough launches, no dialog appears once Rate has been
        // pressed.
        assertNull(launchSeventh(AppRater.DAYS_UNTIL_PROMPT + 10));
    }

    @Test
    public void laterStartsBothCountsOverAndNeverStopsAsking() {
        press(launchSeventh(AppRater.DAYS_UNTIL_PROMPT), AlertDialog.BUTTON_NEUTRAL);
        // Later sets launch_count back to 0 and the first-launch date to within a day of now,
        // without setting dontshowagain, so the very next launch shows nothing.
        assertEquals(0, prefs.getLong("launch_count", -1));
        assertTrue(System.currentTimeMillis() - prefs.getLong("date_firstlaunch", 0) < DAY);
        assertFalse(prefs.getBoolean("dontshowagain", false));
        assertNull(launch());

        // After No, no activity is started, and even ten extra days with enough launches give no
        // dialog.
        press(launchSeventh(AppRater.DAYS_UNTIL_PROMPT), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(launchSeventh(AppRater.DAYS_UNTIL_PROMPT + 10));
    }
}
