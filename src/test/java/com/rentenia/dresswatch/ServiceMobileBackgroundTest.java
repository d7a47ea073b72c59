/*
 * Drives the phone-side background service by handing it messages as if they came from a connected
 * watch peer, then checks what it stores in default shared preferences and what it sends back
 * through WearableHost. Each test calls deliver and then polls with sent, and tearDown stops the
 * local weather server when one was started. Weather tests point the service at that server
 * through a preference and read its logged requests to see which API key each call used. Purchased
 * faces are faked through Owned.
 */
package com.rentenia.dresswatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.Owned;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.OpenWeatherMapServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceMobileBackgroundTest {

    private ServiceMobileBackground service;
    private SharedPreferences prefs;
    private OpenWeatherMapServer server;

    @Before
    public void setUp() {
        // Host and purchase state are cleared first, so the message counts the tests assert start
        // from zero.
        WearableHost.reset();
        Owned.clear();
        // apiKeyIndex is static, so it is set back to 0 here; otherwise the key position left by
        // one test would decide which key the next test's first request uses.
        ServiceMobileBackground.apiKeyIndex = 0;
        WearableHost.connectPeer("watch", "Watch", "message_api_dresswatch");
        service = Robolectric.setupService(ServiceMobileBackground.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(service);
    }

    @After
    public void tearDown() {
        Owned.clear();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Encodes the text as UTF-8 in a message from the watch peer and calls the service's handler
     * directly on the test thread.
     */
    private void deliver(String path, String data) {
        MessageEvent event = WearableHost.deliverMessage("watch", path, data.getBytes(StandardCharsets.UTF_8));
        service.onMessageReceived(event);
    }

    /** What the watch received once `count` messages arrived, or after `millis` ms. */
    private List<MessageEvent> sent(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass idles the main looper so posted work runs, and stops early once count messages
        // are there; the do-while runs at least once, so sent(2, 0) still makes one pass. If count
        // is never reached it waits the whole time, which is how a test shows that nothing was
        // sent.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (WearableHost.sentTo("watch").size() >= count) {
                break;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // A last idle picks up work posted during the final sleep before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return WearableHost.sentTo("watch");
    }

    private JSONObject json(MessageEvent event) throws Exception {
        return new JSONObject(new String(event.getData(), StandardCharsets.UTF_8));
    }

    /**
     * Must run before the /weather message, since the service finds the server only through the
     * openweathermap_url preference.
     */
    private void startWeatherServer() throws Exception {
        server = new OpenWeatherMapServer(0);
        server.start();
        prefs.edit().putString("openweathermap_url", server.getBaseUrl()).commit();
    }

    @Test
    public void changeColorsStoresTheColors() throws Exception {
        deliver("/change_colors", "{\"primary_color_changed\":-16777088,\"secondary_color_changed\":-256}");
        assertEquals(-16777088, prefs.getInt("last_primary_color", 0));
        assertEquals(-256, prefs.getInt("last_secondary_color", 0));
        // Waits the full 200 ms for a message that never comes: a colour change alone sends
        // nothing to the watch.
        assertEquals(0, sent(1, 200).size());
    }

    @Test
    public void weatherFetchesStoresAndRepliesTryingTheNextKey() throws Exception {
        startWeatherServer();
        // Key 1 is refused, so the test expects the first request to carry key 1 and the last one
        // key 2, then one reply whose grade matches the stored grade and whose full JSON is stored
        // as forecast.
        server.refuseKey("YOUR_OPENWEATHERMAP_API_KEY_1");
        deliver("/weather", "{\"latitude\":45.46,\"longitude\":9.19}");

        List<MessageEvent> replies = sent(1, 10000);
        assertEquals(1, replies.size());
        assertEquals("/weather", replies.get(0).getPath());
        JSONObject reply = json(replies.get(0));
        assertEquals(prefs.getInt("grade", -999), reply.getInt("grade"));
        assertEquals("openweathermap", reply.getString("provider"));
        assertTrue(reply.getInt("tomorrow") >= 200);
        assertEquals(reply.toString(), prefs.getString("forecast", null));
        List<String> requests = server.getRequests();
        assertTrue(requests.get(0).contains("lon=9.19&lat=45.46&units=metric&appid=YOUR_OPENWEATHERMAP_API_KEY_1"));
        assertTrue(requests.get(requests.size() - 1).endsWith("appid=YOUR_OPENWEATHERMAP_API_KEY_2"));
    }

    @Test
    public void everyKeyRefusedSendsNothingAndTheNextRequestStartsAgain() throws Exception {
        startWeatherServer();
        // Every key in the service's own list is refused, so no call can succeed.
        for (String key : service.apiKeys) {
            server.refuseKey(key);
        }
        deliver("/weather", "{\"latitude\":-33.9,\"longitude\":18.4}");
        long end = System.currentTimeMillis() + 10000;
        // Polls until the shared static index reaches 2, the third key, or ten seconds pass, and
        // only then checks for silence, a last request with key 3, and no stored grade or
        // forecast.
        while (ServiceMobileBackground.apiKeyIndex < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, sent(1, 300).size());
        assertTrue(server.getRequests().get(server.getRequests().size() - 1).endsWith("appid=YOUR_OPENWEATHERMAP_API_KEY_3"));
        assertTrue(!prefs.contains("grade") && !prefs.contains("forecast"));

        // The keys work again: the next request is answered.
        server.stop();
        // A fresh server refuses no key, and a first request carrying key 1 shows that rotation
        // started again from the beginning.
        startWeatherServer();
        deliver("/weather", "{\"latitude\":-33.9,\"longitude\":18.4}");
        assertEquals(1, sent(1, 10000).size());
        assertTrue(server.getRequests().get(0).endsWith("appid=YOUR_OPENWEATHERMAP_API_KEY_1"));
    }

    @Test
    public void lastSettingsUsedSendsSettingsAndPairs() throws Exception {
        // With empty preferences the reply carries defaults: grade, HH:mm, face 0 and five colour
        // pairs, with pair 4 taken from the two static colour arrays.
        deliver("/last_settings_used", "");
        JSONObject reply = json(sent(1, 5000).get(0));
        assertEquals("grade", reply.getString("settings_temp"));
        assertEquals("HH:mm", reply.getString("settings_time_format"));
        assertEquals(0, reply.getInt("last_watchface"));
        JSONArray pairs = reply.getJSONArray("array_colors");
        assertEquals(5, pairs.length());
        assertEquals((int) ServiceMobileBackground.primary_colors_array[4], pairs.getJSONArray(4).getInt(0));
        assertEquals(ServiceMobileBackground.secondary_colors_array[4], pairs.getJSONArray(4).getInt(1));

        ArrayList<int[]> saved = new ArrayList<>();
        saved.add(new int[]{0xFF112233, 0xFF445566});
        SerializeOBJ.writeObjectToMemory(service, ServiceMobileBackground.file_name_array, saved);
        prefs.edit().putString("settings_temp", "fahr").putString("settings_date_format", "MM/dd")
                .putInt("last_watchface", 4).putInt("screen_timeout", 5).putBoolean("lost_my_phone", true).commit();
        deliver("/last_settings_used", "");
        // sentTo keeps every message since setUp, so the second reply is at index 1; sent(2, 0)
        // re-reads the list in one pass to check its path.
        reply = json(sent(2, 5000).get(1));
        assertEquals("/last_settings_used", sent(2, 0).get(1).getPath());
        assertEquals("fahr", reply.getString("settings_temp"));
        assertEquals("MM/dd", reply.getString("settings_date_format"));
        assertEquals(4, reply.getInt("last_watchface"));
        assertEquals(5, reply.getInt("screen_timeout"));
        assertTrue(reply.getBoolean("lost_my_phone"));
        // The saved pair comes back as signed ints: 0xFF112233 is -15654349 and 0xFF445566 is
        // -12298906.
        assertEquals("[[-15654349,-12298906]]", reply.getJSONArray("array_colors").toString());
    }

    @Test
    public void activityRingsTurningOnlySilentToNormal() {
        AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Silent turns to normal on the activity message, while vibrate is left as it is.
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        deliver("/dresswatch_activity", "");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());

        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        deliver("/dresswatch_activity", "");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
    }

    @Test
    public void faceNotBoughtIsResetOnTheWatch() throws Exception {
        // Only SKU_PAX is owned, and with face 2 stored the colour change sends one message that
        // sets the watch to face 1.
        Owned.add(BillingHandler.SKU_PAX);
        prefs.edit().putInt("last_watchface", 2).commit();
        deliver("/change_colors", "{\"primary_color_changed\":1,\"secondary_color_changed\":2}");
        List<MessageEvent> messages = sent(1, 5000);
        assertEquals(1, messages.size());
        assertEquals(1, json(messages.get(0)).getInt("last_watchface"));

        // the bought face stays
        prefs.edit().putInt("last_watchface", 3).commit();
        deliver("/change_colors", "{\"primary_color_changed\":1,\"secondary_color_changed\":2}");
        // With face 3 stored nothing more is sent, so the list still holds only the earlier
        // message.
        assertEquals(1, sent(2, 300).size());
    }
}
