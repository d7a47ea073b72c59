/*
 * Tests the watch-face activity against a phone reply recorded earlier in the same test. The phone
 * service first answers /last_color_used from stored BLUE and YELLOW. That answer is kept, and the
 * host is reset to a watch linked to a phone peer. The face must show the time, then take colours
 * and weather from delivered messages. It must switch to white on black while dozing and restore
 * its colours on waking, and it sends /weather only once a location is set. Last, the recorded
 * phone answer is replayed and must recolour the face.
 */
package com.rentenia.dresswatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.Display;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The older face activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchFaceActivityTest {

    @Test
    public void showsTimeTakesColoursAndWeatherAndDimsWithTheDisplay() throws Exception {
        // The phone first: its service answers the face's /last_color_used with the stored colours.
        WearableHost.reset();
        WearableHost.connectPeer("watch", "Watch", "message_api_dresswatch");
        ServiceMobileBackground phone = Robolectric.setupService(ServiceMobileBackground.class);
        SharedPreferences phonePrefs = PreferenceManager.getDefaultSharedPreferences(phone);
        phonePrefs.edit().putInt("last_primary_color", Color.BLUE).putInt("last_secondary_color", Color.YELLOW).commit();
        phone.onMessageReceived(WearableHost.deliverMessage("watch", "/last_color_used", "lol".getBytes()));
        // Waits up to 500 passes of 10 ms for the phone service's reply, idling the looper each
        // time.
        for (int i = 0; i < 500 && WearableHost.sentTo("watch").isEmpty(); i++) {
            WatchFaceServiceTest.idle();
            Thread.sleep(10);
        }
        MessageEvent answer = WearableHost.sentTo("watch").get(0);
        assertEquals("/last_color_used", answer.getPath());
        // The phone's preferences are cleared once the answer is captured, so only the replayed
        // message can bring BLUE and YELLOW back later.
        phonePrefs.edit().clear().commit();

        // Then the watch.
        WearableHost.reset();
        // After the reset the only peer is the phone, so messages the face sends land under sentTo
        // for that peer.
        WearableHost.connectPeer("phone", "Phone");
        WatchFace activity = Robolectric.buildActivity(WatchFace.class).setup().get();
        WatchFaceServiceTest.idle();
        TextView hour = (TextView) activity.findViewById(R.id.hour);
        TextView grade = (TextView) activity.findViewById(R.id.grade);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), hour.getText().toString());

        int p = WatchFaceServiceTest.P;
        int s = WatchFaceServiceTest.S;
        // Delivery reaches the face directly, so the colour and grade asserts follow without an
        // idle.
        WearableHost.deliverMessage("phone", "/colors", ("{\"primary_color\":" + p + ",\"secondary_color\":" + s + "}").getBytes());
        WearableHost.deliverMessage("phone", "/weather", "{\"grade\":\"-3\",\"today\":800}".getBytes());
        assertEquals(p, hour.getCurrentTextColor());
        assertEquals(s, background(activity));
        // A grade string of -3 is shown as -3°C.
        assertEquals("-3°C", grade.getText().toString());

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Dozing must override the delivered colours with white text on a black background.
        shadowOf(display).setState(Display.STATE_DOZE);
        WatchFaceServiceTest.idle();
        assertEquals(Color.WHITE, hour.getCurrentTextColor());
        assertEquals(Color.BLACK, background(activity));

        shadowOf(display).setState(Display.STATE_ON);
        WatchFaceServiceTest.idle();
        assertEquals(p, hour.getCurrentTextColor());
        assertEquals(s, background(activity));
        // Waking again must send a /last_color_used request to the phone.
        WatchFaceServiceTest.awaitSent("/last_color_used", 1);
        // No location yet: no weather request, and the next wake asks again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("last_weather_update"));
        Location here = new Location("fused");
        here.setLatitude(45.5);
        here.setLongitude(9.2);
        WearableHost.setLocation(here);
        // A doze followed by a wake with a location set must send a /weather request carrying that
        // latitude and longitude.
        shadowOf(display).setState(Display.STATE_DOZE);
        shadowOf(display).setState(Display.STATE_ON);
        WatchFaceServiceTest.idle();
        JSONObject asked = new JSONObject(new String(WatchFaceServiceTest.awaitSent("/weather", 1).getData()));
        assertEquals(45.5, asked.getDouble("latitude"), 0);
        assertEquals(9.2, asked.getDouble("longitude"), 0);
        // The phone's recorded reply is delivered on its original path and must set the hour text
        // to BLUE and the background to YELLOW.
        WearableHost.deliverMessage("phone", answer.getPath(), answer.getData());
        WatchFaceServiceTest.idle();
        assertEquals(Color.BLUE, hour.getCurrentTextColor());
        assertEquals(Color.YELLOW, background(activity));
    }

    /**
     * Assumes the root frame's background is a ColorDrawable and returns its colour; any other
     * drawable makes the cast throw.
     */
    static int background(WatchFace activity) {
        return ((ColorDrawable) activity.findViewById(R.id.root_frame).getBackground()).getColor();
    }
}
