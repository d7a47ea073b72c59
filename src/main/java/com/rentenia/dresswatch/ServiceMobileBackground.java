/*
 * Runs on the phone as a Wear OS listener service that answers messages from a paired watch,
 * choosing its action by the message path. onMessageReceived stores colors sent by the watch,
 * plays a notification sound, starts a weather forecast fetch, or replies with stored settings and
 * color pairs. Every reply goes through sendMessage on the path of the message that triggered it.
 * A billing check runs alongside and, when purchases exist but lack the item for the stored watch
 * face 2 or 3, sends settings with watch face 1. The forecast task issues a Volley request,
 * reduces the answer to a temperature and three day-condition ids, caches that in preferences and
 * sends it, stepping through the API keys with the static apiKeyIndex on failure.
 */
package com.rentenia.dresswatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMobileBackground extends WearableListenerService {

    /**
     * Capability that watch nodes must advertise to receive replies; sendMessage looks up only
     * this entry in the capability map and ignores nodes reached through any other capability.
     */
    private static final String MESSAGE_API_CAPABILITY_NAME = "message_api_dresswatch";
    /**
     * Keys tried in list order by fetchForecast; apiKeyIndex selects the current one and
     * apiKeyCount bounds how far a retry can advance.
     */
    protected final ArrayList<String> apiKeys = new ArrayList<String>() {
        private static final long serialVersionUID = 2873563427529829118L;

        {
            add("YOUR_OPENWEATHERMAP_API_KEY_1");
            add("YOUR_OPENWEATHERMAP_API_KEY_2");
            add("YOUR_OPENWEATHERMAP_API_KEY_3");
        }
    };
    /**
     * Computed once from the three entries above, so it is 3 and a retry can advance apiKeyIndex
     * no further than 2.
     */
    int apiKeyCount = apiKeys.size();

    /**
     * Returns at once: the capability query and each send run on a new thread and on Task
     * callbacks, so callers get no delivery result, and failures are only printed or logged.
     * FILTER_ALL asks for nodes whether or not they are currently reachable.
     */
    private void sendMessage(final String path, final String toSend) {
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Task<Map<String, CapabilityInfo>> capabilityListTask =
                                Wearable.getCapabilityClient(getApplicationContext())
                                        .getAllCapabilities(CapabilityClient.FILTER_ALL);
                        capabilityListTask.addOnSuccessListener(
                                new OnSuccessListener<Map<String, CapabilityInfo>>() {
                                    @Override
                                    public void onSuccess(Map<String, CapabilityInfo> capabilityInfoMap) {
                                        Set<Node> connectedNodes = new HashSet<>();
                                        String text;
                                        // With an empty capability map nothing is sent; the map is
                                        // only logged.
                                        if (!capabilityInfoMap.isEmpty()) {
                                            // If this capability is missing, connectedNodes stays
                                            // empty, no send happens and the log reports that no
                                            // device was found.
                                            CapabilityInfo capabilityInfo = capabilityInfoMap.get(MESSAGE_API_CAPABILITY_NAME);
                                            if (capabilityInfo != null) {
                                                connectedNodes.addAll(capabilityInfo.getNodes());
                                            }

                                            List<String> names = new ArrayList<>();
                                            for (Node node : connectedNodes) {
                                                names.add(node.getDisplayName());
                                                try {
                                                    // The payload is sent as UTF-8 bytes to every node
                                                    // under the capability, on the caller's path, so the
                                                    // watch can match the reply to its request.
                                                    Task<Integer> sendTask = Wearable.getMessageClient(getApplicationContext()).sendMessage(node.getId(), path, toSend.getBytes("UTF-8"));
                                                    sendTask.addOnSuccessListener(
                                                            new OnSuccessListener<Integer>() {
                                                                @Override
                                                                public void onSuccess(Integer integer) {
                                                                    Log.i("sendMessage", "success send message" + integer);
                                                                }
                                                            }
                                                    );
                                                    sendTask.addOnFailureListener(
                                                            new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                    );
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // The joined display names are only used for this log
                                            // line and play no part in sending.
                                            String nodesAll = names.isEmpty() ? "No connected device was found for the given capabilities" : TextUtils.join(",", names);
                                            text = "Connected Nodes: " + nodesAll;
                                        } else {
                                            text = "capabilityinfomap empty: " + capabilityInfoMap.toString();
                                        }
                                        Log.i("WEARABLE_TEST", text);

                                    }
                                }
                        );
                    } catch (Exception r) {
                        r.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception n) {
            n.printStackTrace();
        }
    }

    /**
     * Builds the same payload as the /last_settings_used reply, except that last_watchface is
     * replaced by newWatchface; the stored preference itself is left unchanged. JSONException from
     * the put calls before the try block propagates to the caller.
     */
    protected void sendSettings(int newWatchface, final MessageEvent messageEvent) throws JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        JSONObject toSend = new JSONObject();
        toSend.put("last_primary_color", prefs.getInt("last_primary_color", Color.BLACK));
        toSend.put("last_secondary_color", prefs.getInt("last_secondary_color", Color.WHITE));
        toSend.put("settings_temp", prefs.getString("settings_temp", "grade"));
        toSend.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
        toSend.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
        toSend.put("last_watchface", newWatchface);
        toSend.put("screen_timeout", prefs.getInt("screen_timeout", 0));
        toSend.put("pax_parallax", prefs.getBoolean("pax_parallax", false));
        toSend.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
        try {
            // Reads the serialized list of [primary, secondary] pairs; when none is stored it
            // seeds the list from indexes 0 to 4 of the static color arrays and writes it back, so
            // later reads find it. Any failure in this block only drops array_colors; the message
            // is still sent.
            ArrayList<int[]> colors = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
            if (colors == null) {
                colors = new ArrayList<int[]>();
                for (int i = 0; i < 5; i++) {
                    // primary_colors_array holds Integer objects, auto-unboxed into this int pair.
                    colors.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                }
                SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, colors);


            }
            JSONArray outerJson = new JSONArray();

            // Each int[] becomes a two-element array; the seeded list yields five of them, the
            // first being [Color.BLACK, Color.WHITE], that is [-16777216, -1].
            for (int i = 0; i < colors.size(); i++) {
                JSONArray actualJson = new JSONArray();
                actualJson.put(0, colors.get(i)[0]);
                actualJson.put(1, colors.get(i)[1]);
                outerJson.put(actualJson);
            }
            // "array_colors" : [[primary, secondary], ...]
            toSend.put("array_colors", outerJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage(messageEvent.getPath(), toSend.toString());
    }

    /**
     * Starts the billing check first and then handles the path; the check's Runnable and the path
     * handling are independent, and a failure in either path branch is caught by the outer catch
     * and only printed.
     */
    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            final BillingHandler billing = new BillingHandler(getApplicationContext());
            billing.init(new Runnable() {
                @Override
                public void run() {
                    // A null or empty purchase list causes no change of watch face; the check acts
                    // only when some purchase exists.
                    if (billing.getPurchasedItems() != null && !billing.getPurchasedItems().isEmpty()) {
                        boolean labyrinth = false;
                        boolean pax = false;
                        for (Purchase item : billing.getPurchasedItems()) {
                            // Matching is by substring of the SKU, so any SKU containing
                            // "labyrinth" or "pax" counts as owned.
                            if (item.getSku().contains("labyrinth")) {
                                labyrinth = true;
                            }
                            if (item.getSku().contains("pax")) {
                                pax = true;
                            }
                        }
                        // Example: purchases hold only a SKU containing "pax" and the stored face
                        // is 2, so labyrinth stays false and settings go out with face 1 on the
                        // incoming path. Faces 2 and 3 exclude each other, so at most one of these
                        // two sends happens.
                        if (!labyrinth && prefs.getInt("last_watchface", 0) == 2) {
                            try {
                                sendSettings(1, messageEvent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!pax && prefs.getInt("last_watchface", 0) == 3) {
                            try {
                                sendSettings(1, messageEvent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
            Log.i("Msg received", "" + new String(messageEvent.getData()));
            Log.i("Path received", messageEvent.getPath() + "");
            // Expects JSON with integer fields primary_color_changed and secondary_color_changed;
            // if either is missing, getInt throws before apply, so neither color is saved.
            if (messageEvent.getPath().equalsIgnoreCase("/change_colors")) {
                SharedPreferences.Editor editor = prefs.edit();
                JSONObject jObject = new JSONObject(new String(messageEvent.getData()));
                editor.putInt("last_primary_color", jObject.getInt("primary_color_changed"));
                editor.putInt("last_secondary_color", jObject.getInt("secondary_color_changed"));
                editor.apply();
            }
            // Switches the ringer from silent to normal, leaving vibrate mode as it is, then plays
            // the default notification sound; the ringer mode stays changed afterwards.
            if (messageEvent.getPath().equalsIgnoreCase("/dresswatch_activity")) {
                try {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    assert am != null;
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }

                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This if/else chain is separate from the two ifs above, so /change_colors and
            // /dresswatch_activity messages also fall through to the super call at the end.
            if (messageEvent.getPath().equalsIgnoreCase("/weather")) {
                JSONObject coordinates = new JSONObject(new String(messageEvent.getData()));
                Log.i("HERE", coordinates.toString());
                // The empty String array becomes the params that doInBackground casts and hands to
                // fetchForecast; the shared apiKeys list is passed in as the task's keys.
                new getWeatherInfo(coordinates.getDouble("latitude"), coordinates.getDouble("longitude"), messageEvent, apiKeys).execute(new String[0]);
            } else if (messageEvent.getPath().equalsIgnoreCase("/last_settings_used") || messageEvent.getPath().equalsIgnoreCase("/last_color_used")) {
                JSONObject lastSettings = new JSONObject();
                lastSettings.put("last_primary_color", prefs.getInt("last_primary_color", Color.BLACK));
                lastSettings.put("last_secondary_color", prefs.getInt("last_secondary_color", Color.WHITE));
                lastSettings.put("settings_temp", prefs.getString("settings_temp", "grade"));
                lastSettings.put("settings_time_format", prefs.getString("settings_time_format", "HH:mm"));
                lastSettings.put("settings_date_format", prefs.getString("settings_date_format", "dd/MM"));
                lastSettings.put("last_watchface", prefs.getInt("last_watchface", 0));
                lastSettings.put("screen_timeout", prefs.getInt("screen_timeout", 0));
                lastSettings.put("pax_parallax", prefs.getBoolean("pax_parallax", false));
                lastSettings.put("lost_my_phone", prefs.getBoolean("lost_my_phone", false));
                try {
                    ArrayList<int[]> colors = (ArrayList<int[]>) SerializeOBJ.readObjectFromMemory(getApplicationContext(), file_name_array);
                    if (colors == null) {
                        colors = new ArrayList<int[]>();
                        for (int i = 0; i < 5; i++) {
                            colors.add(new int[]{primary_colors_array[i], secondary_colors_array[i]});
                        }
                        SerializeOBJ.writeObjectToMemory(getApplicationContext(), file_name_array, colors);


                    }
                    JSONArray outerJson = new JSONArray();

                    for (int i = 0; i < colors.size(); i++) {
                        JSONArray actualJson = new JSONArray();
                        actualJson.put(0, colors.get(i)[0]);
                        actualJson.put(1, colors.get(i)[1]);
                        outerJson.put(actualJson);
                    }
                    // "array_colors" : [[primary, secondary], ...]
                    lastSettings.put("array_colors", outerJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendMessage(messageEvent.getPath(), lastSettings.toString());
            } else {
                // Any path other than /weather and the two settings paths is left to the
                // WearableListenerService default handling.
                super.onMessageReceived(messageEvent);
            }
        } catch (Exception n) {
            n.printStackTrace();
        }
    }

    /**
     * Data layer changes are received but deliberately produce no action.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /**
     * One task per /weather message, holding the coordinates and the event whose path the forecast
     * reply reuses; gradeText is set only once a response has been parsed.
     */
    private class getWeatherInfo extends AsyncTask {
        Double latitude;
        Double longitude;
        MessageEvent messageEvent;
        ArrayList<String> keys;
        String gradeText;

        /**
         * The double coordinates from onMessageReceived are autoboxed into these Double fields.
         */
        public getWeatherInfo(Double latitude, Double longitude, MessageEvent messageEvent, ArrayList<String> keys) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.messageEvent = messageEvent;
            this.keys = keys;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only queues the request: fetchForecast always returns null, so the task result is
            // null and the forecast is handled later in the Volley callbacks.
            return fetchForecast((String[]) params);
        }

        /**
         * Builds the URL from the openweathermap_url preference, or the default host, plus the
         * forecast path with longitude, latitude, metric units and the key at apiKeyIndex; each
         * retry calls this again and builds a fresh queue.
         */
        protected String fetchForecast(final String... p) {
            try {
                // Each request has its own queue, stopped once it has answered.
                final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
                String url;
                url = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("openweathermap_url", "http://api.openweathermap.org") + "/data/2.5/forecast?lon=" + longitude + "&lat=" + latitude + "&units=metric&appid=" + keys.get(apiKeyIndex);
                // Lets the anonymous listeners call fetchForecast again on this same task with the
                // same params.
                final getWeatherInfo itself = this;
                StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String string) {
                        queue.stop();
                        Log.i("RESPONSE weather", string);
                        try {
                            JSONArray days = new JSONObject(string).getJSONArray("list");
                            JSONObject jsonToSend = new JSONObject();
                            for (int i = 0; i < days.length(); i++) {
                                // Only the first entry supplies the temperature, truncated toward
                                // zero by the int cast (21.8 gives 21, -0.5 gives 0); it is stored
                                // as the int preference grade and sent as a string.
                                if (i == 0) {
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                                    editor.putInt("grade", (int) days.getJSONObject(i).getJSONObject("main").getDouble("temp"));
                                    editor.apply();
                                    gradeText = (int) days.getJSONObject(i).getJSONObject("main").getDouble("temp") + "";
                                    jsonToSend.put("grade", gradeText);
                                }
                                // Entry times are compared with now, tomorrow and the day after by
                                // day of month only, in the device time zone; for each key the
                                // first matching entry wins, so if tomorrow's 00:00 and 03:00
                                // entries both match, "tomorrow" takes the 00:00 entry's condition
                                // id.
                                Calendar remote = Calendar.getInstance();
                                remote.setTimeInMillis(days.getJSONObject(i).getLong("dt") * 1000);
                                Calendar today = Calendar.getInstance();
                                Calendar tomorrow = Calendar.getInstance();
                                Calendar in2days = Calendar.getInstance();
                                tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                                in2days.add(Calendar.DAY_OF_MONTH, 2);
                                if (remote.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) && !jsonToSend.has("today")) {
                                    jsonToSend.put("today", days.getJSONObject(i).getJSONArray("weather").getJSONObject(0).getInt("id"));
                                }
                                if (remote.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH) && !jsonToSend.has("tomorrow")) {
                                    jsonToSend.put("tomorrow", days.getJSONObject(i).getJSONArray("weather").getJSONObject(0).getInt("id"));
                                }

                                if (remote.get(Calendar.DAY_OF_MONTH) == in2days.get(Calendar.DAY_OF_MONTH) && !jsonToSend.has("twodays")) {
                                    jsonToSend.put("twodays", days.getJSONObject(i).getJSONArray("weather").getJSONObject(0).getInt("id"));
                                }
                            }
                            // Fills gaps so the watch always receives all four keys: an empty list
                            // gives grade 0 (a number here, not a string) and -1 for each of the
                            // three days.
                            if (!jsonToSend.has("grade")) {
                                jsonToSend.put("grade", 0);
                            }
                            if (!jsonToSend.has("today")) {
                                jsonToSend.put("today", -1);
                            }
                            if (!jsonToSend.has("tomorrow")) {
                                jsonToSend.put("tomorrow", -1);
                            }
                            if (!jsonToSend.has("twodays")) {
                                jsonToSend.put("twodays", -1);
                            }

                            // Tags the payload with its source so the receiver can tell which
                            // service produced it.
                            jsonToSend.put("provider", "openweathermap");

                            // The reduced forecast is cached under forecast before it is sent to
                            // the watch.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putString("forecast", jsonToSend.toString());
                            editor.apply();
                            sendMessage(messageEvent.getPath(), jsonToSend.toString());
                        } catch (Exception t) {
                            // retry with the next API key; after the last one, the next request
                            // starts again from the first
                            if (apiKeyIndex < apiKeyCount - 1) {
                                // A parse failure rotates keys just like a network error. With
                                // three keys, index 0 fails, then 1 and 2 are tried; a failure at
                                // 2 resets the index to 0 without retrying, so one request makes
                                // at most three attempts.
                                apiKeyIndex++;
                                itself.fetchForecast(p);
                            } else apiKeyIndex = 0;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The per-request queue is stopped before the retry below, which creates
                        // its own queue.
                        queue.stop();
                        Log.e("ERROR_RESPONSE", error + "");
                        // retry with the next API key; after the last one, the next request starts
                        // again from the first
                        if (apiKeyIndex < apiKeyCount - 1) {
                            // apiKeyIndex is static, so after a success on key 1 the next weather
                            // request starts with key 1, not key 0.
                            apiKeyIndex++;
                            itself.fetchForecast(p);
                        } else apiKeyIndex = 0;
                    }
                });
                // Adding the request starts it; the listeners above handle the answer and any
                // retry.
                queue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Six secondary colors, aligned by index with primary_colors_array; only the first five pairs
     * are used to seed the stored color list.
     */
    public static int[] secondary_colors_array = new int[]{Color.WHITE, Color.parseColor("#f7c10f"), Color.parseColor("#cddc39"), Color.rgb(255, 84, 94), Color.parseColor("#f3e048"), Color.parseColor("#f1ecd0")};
    /**
     * Primary colors paired by index with secondary_colors_array; held as Integer objects rather
     * than ints.
     */
    public static Integer[] primary_colors_array = new Integer[]{Color.BLACK, Color.parseColor("#0d3e52"), Color.parseColor("#009688"), Color.rgb(65, 50, 73), Color.parseColor("#52bc7e"), Color.parseColor("#4ecab9")};

    /**
     * Shared by every task and service instance; changed only by the retry logic in fetchForecast.
     */
    public static int apiKeyIndex = 0;
    /**
     * Name under which SerializeOBJ reads and writes the list of color pairs.
     */
    public static final String file_name_array = "cron_colors";
}
