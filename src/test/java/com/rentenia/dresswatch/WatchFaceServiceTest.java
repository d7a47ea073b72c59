/*
 * Robolectric tests that run ServiceWatchFaceBackground the way the watch system would, through
 * the engine's host* methods, with WearableHost standing in for the phone as the peer "phone".
 * Each test gets a fresh WearableHost and a connected phone. Preferences a test wants read at
 * creation are committed before start(). The test then delivers phone messages and runs the main
 * looper. It checks the stored preferences, the pixels of the drawn frame, the wake lock and the
 * messages the watch sent back to "phone".
 */
package com.rentenia.dresswatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The watch face as the watch system runs it, with the phone played through WearableHost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {
    /**
     * Primary and secondary colours, fully opaque, because count() matches pixels by exact ARGB
     * value.
     */
    static final int P = 0xFF0D3E52;
    static final int S = 0xFFF7C10F;

    SharedPreferences prefs;
    ServiceWatchFaceBackground service;
    CanvasWatchFaceService.Engine engine;

    /**
     * WearableHost is used through static calls, so it is reset before every test; "phone" is the
     * peer id that sent() and deliver() rely on.
     */
    @Before
    public void setUp() {
        WearableHost.reset();
        WearableHost.connectPeer("phone", "Phone");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * hostCreate must run before anything draws, because the engine's invalidate() does nothing
     * while it has no frame bitmap. The final idle() runs the draws and work posted to the main
     * looper during creation.
     */
    void start() {
        service = Robolectric.setupService(ServiceWatchFaceBackground.class);
        engine = service.onCreateEngine();
        engine.hostCreate(320, 320, true);
        engine.hostSetVisible(true);
        idle();
    }

    /**
     * Runs every task queued on the main looper; frames, message handlers and posted billing
     * callbacks all wait there until this is called.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the count-th message on path that this device sent to the phone. */
    static MessageEvent awaitSent(String path, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            List<MessageEvent> found = sent(path);
            if (found.size() >= count) {
                return found.get(count - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + count + " on " + path);
    }

    /**
     * Exact path match over everything sent to "phone", kept in the order WearableHost reports it.
     */
    static List<MessageEvent> sent(String path) {
        List<MessageEvent> found = new ArrayList<>();
        for (MessageEvent e : WearableHost.sentTo("phone")) {
            if (e.getPath().equals(path)) {
                found.add(e);
            }
        }
        return found;
    }

    /**
     * The handler's effects happen on the main looper, so it is idled before the caller asserts.
     */
    void deliver(String path, String json) {
        WearableHost.deliverMessage("phone", path, json.getBytes());
        idle();
    }

    /**
     * Exact equality: anti-aliased edge pixels with blended colours are not counted. A 320x320
     * frame has 102400 pixels to scan.
     */
    static int count(Bitmap frame, int color) {
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Alpha is ignored; for example 0xFF808080 passes, while P fails since its red 0x0D differs
     * from its green 0x3E.
     */
    static boolean greyOnly(Bitmap frame) {
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int c = frame.getPixel(x, y);
                if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) {
                    return false;
                }
            }
        }
        return true;
    }

    String gradeText() {
        return ((TextView) service.mFrameLayout.findViewById(R.id.grade)).getText().toString();
    }

    /**
     * Assumes the newest wake lock created is the service's own.
     */
    PowerManager.WakeLock wakeLock() {
        return ShadowPowerManager.getLatestWakeLock();
    }

    /**
     * Builds the payload of a /last_settings_used message with P/S colours, Fahrenheit,
     * lost_my_phone on and a colour list whose first pair is P,S; settings(1, 2) selects face 1
     * and timeout index 2.
     */
    String settings(int face, int timeout) {
        return "{\"last_primary_color\":" + P + ",\"last_secondary_color\":" + S + ",\"settings_temp\":\"fahr\","
                + "\"settings_time_format\":\"hh:mm\",\"settings_date_format\":\"MM/dd\",\"pax_parallax\":false,"
                + "\"lost_my_phone\":true,\"last_watchface\":" + face + ",\"screen_timeout\":" + timeout
                + ",\"array_colors\":[[" + P + "," + S + "],[1,2]]}";
    }

    @Test
    public void drawsEachFaceInTheStoredColoursAndAmbientInBlackAndWhite() {
        prefs.edit().putInt("primary_color", P).putInt("secondary_color", S).commit();
        start();
        for (int face = 0; face < 5; face++) {
            prefs.edit().putInt("last_watchface", face).commit();
            engine.hostSetAmbient(true);
            idle();
            Bitmap frame = engine.hostFrame();
            assertEquals(ServiceWatchFaceBackground.Watchface.values()[face], service.actual_watchface);
            assertTrue("face " + face, greyOnly(frame) && count(frame, Color.WHITE) > 0);
            engine.hostSetAmbient(false);
            idle();
            // frame is the same bitmap the engine keeps drawing into, so after leaving ambient and
            // idling it holds the interactive frame.
            assertTrue("face " + face + " primary", count(frame, P) > 300);
            assertTrue("face " + face + " secondary", count(frame, S) > 300);
        }
    }

    @Test
    public void colorsMessageStoresTheColoursAndWakesTheScreen() {
        start();
        deliver("/colors", "{\"primary_color\":" + P + ",\"secondary_color\":" + S + ",\"pax_parallax\":true}");
        assertEquals(P, prefs.getInt("primary_color", 0));
        assertEquals(S, prefs.getInt("secondary_color", 0));
        assertTrue(prefs.getBoolean("pax_parallax", false));
        assertTrue(wakeLock().isHeld());
        assertTrue(count(engine.hostFrame(), P) > 300);
    }

    @Test
    public void lastSettingsStoresSettingsFaceAndPairsAndWakesOnlyOnAChange() throws Exception {
        start();
        // Baseline, since start() may already have held the wake lock.
        int held = shadowOf(wakeLock()).getTimesHeld();
        deliver("/last_settings_used", settings(1, 2));
        assertEquals(P, prefs.getInt("primary_color", 0));
        assertEquals("fahr", prefs.getString("settings_temp", ""));
        assertEquals("hh:mm", prefs.getString("settings_time_format", ""));
        assertTrue(prefs.getBoolean("lost_my_phone", false));
        assertEquals(2, prefs.getInt("screen_timeout", 0));
        assertEquals(1, prefs.getInt("last_watchface", 0));
        assertEquals(ServiceWatchFaceBackground.Watchface.PIE, service.actual_watchface);
        assertEquals(P, new org.json.JSONArray(prefs.getString("array_colors", "")).getJSONArray(0).getInt(0));
        assertEquals(held + 1, shadowOf(wakeLock()).getTimesHeld());

        // The same settings again must not wake the screen a second time.
        deliver("/last_settings_used", settings(1, 2));
        assertEquals(held + 1, shadowOf(wakeLock()).getTimesHeld());
    }

    @Test
    public void weatherShowsTheTemperatureFromThePhone() {
        start();
        // No settings_temp is stored here, so the reading is shown in Celsius.
        deliver("/weather", "{\"grade\":\"21\",\"today\":800,\"tomorrow\":-1,\"twodays\":-1}");
        assertEquals("21", prefs.getString("grade", ""));
        assertEquals("21°C", gradeText());
    }

    @Test
    public void asksForSettingsAndSendsItsLocationOnCreationAndOnLeavingAmbient() throws Exception {
        start();
        // On creation the watch asks the phone for its settings with this payload and requests a
        // location update.
        assertEquals("lol", new String(awaitSent("/last_settings_used", 1).getData()));
        assertNotNull(WearableHost.locationRequest());
        Location here = new Location("fused");
        here.setLatitude(45.5);
        here.setLongitude(9.25);
        // Answering the pending location request makes the watch send the coordinates on /weather.
        WearableHost.setLocation(here);
        JSONObject coords = new JSONObject(new String(awaitSent("/weather", 1).getData()));
        assertEquals(45.5, coords.getDouble("latitude"), 0);
        assertEquals(9.25, coords.getDouble("longitude"), 0);

        // Entering ambient removes the location request. Leaving it sends a second settings
        // request, but within 200 ms no second /weather message and no new location request.
        engine.hostSetAmbient(true);
        assertNull(WearableHost.locationRequest());
        engine.hostSetAmbient(false);
        awaitSent("/last_settings_used", 2);
        Thread.sleep(200);
        assertEquals(1, sent("/weather").size());
        assertNull(WearableHost.locationRequest());
    }

    @Test
    public void phoneLostWhileLostMyPhoneIsOnVibrates() throws Exception {
        start();
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // With lost_my_phone unset, losing the phone must not vibrate.
        WearableHost.disconnectPeer("phone");
        assertNull(shadowOf(vibrator).getPattern());

        prefs.edit().putBoolean("lost_my_phone", true).commit();
        WearableHost.connectPeer("phone", "Phone");
        WearableHost.disconnectPeer("phone");
        // The vibration starts asynchronously, so the pattern is polled for up to about five
        // seconds.
        for (int i = 0; i < 500 && shadowOf(vibrator).getPattern() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(6, shadowOf(vibrator).getPattern().length);
    }

    @Test
    public void faceCodesZeroToFourPickTheFaceAndOtherCodesKeepIt() {
        start();
        for (int face = 0; face < 5; face++) {
            // Codes 0 to 4 pick the face by enum ordinal.
            deliver("/last_settings_used", settings(face, 0));
            assertEquals(ServiceWatchFaceBackground.Watchface.values()[face], service.actual_watchface);
        }
        // Code 7 keeps IOI, the face that code 4 set in the loop, and entering ambient doesn't
        // change it either.
        deliver("/last_settings_used", settings(7, 0));
        assertEquals(ServiceWatchFaceBackground.Watchface.IOI, service.actual_watchface);
        engine.hostSetAmbient(true);
        assertEquals(ServiceWatchFaceBackground.Watchface.IOI, service.actual_watchface);
    }

    @Test
    public void fahrenheitConvertsTheReadingAndShowsDashesWithoutOne() {
        // Set before start() so the first text drawn already uses Fahrenheit, showing dashes while
        // no reading is stored.
        prefs.edit().putString("settings_temp", "fahr").commit();
        start();
        assertEquals("--°F", gradeText());
        deliver("/weather", "{\"grade\":\"21\",\"today\":800}");
        // The stored reading stays "21" Celsius; 21 * 9 / 5 + 32 = 69.8 is shown as 69, so the
        // fraction is dropped.
        assertEquals("69°F", gradeText());
        // Unparseable JSON leaves the stored reading as it was.
        deliver("/weather", "not json");
        assertEquals("21", prefs.getString("grade", ""));
    }

    @Test
    public void aStaleLocationTimeSendsTheLastLocationAtOnceAFreshOneNothing() throws Exception {
        Location here = new Location("fused");
        here.setLatitude(1);
        here.setLongitude(2);
        WearableHost.setLocation(here);
        // A last update seven minutes old, with a location already known, makes start() send it at
        // once without requesting a new one. A second getWeather() right after sends nothing.
        prefs.edit().putLong("last_location_update", System.currentTimeMillis() - 7 * 60 * 1000).commit();
        start();
        awaitSent("/weather", 1);
        assertNull(WearableHost.locationRequest());
        service.getWeather();
        Thread.sleep(200);
        assertEquals(1, sent("/weather").size());
    }

    @Test
    public void theTimeoutIndexSetsHowLongTheScreenStaysOn() {
        start();
        // Seconds of screen-on time per timeout index. Index 6, past the distinct values, gives 5
        // s again. For index 2 the lock is still held after 19 s and released by 21 s.
        int[] seconds = {5, 10, 20, 30, 60, 99999, 5};
        for (int index = 0; index < seconds.length; index++) {
            prefs.edit().putInt("screen_timeout", index).commit();
            deliver("/colors", "{\"primary_color\":1,\"secondary_color\":2,\"pax_parallax\":false}");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds[index] - 1));
            assertTrue("index " + index, wakeLock().isHeld());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            assertFalse("index " + index, wakeLock().isHeld());
        }
    }
}
