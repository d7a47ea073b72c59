/*
 * Checks the settings activity and the donate screen under Robolectric. Spinner and switch changes
 * must land in default shared preferences, and a new activity must read them back into its
 * controls. The reset, donate and back buttons must change preferences, start an activity or
 * finish with a result. On the donate screen the test reads BillingHandler's log tag and asserts
 * that nothing was bought.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Holds spinner ids in the same order as the chosen positions in the first test, so index i
     * pairs a spinner with its position.
     */
    private static final int[] SPINNERS = {R.id.settings_spinner_time, R.id.settings_spinner_date,
            R.id.settings_spinner_units, R.id.settings_spinner_weather_provider, R.id.settings_spinner_screen_timeout};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachControlIsStoredAndRestored() {
        Settings settings = Robolectric.setupActivity(Settings.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // Positions 1, 1, 1, 1 and 5 are expected to store hh:mm, MM/dd, fahr, yahooweather and
        // the int 5.
        int[] chosen = {1, 1, 1, 1, 5};
        for (int i = 0; i < SPINNERS.length; i++) {
            ((Spinner) settings.findViewById(SPINNERS[i])).setSelection(chosen[i]);
            // Spinner selection callbacks are posted to the main looper, so each selection must be
            // idled before its preference is written. The switch listener runs at once and needs
            // no idle.
            idle();
        }
        ((Switch) settings.findViewById(R.id.switch_lost_my_phone)).setChecked(true);
        assertEquals("hh:mm", prefs.getString("settings_time_format", null));
        assertEquals("MM/dd", prefs.getString("settings_date_format", null));
        assertEquals("fahr", prefs.getString("settings_temp", null));
        assertEquals("yahooweather", prefs.getString("settings_weather_provider", null));
        assertEquals(5, prefs.getInt("screen_timeout", -1));
        assertTrue(prefs.getBoolean("lost_my_phone", false));

        // A second activity built from the same preferences must show every stored position and
        // the checked switch.
        Settings restored = Robolectric.setupActivity(Settings.class);
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(chosen[i], ((Spinner) restored.findViewById(SPINNERS[i])).getSelectedItemPosition());
        }
        assertTrue(((Switch) restored.findViewById(R.id.switch_lost_my_phone)).isChecked());
    }

    @Test
    public void resetTutorialDonateAndFinish() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Both tutorial flags are set to false before the activity starts, so the reset click must
        // be the thing that turns them true.
        prefs.edit().putBoolean("tutorial_pick_color", false).putBoolean("tutorial_home", false).commit();
        Settings settings = Robolectric.setupActivity(Settings.class);

        settings.findViewById(R.id.settings_reset_tutorial).performClick();
        assertTrue(prefs.getBoolean("tutorial_pick_color", false) && prefs.getBoolean("tutorial_home", false));
        assertEquals(settings.getString(R.string.tutorial_resetted), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.settings_donate).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Donate.class.getName(), started.getComponent().getClassName());

        // Back finishes with RESULT_OK and a save_settings extra set to true.
        settings.findViewById(R.id.settings_back).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("save_settings", false));
    }

    @Test
    public void donateReachesTheStoreAndNothingIsBought() {
        Donate donate = Robolectric.setupActivity(Donate.class);
        Button button = (Button) donate.findViewById(R.id.donate_button);
        // The button's enabled state and price label are set from posted work, so the looper is
        // idled before they are read.
        idle();
        assertTrue(button.isEnabled());
        assertEquals("Donate €1.99", button.getText().toString());

        button.performClick();
        idle();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingHandler")) {
            logged.add(item.msg);
        }
        // The test expects exactly these two BillingHandler log lines, in this order, and an empty
        // purchase list.
        assertEquals("[purchase flow: 0, no purchase: 1]", logged.toString());
        assertTrue(donate.billingHandler.getPurchasedItems().isEmpty());
    }
}
