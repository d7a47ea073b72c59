/*
 * Starts ActivitySettings on a watch configuration, with a connected peer and three stored colour
 * arrays. It then taps one row and checks three things: the pair is written to preferences, it is
 * sent on /change_colors as JSON, and the activity finishes.
 */
package com.rentenia.dresswatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.wearable.view.WearableListView;

import com.google.android.gms.wearable.WearableHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The watch's list of saved pairs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class ActivitySettingsTest {

    @Test
    public void tappingASavedPairStoresItSendsItAndCloses() throws Exception {
        WearableHost.reset();
        WearableHost.connectPeer("phone", "Phone");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Of the three stored arrays, the last holds a single value, and the list is expected to
        // show two rows; the row at index 1 carries 3 and 4.
        prefs.edit().putString("array_colors", "[[1,2],[3,4],[5]]").commit();
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        WearableListView list = (WearableListView) activity.findViewById(R.id.wearable_list);
        WatchFaceServiceTest.idle();
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();
        assertEquals(3, prefs.getInt("primary_color", 0));
        assertEquals(4, prefs.getInt("secondary_color", 0));
        WatchFaceServiceTest.idle();
        // The sent payload is decoded as text and parsed as JSON, and its keys differ from the
        // preference keys checked above.
        JSONObject sent = new JSONObject(new String(WatchFaceServiceTest.awaitSent("/change_colors", 1).getData()));
        assertEquals(3, sent.getInt("primary_color_changed"));
        assertEquals(4, sent.getInt("secondary_color_changed"));
        // Polls every 10 ms for at most 500 rounds, about five seconds, and the assertion below
        // fails if the activity has still not finished by then.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }
}
