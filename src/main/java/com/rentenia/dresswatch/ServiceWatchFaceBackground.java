/*
 * Runs a Wear OS canvas watch face that draws one of five layouts, coloured from shared
 * preferences, and swaps JSON messages with connected phone nodes. onCreateEngine builds a
 * GoogleApiClient for location and wearable messaging; once it connects, onConnected registers for
 * messages and getWeather sends the watch's coordinates on "/weather", with onLocationChanged
 * sending a fresh fix when none is cached. onMessageReceived writes incoming temperature, colour
 * and settings data into the default SharedPreferences and invalidates the engine. The Engine
 * reads those preferences on every onDraw and inflates a new layout for the face held in
 * actual_watchface, which the message handler and onAmbientModeChanged both set. awakeScreen holds
 * a wake lock for the configured timeout after settings changes and on leaving ambient mode.
 */
package com.rentenia.dresswatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own GoogleApiClient connection listener, wearable message listener and location
 * listener, so the client, the message handler and the location flow all call back into this one
 * instance, and the inner Engine reads the fields they set.
 */
public class ServiceWatchFaceBackground  extends CanvasWatchFaceService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener, LocationListener {

    /**
     * The single engine returned by onCreateEngine; onMessageReceived calls awakeScreen and
     * invalidate on it, and onDestroy cancels its timer.
     */
    Engine engine;
    /**
     * Shared by every location and messaging call, including those made on the background threads
     * started below; it is built and connected in onCreateEngine.
     */
    GoogleApiClient googleApiClient;
    /**
     * Replaced with a freshly inflated layout on every onDraw, so it only holds the most recent
     * frame's views.
     */
    FrameLayout mFrameLayout;
    LayoutInflater mInflater;
    /**
     * Created with FULL_WAKE_LOCK and ACQUIRE_CAUSES_WAKEUP in onCreateEngine; awakeScreen
     * acquires it with a timeout so the platform lets it go after that many milliseconds.
     */
    private PowerManager.WakeLock mWakeLock;
    SensorManager sensorManager;

    float value1 = 0;
    /**
     * Offsets used by the PAX face to shift the parallax copy of the digits; at 0 the copy sits
     * exactly behind the main digits.
     */
    float parallax_y = 0;
    float parallax_x = 0;

    /**
     * Which layout onDraw inflates; written from the service's message handler and from the
     * engine's ambient handler, read by onDraw, setTextColor and change_color.
     */
    Watchface actual_watchface = Watchface.CIRCULAR;

    /**
     * Minimum gap between location sends in getWeather: 6 × 60 × 1000 = 360,000 ms, six minutes.
     */
    protected int weatherUpdateIntervalMs = 6*60*1000;
    /**
     * Priority passed to every LocationRequest built in getWeather.
     */
    protected  int PRIORITY_LOCATION = LocationRequest.PRIORITY_LOW_POWER;

    /**
     * Tears down in order: cancel the engine's timer, then disconnect the client, release the wake
     * lock and drop location updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (engine != null && engine.wake_lock_timer != null) engine.wake_lock_timer.cancel();

        // The three steps share one try, so the first step that throws skips the ones after it,
        // and the exception is swallowed so destruction always completes.
        try {
            googleApiClient.disconnect();
            mWakeLock.release();
            unregisterLocation();
        }
        catch (Exception e) {
        }
    }

    /**
     * Called once by the framework to create the engine; it prepares the services the engine
     * needs, starts the client connection, and registers the peer listener before the engine
     * exists.
     */
    @Override
    public Engine onCreateEngine() {
        mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Taken here but not acquired; only awakeScreen acquires it, with a timeout.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyWakelockTag");

        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        // Both the location and the wearable APIs go on one client, so getWeather can read the
        // last location and send it to nodes through the same connection.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // connect is asynchronous; onConnected runs when it succeeds, and only then are messages
        // listened for and the first weather request made.
        googleApiClient.connect();

        // A WearableListenerService instance is passed here purely as a node listener, to get the
        // peer connect and disconnect callbacks.
        Wearable.NodeApi.addListener(googleApiClient, new WearableListenerService() {
            @Override
            public void onPeerDisconnected(Node peer) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ServiceWatchFaceBackground.this);
                // The "lost_my_phone" flag arrives from the phone in the "/last_settings_used"
                // reply; with no stored value the watch stays silent on disconnect.
                boolean vibration_disconnect = sharedPref.getBoolean("lost_my_phone",false);

                if(vibration_disconnect) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Vibrator v = (Vibrator) ServiceWatchFaceBackground.this.getSystemService(Context.VIBRATOR_SERVICE);
                                // With repeat -1 the pattern plays once: the first 500 is a wait,
                                // then on and off alternate, giving three 500 ms pulses over about
                                // three seconds.
                                long[] pattern = {500,500, 500,500, 500,500};
                                v.vibrate(pattern, -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                // The superclass call runs after the vibration thread has been started, so the
                // alert does not wait on it.
                super.onPeerDisconnected(peer);
            }

            @Override
            public void onPeerConnected(Node peer) {
                super.onPeerConnected(peer);
            }
        });

        // Ask the connected phone to send back its last used settings
        new Thread(new Runnable() {
            // The await calls block, which is why this runs on its own thread rather than inside
            // onCreateEngine.
            @Override
            public void run() {
                try
                {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                    for (Node node : nodes.getNodes())
                    {
                        // The payload bytes are fixed; the phone's reply comes back on the same
                        // path and is handled in onMessageReceived.
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/last_settings_used", "lol".getBytes()).await();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        }).start();


        engine = new Engine();

        return engine;
    }

    /**
     * The message listener is added only once connected, so replies sent before this point are not
     * delivered to onMessageReceived.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Wearable.MessageApi.addListener(googleApiClient, this);
        getWeather();
    }



    /**
     * Sends the watch's location to every connected node on "/weather", at most once per
     * weatherUpdateIntervalMs interval, timed from "last_location_update". If a cached location exists, it
     * is sent at once. If not, location updates are requested and onLocationChanged sends the
     * first fix. The timestamp is written before any send or request, so calls within the interval
     * do nothing even when the send fails.
     */
    public void getWeather() {
        // All throttling state lives in the default SharedPreferences under
        // "last_location_update", so it survives restarts of the service.
        final SharedPreferences pref_gps = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored timestamp at all, the final else asks for location updates straight away.
        if(pref_gps.contains("last_location_update")) {
            // Example: a last update at 1,000,000 ms gives a threshold of 1,360,000; at 1,300,000
            // nothing happens, at 1,400,000 the send goes ahead.
            if(pref_gps.getLong("last_location_update", 0)+weatherUpdateIntervalMs < System.currentTimeMillis()) {
                // Reads the fused provider's cached fix without waiting; it can be null, for
                // instance when no fix has been obtained yet.
                final Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                if(location != null)
                {
                    Log.i("locationnotnull","locationnotnull");
                    if(pref_gps.getLong("last_location_update", 0)+weatherUpdateIntervalMs < System.currentTimeMillis()) {

                        // Sending blocks on await, so it runs on a separate thread; location is
                        // final so the thread can capture it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    // The timestamp is committed inside the thread, before the
                                    // node lookup, so a slow or failed send still counts toward
                                    // the six-minute gap.
                                    SharedPreferences.Editor editor_gps = pref_gps.edit();
                                    editor_gps.putLong("last_location_update", System.currentTimeMillis());
                                    editor_gps.commit();

                                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                                    for (Node node : nodes.getNodes())
                                    {
                                        // Each node gets a JSON body with two keys, "latitude" and
                                        // "longitude", holding the fix as decimal degrees.
                                        JSONObject json_coord = new JSONObject();
                                        json_coord.put("latitude",location.getLatitude());
                                        json_coord.put("longitude",location.getLongitude());
                                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/weather", json_coord.toString().getBytes()).await();
                                    }
                                    // Removes any update request left by an earlier call, so a
                                    // pending request does not send a second fix after this one.
                                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, ServiceWatchFaceBackground.this);
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        }).start();
                    }
                }
                else
                {
                    Log.i("locationnull","locationnull");
                    // Without a cached fix, whether a temperature has ever been stored decides the
                    // path; either way the timestamp is written before updates are requested.
                    if(!pref_gps.contains("grade")) {
                        Log.i("notgrade","notgrade");
                        SharedPreferences.Editor editor_gps = pref_gps.edit();
                        editor_gps.putLong("last_location_update", System.currentTimeMillis());
                        editor_gps.commit();
                        try {

                            // The request comes from the fused provider; onLocationChanged
                            // receives the first fix, sends it and unregisters.
                            LocationRequest locationRequest = LocationRequest.create()
                                    .setPriority(PRIORITY_LOCATION)
                                    .setInterval(1000)
                                    .setFastestInterval(10000);
                            if(googleApiClient == null) {
                                Log.i("apiclientnull","apiclientnull");
                            }
                            // The result callback only logs whether the request was accepted; the
                            // fix itself arrives through onLocationChanged.
                            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
                                    .setResultCallback(new ResultCallback() {
                                        @Override
                                        public void onResult(Result result) {
                                            if (result.getStatus().isSuccess()) {
                                                Log.i("location", "locationudpate");
                                            } else {
                                                Log.i("location", "locationudpatefailed");
                                            }
                                        }
                                    });
                        }
                        catch (Exception e) {
                            // If building or submitting the request throws, this listener's
                            // updates are removed before returning.
                            unregisterLocation();
                        }
                    }

                    else {
                        // Reached when a temperature is already stored; the same six-minute check
                        // guards the request so a stored temperature is refreshed at most that
                        // often.
                        if (pref_gps.contains("last_location_update")) {
                            Log.i("lastlocationupdate","lastlocationupdate");
                            if (pref_gps.getLong("last_location_update", 0) + weatherUpdateIntervalMs < System.currentTimeMillis()) {
                                SharedPreferences.Editor editor_gps = pref_gps.edit();
                                editor_gps.putLong("last_location_update", System.currentTimeMillis());
                                editor_gps.commit();
                                try {

                                    LocationRequest locationRequest = LocationRequest.create()
                                            .setPriority(PRIORITY_LOCATION)
                                            .setInterval(1000)
                                            .setFastestInterval(10000);
                                    if(googleApiClient == null) {
                                        Log.i("apiclientnull","apiclientnull");
                                    }
                                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
                                            .setResultCallback(new ResultCallback() {
                                                @Override
                                                public void onResult(Result result) {
                                                    if (result.getStatus().isSuccess()) {
                                                        Log.i("location", "locationudpate");
                                                    } else {
                                                        Log.i("location", "locationudpatefailed");
                                                    }
                                                }
                                            });
                                }
                                catch (Exception e) {
                                    unregisterLocation();
                                }
                            }
                        } else {
                            Log.i("notlastlocationupdate","notlastlocationupdate");
                            SharedPreferences.Editor editor_gps = pref_gps.edit();
                            editor_gps.putLong("last_location_update", System.currentTimeMillis());
                            editor_gps.commit();
                            try {

                                LocationRequest locationRequest = LocationRequest.create()
                                        .setPriority(PRIORITY_LOCATION)
                                        .setInterval(1000)
                                        .setFastestInterval(10000);
                                if(googleApiClient == null) {
                                    Log.i("apiclientnull","apiclientnull");
                                }
                                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
                                        .setResultCallback(new ResultCallback() {
                                            @Override
                                            public void onResult(Result result) {
                                                if (result.getStatus().isSuccess()) {
                                                    Log.i("location", "locationudpate");
                                                } else {
                                                    Log.i("location", "locationudpatefailed");
                                                }
                                            }
                                        });
                            }
                            catch (Exception e) {
                                unregisterLocation();
                            }

                        }
                    }
                }
            }
        }
        else
        {
            // First run, with no stored timestamp: the timestamp is written, then updates are
            // requested at a 6000 ms interval with no try around the call.
            Log.i("notlastlocationupdate","notlastlocationupdate");
            SharedPreferences.Editor editor_gps = pref_gps.edit();
            editor_gps.putLong("last_location_update", System.currentTimeMillis());
            editor_gps.commit();
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(PRIORITY_LOCATION)
                    .setInterval(6000)
                    .setFastestInterval(10000);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
                    .setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            if (result.getStatus().isSuccess()) {
                                Log.i("location", "locationudpate");
                            } else {
                                Log.i("location", "locationudpatefailed");
                            }
                        }
                    });
        }
    }

    /**
     * Stops update delivery to this listener; used after a fix is sent, on entering ambient mode,
     * and when a request fails. Failures here are printed, not thrown, so callers never need their
     * own handling.
     */
    public void unregisterLocation() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient,this);
        }
        catch (Exception ez) {
            ez.printStackTrace();
        }
    }



    /**
     * Left empty: a suspended connection does not change any stored state here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Dispatches on the message path, ignoring case, and stores the JSON fields in the default
     * SharedPreferences where onDraw reads them. Paths it does not recognise still reach the
     * invalidate at the end.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.i("MESSAGERECEIVE",""+new String(messageEvent.getData()));
        // "/weather" is the phone's reply to the coordinates sent by getWeather and
        // onLocationChanged.
        if(messageEvent.getPath().equalsIgnoreCase("/weather")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            // The phone's JSON reply carries the temperature as "grade", a whole-number string such
            // as "21": it is stored and shown followed by a unit (the Fahrenheit display parses it).
            try {
                editor.putString("grade", new JSONObject(new String(messageEvent.getData())).getString("grade"));
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if(messageEvent.getPath().equalsIgnoreCase("/colors")) {

            // "/colors" carries just the two colours and the PAX parallax flag; a JSON parse error
            // or a missing key skips the commit, so nothing is stored.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            try {
                final JSONObject json_mess = new JSONObject(new String(messageEvent.getData()));
                editor.putInt("primary_color",json_mess.getInt("primary_color"));
                editor.putInt("secondary_color",json_mess.getInt("secondary_color"));
                editor.putBoolean("pax_parallax", json_mess.getBoolean("pax_parallax"));
                editor.commit();
                // The screen is woken so the new colours are seen at once; a failure in
                // awakeScreen is printed and does not undo the commit above.
                try {
                    engine.awakeScreen();
                }
                catch (Exception r) {
                    r.printStackTrace();
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
        else if(messageEvent.getPath().equalsIgnoreCase("/last_settings_used")) {

            // "/last_settings_used" is the reply to the request sent from onCreateEngine and from
            // onAmbientModeChanged, and restores the full set of phone-side settings.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            try {
                // Every get below throws JSONException on a missing key; since commit comes last,
                // a missing key discards all the puts made so far.
                final JSONObject json_mess = new JSONObject(new String(messageEvent.getData()));

                editor.putInt("primary_color",json_mess.getInt("last_primary_color"));
                editor.putInt("secondary_color",json_mess.getInt("last_secondary_color"));
                editor.putString("settings_temp",json_mess.getString("settings_temp"));
                editor.putString("settings_time_format",json_mess.getString("settings_time_format"));
                editor.putString("settings_date_format",json_mess.getString("settings_date_format"));
                editor.putBoolean("pax_parallax", json_mess.getBoolean("pax_parallax"));
                editor.putBoolean("lost_my_phone", json_mess.getBoolean("lost_my_phone"));
                editor.putString("array_colors", json_mess.getString("array_colors"));
                // The editor's puts are not visible to preferences before commit, so these reads
                // still return the previously stored values and show whether the face or the
                // timeout changed.
                if(json_mess.getInt("last_watchface")!=preferences.getInt("last_watchface",0) ||
                        json_mess.getInt("screen_timeout")!=preferences.getInt("screen_timeout",0)) {
                    try {
                        engine.awakeScreen();
                    }
                    catch (Exception r) {
                        r.printStackTrace();
                    }
                }

                // Written after the comparison above; reversing the order would not change the
                // comparison, because pending puts are only applied at commit.
                editor.putInt("screen_timeout",json_mess.getInt("screen_timeout"));
                editor.putInt("last_watchface", json_mess.getInt("last_watchface"));
                editor.commit();

                // The integer codes 0 to 4 match the order of the Watchface constants; any other
                // value leaves the current face unchanged.
                switch(json_mess.getInt("last_watchface")) {
                    case 0:
                        actual_watchface = Watchface.CIRCULAR;
                        break;
                    case 1:
                        actual_watchface = Watchface.PIE;
                        break;
                    case 2:
                        actual_watchface = Watchface.LABYRINTH;
                        break;
                    case 3:
                        actual_watchface = Watchface.PAX;
                        break;
                    case 4:
                        actual_watchface = Watchface.IOI;
                        break;
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs for every message path, so the face is redrawn with whatever was just stored.
        engine.invalidate();
    }

    /**
     * Left empty: without a connection, getWeather is never reached through onConnected, so no
     * location is sent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Receives fixes requested by getWeather; the timestamp was already written when the request
     * was made, so none is written here.
     */
    @Override
    public void onLocationChanged(final Location location) {
        Log.i("locationchanged","locationchanged");
        // The node lookup and sends block on await, so they run off the callback thread; location
        // is final so the thread can capture it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {

                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                    for (Node node : nodes.getNodes())
                    {
                        JSONObject json_coord = new JSONObject();
                        json_coord.put("latitude",location.getLatitude());
                        json_coord.put("longitude",location.getLongitude());

                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/weather", json_coord.toString().getBytes()).await();
                    }
                    // Removing updates after the first sent fix makes each request in getWeather a
                    // one-shot lookup.
                    unregisterLocation();

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        }).start();
    }



    /**
     * Draws the face by inflating and laying out an Android view tree onto the canvas each frame,
     * and keeps redraws going once per second while visible and interactive.
     */
    private class Engine extends CanvasWatchFaceService.Engine {

        HoloCircularProgressBar    progress_hour;
        HoloCircularProgressBar    progress_minute;

        private boolean rounded = false;

        /**
         * Called by the framework with the window insets; the round flag is kept in rounded.
         */
        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            rounded = insets.isRound();
        }


        /**
         * Typefaces: tfhour and tfweek are loaded in onCreate, the PAX face loads bold_pompadour,
         * bold, thin and regular lazily on first draw, and the other faces load theirs on every
         * draw.
         */
        Typeface regular, tfhour, thin, tfweek, bold_pompadour, bold;
        /**
         * Overwritten from "settings_time_format" at the start of every onDraw; the PIE, LABYRINTH
         * and PAX faces show a 24-hour hour only when it equals "HH:mm", otherwise a 12-hour one.
         */
        public String TIME_FORMAT_DISPLAYED = "HH:mm";
        public String DATE_FORMAT_DISPLAYED = "dd/MM";
        /**
         * Divides the parallax offsets in the PAX face; a larger value makes the shifted copy move
         * less.
         */
        Float DIVIDER_PARALLAX = 2f;
        int MARGIN_BACKGROUND = 45;
        Float MULTIPLIER_BACKGROUND = 2f;
        Time mTime;

        /**
         * Removing any pending tick first ensures at most one chain of second-by-second redraws is
         * running; the chain restarts only if the face is visible and not ambient.
         */
        private void updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * The one-second tick runs only when visible and interactive; ambient redraws come through
         * onTimeTick instead.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        /**
         * Replaced and the old one cancelled on each awakeScreen call, and cancelled again in
         * onDestroy.
         */
        Timer wake_lock_timer;

        /**
         * Sets the face style once: short notification peek and no system clock drawn over the
         * face, since the face draws its own time.
         */
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setWatchFaceStyle(new WatchFaceStyle.Builder(ServiceWatchFaceBackground.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setShowSystemUiTime(false)
                    .build());
            // Loaded once here and reused by the CIRCULAR face on every draw.
            tfhour = Typeface.createFromAsset(getAssets(), "Intro-Light.otf");
            tfweek = Typeface.createFromAsset(getAssets(), "Intro-Bold.otf");

            mTime = new Time();

        }

        /**
         * Stores the screen's low-bit ambient and burn-in protection flags given by the platform.
         */
        @Override
        public void onPropertiesChanged(Bundle properties) {
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            if(mLowBitAmbient) {
            }
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        /**
         * In ambient mode the framework calls this about once a minute, and the redraw it requests
         * is the only update while the second tick is stopped.
         */
        @Override
        public void onTimeTick() {
            invalidate();
        }

        /**
         * Keeps the screen awake for the timeout chosen in preferences, restarting the period if
         * the lock is already held.
         */
        public void awakeScreen() {
            if(wake_lock_timer!=null)
                wake_lock_timer.cancel();

            wake_lock_timer = new Timer();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ServiceWatchFaceBackground.this);

            // Maps the stored index to seconds: 0→5, 1→10, 2→20, 3→30, 4→60, 5→99999; any other
            // index keeps 5.
            int timeout = 5;
            switch(preferences.getInt("screen_timeout",0)) {
                case 0:
                    timeout = 5;
                    break;
                case 1:
                    timeout = 10;
                    break;
                case 2:
                    timeout = 20;
                    break;
                case 3:
                    timeout = 30;
                    break;
                case 4:
                    timeout = 60;
                    break;
                case 5:
                    timeout = 99999;
                    break;
            }

            // acquire with a timeout releases itself after that many milliseconds; e.g. index 3
            // gives 30 × 1000 = 30,000 ms. When already held, release then acquire restarts the
            // period from now rather than stacking.
            if(!mWakeLock.isHeld()) {
                mWakeLock.acquire(timeout * 1000);
            }
            else {
                mWakeLock.release();
                mWakeLock.acquire(timeout * 1000);
            }
        }


        /**
         * Re-syncs the chosen face from preferences, then does the work for the new mode before
         * redrawing and restarting or stopping the tick.
         */
        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // Read back from the engine after the superclass call so the branch below uses the
            // mode now in force.
            boolean in_ambient = isInAmbientMode();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ServiceWatchFaceBackground.this);

            // Restores the chosen face from the committed "last_watchface" code; needed because
            // actual_watchface starts as CIRCULAR each time the service is created, and is
            // otherwise only set by an incoming message. Unknown codes keep the current face.
            switch(preferences.getInt("last_watchface",0)) {
                case 0:
                    actual_watchface = Watchface.CIRCULAR;
                    break;
                case 1:
                    actual_watchface = Watchface.PIE;
                    break;
                case 2:
                    actual_watchface = Watchface.LABYRINTH;
                    break;
                case 3:
                    actual_watchface = Watchface.PAX;
                    break;
                case 4:
                    actual_watchface = Watchface.IOI;
                    break;
            }


            // On leaving ambient mode the watch refreshes weather, asks the phone for its settings
            // and wakes the screen.
            if(!in_ambient) {
                // The location calls need a connected client; onConnected asks again once it is.
                if (googleApiClient.isConnected()) getWeather();
                // Same settings request as in onCreateEngine; awaits block, hence the separate
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                            for (Node node : nodes.getNodes())
                            {
                                MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/last_settings_used", "lol".getBytes()).await();
                            }

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }).start();
                awakeScreen();

            }
            else {
                // Entering ambient mode stops location updates so a pending request does not keep
                // running while the face is dimmed.
                unregisterLocation();
            }
            // invalidate redraws in the new mode's colours; updateTimer then starts the second
            // tick when interactive and stops it in ambient.
            invalidate();
            updateTimer();
        }

        /**
         * Keeps mTime in the new zone when the device's time zone changes; registered only while
         * the face is visible.
         */
        final BroadcastReceiver mTimeZoneReceiver
                = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's "time-zone" extra names the new zone; clearing to it and setting to
                // now moves mTime into that zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };

        Locale current;

        /**
         * Every frame rebuilds the whole view tree for the selected face, fills in time, date and
         * colours from preferences, then measures, lays out and draws it into the canvas bounds.
         */
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Clears the canvas to fully transparent pixels so nothing from the previous frame
            // shows through the new layout.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mTime.setToNow();

            // Formats are read from preferences each frame, so a settings message takes effect on
            // the next draw without any other hook.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ServiceWatchFaceBackground.this);
            TIME_FORMAT_DISPLAYED = pref.getString("settings_time_format","HH:mm");
            DATE_FORMAT_DISPLAYED = pref.getString("settings_date_format","dd/MM");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mTime.toMillis(true));

            // EXACTLY specs force the inflated layout to the canvas size, whatever sizes the
            // layout file declares.
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY);

            // CIRCULAR: digital time, date, weekday and temperature with hour and minute dots
            // rotated around the centre.
            if(actual_watchface==Watchface.CIRCULAR) {
                mFrameLayout = (FrameLayout) mInflater.inflate(R.layout.rect_activity_watch_face, null);

                FrameLayout dot_hour = (FrameLayout) mFrameLayout.findViewById(R.id.dot_hour);
                FrameLayout dot_minute = (FrameLayout) mFrameLayout.findViewById(R.id.dot_minute);

                TextView hour = (TextView) mFrameLayout.findViewById(R.id.hour);
                TextView grade = (TextView) mFrameLayout.findViewById(R.id.grade);
                TextView week = (TextView) mFrameLayout.findViewById(R.id.week);
                TextView date = (TextView) mFrameLayout.findViewById(R.id.date);

                // Text sizes scale from a 320 px reference width: at 320 px the hour is 58 px; at
                // 400 px it is 400 × 58 / 320 = 72 px after integer division.
                hour.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*58/320);
                date.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*20/320);
                week.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*16/320);
                grade.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*27/320);

                hour.setTypeface(tfhour);
                date.setTypeface(tfweek);
                week.setTypeface(tfweek);
                grade.setTypeface(tfweek);

                // Formatted with the default locale from the stored pattern; a pattern such as
                // "HH:mm" gives e.g. "15:45".
                hour.setText(new SimpleDateFormat(TIME_FORMAT_DISPLAYED).format(Calendar.getInstance().getTime()));
                date.setText(new SimpleDateFormat(DATE_FORMAT_DISPLAYED).format(Calendar.getInstance().getTime()));
                Locale current = getResources().getConfiguration().locale;
                // Weekday name comes from mTime, via calendar, in the configured locale and is
                // lower-cased, e.g. "tuesday".
                week.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,current).toLowerCase());

                // The hour dot turns 30° per hour plus half a degree per minute: at 3:45, 3 × 30 +
                // 45 / 2 = 112.5°.
                if(Calendar.getInstance().get(Calendar.MINUTE)!=0)
                    dot_hour.setRotation( ( Calendar.getInstance().get(Calendar.HOUR) * 360/12 ) + Calendar.getInstance().get(Calendar.MINUTE)/2f);
                else
                    dot_hour.setRotation( Calendar.getInstance().get(Calendar.HOUR)*360/12 );

                // The minute dot turns 6° per minute: 45 minutes gives 270°.
                dot_minute.setRotation( Calendar.getInstance().get(Calendar.MINUTE)*360/60 );

                DecimalFormat nf = new DecimalFormat("#.#");
                change_color(pref.getInt("primary_color",Color.BLACK),pref.getInt("secondary_color", Color.WHITE),mFrameLayout);

                // "settings_temp" equal to "fahr" selects Fahrenheit; any other value, including
                // the default "grade", shows Celsius.
                if(pref.getString("settings_temp","grade").equals("fahr")) {
                    // Conversion uses integer arithmetic: a stored "21" becomes 21 × 9 = 189, / 5
                    // = 37, + 32 = 69, shown as "69°F". The "--" placeholder is shown as is when
                    // no temperature has arrived.
                    if(!pref.getString("grade","--").equals("--"))
                        grade.setText(((Integer.parseInt(pref.getString("grade","0"))*9)/5+32) +"°F");
                    else
                        grade.setText("--°F");
                }
                else {
                    grade.setText( pref.getString("grade","--") + "°C" );
                }
            }
            else if(actual_watchface==Watchface.PIE) {
                // PIE: hour and minute digits inside two circular progress rings, one for the hour
                // and one for the minute.
                mFrameLayout = (FrameLayout) mInflater.inflate(R.layout.pie_watch_face, null);

                FrameLayout dot_hour = (FrameLayout) mFrameLayout.findViewById(R.id.dot_hour);
                FrameLayout dot_minute = (FrameLayout) mFrameLayout.findViewById(R.id.dot_minute);

                TextView hour = (TextView) mFrameLayout.findViewById(R.id.hour);
                TextView minute = (TextView) mFrameLayout.findViewById(R.id.minute);

                // Both digits are 60/320 of the width: 60 px on a 320 px screen.
                hour.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*60/320);
                minute.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*60/320);

                hour.setTypeface(Typeface.createFromAsset(getAssets(), "Intro-Bold.otf"));
                minute.setTypeface(Typeface.createFromAsset(getAssets(), "Intro-Thin.otf"));

                // The hour is zero-padded in both modes: 24-hour "HH" gives "15", 12-hour "hh"
                // gives "03".
                if(TIME_FORMAT_DISPLAYED.equals("HH:mm"))
                    hour.setText(new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()));
                else
                    hour.setText(new SimpleDateFormat("hh").format(Calendar.getInstance().getTime()));
                // Minutes always use two digits: 7 becomes "07".
                minute.setText( "" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)) );
                int primary_color = pref.getInt("primary_color",Color.BLACK);
                int secondary_color = pref.getInt("secondary_color", Color.WHITE);

                int[] hours_perc = new int[2];
                hours_perc[0] = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)*100)/24;
                hours_perc[1] = (24 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 100) / 24;

                int[] minute_perc = new int[2];
                minute_perc[0] = (Calendar.getInstance().get(Calendar.MINUTE)*100)/60;
                minute_perc[1] = (60 - Calendar.getInstance().get(Calendar.MINUTE) * 100) / 60;

                // Negative margins make the minute ring extend 100 px past its container on every
                // side.
                FrameLayout.LayoutParams params_minute_progress = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params_minute_progress.setMargins(-100,-100,-100,-100);

                // New ring views are built every frame; they are kept in fields because
                // change_color colours them through progress_hour and progress_minute.
                progress_hour = new HoloCircularProgressBar(ServiceWatchFaceBackground.this);
                progress_hour.setWheelSize(100);
                progress_hour.setThumbEnabled(false);
                progress_hour.setMarkerEnabled(false);
                // Hour ring progress is the hour's share of 12 plus minute/7.2 percent, then scaled
                // to 0–1. At 3:45: 25 + 6.25 = 31.25, giving 0.3125.
                if(Calendar.getInstance().get(Calendar.MINUTE)!=0)
                    progress_hour.setProgress(((((Calendar.getInstance().get(Calendar.HOUR) * 100f) /12f) + Calendar.getInstance().get(Calendar.MINUTE)/7.2f))/100f);
                else {
                    progress_hour.setProgress((Calendar.getInstance().get(Calendar.HOUR) * 100f) /12f/100f);
                }

                // The wider wheel on the minute ring makes it the thicker of the two.
                progress_minute = new HoloCircularProgressBar(ServiceWatchFaceBackground.this);
                progress_minute.setLayoutParams(params_minute_progress);
                progress_minute.setWheelSize(300);
                progress_minute.setThumbEnabled(false);
                progress_minute.setMarkerEnabled(false);
                // Minute progress is the fraction of the hour gone: 45 minutes gives 45 × 100 / 60
                // / 100 = 0.75.
                progress_minute.setProgress((Calendar.getInstance().get(Calendar.MINUTE)*100f) / 60f/100f);

                // Clearing the containers first keeps exactly one ring in each, even if the same
                // container views are reused.
                dot_minute.removeAllViews();
                dot_hour.removeAllViews();

                dot_minute.addView(progress_minute);
                dot_hour.addView(progress_hour);

                // Must come after both rings are created above, since change_color reads
                // progress_hour and progress_minute; called earlier it would colour the previous
                // frame's rings.
                change_color(pref.getInt("primary_color",Color.BLACK),pref.getInt("secondary_color", Color.WHITE),mFrameLayout);
            }
            else if(actual_watchface==Watchface.LABYRINTH) {
                // LABYRINTH: large hour and minute digits with three rotating line containers for
                // hour, minute and second.
                mFrameLayout = (FrameLayout) mInflater.inflate(R.layout.labyrinth_watch_face, null);

                FrameLayout lab_hour = (FrameLayout) mFrameLayout.findViewById(R.id.labyrinth_line_hour);
                FrameLayout lab_minute = (FrameLayout) mFrameLayout.findViewById(R.id.labyrinth_line_minute);
                FrameLayout lab_seconds = (FrameLayout) mFrameLayout.findViewById(R.id.labyrinth_line_seconds);

                TextView hour = (TextView) mFrameLayout.findViewById(R.id.hour);
                TextView minute = (TextView) mFrameLayout.findViewById(R.id.minute);

                hour.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*70/320);
                minute.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*70/320);

                hour.setTypeface(Typeface.createFromAsset(getAssets(), "Intro-Bold.otf"));
                minute.setTypeface(Typeface.createFromAsset(getAssets(), "Intro-Thin.otf"));

                // Hour digits follow the same 24-hour versus 12-hour rule as the PIE face.
                if(TIME_FORMAT_DISPLAYED.equals("HH:mm"))
                    hour.setText(new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()));
                else
                    hour.setText(new SimpleDateFormat("hh").format(Calendar.getInstance().getTime()));
                minute.setText( "" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)) );

                // Hour line angle is 30° per hour plus 0.5° per minute, the same as the CIRCULAR
                // hour dot: 9:30 gives 285°.
                if(Calendar.getInstance().get(Calendar.MINUTE)!=0)
                    lab_hour.setRotation( Calendar.getInstance().get(Calendar.HOUR) * 360/12 + (Calendar.getInstance().get(Calendar.MINUTE)/2f) );
                else
                    lab_hour.setRotation(Calendar.getInstance().get(Calendar.HOUR)*360/12 );

                lab_minute.setRotation(Calendar.getInstance().get(Calendar.MINUTE)*360/60 );
                // Seconds turn 6° each: 30 s gives 180°. Because the interactive tick redraws
                // every second, the line advances once per second.
                lab_seconds.setRotation(Calendar.getInstance().get(Calendar.SECOND)*360/60 );

                change_color(pref.getInt("primary_color",Color.BLACK),pref.getInt("secondary_color", Color.WHITE),mFrameLayout);
            }

            else if(actual_watchface==Watchface.PAX) {
                // PAX: very large hour and minute digits, with a second copy in a contrasting
                // colour drawn offset behind them as a parallax effect.
                mFrameLayout = (FrameLayout) mInflater.inflate(R.layout.pax_watch_face, null);

                TextView hour = (TextView) mFrameLayout.findViewById(R.id.hour);
                TextView minute = (TextView) mFrameLayout.findViewById(R.id.minute);

                // At 140/320 of the width, the digits are 140 px on a 320 px screen.
                hour.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*140/320);
                minute.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*140/320);

                // Locale and typefaces are cached in engine fields after the first PAX draw, so
                // asset fonts are not reloaded every second.
                if(current==null)
                    current = getResources().getConfiguration().locale;

                if(bold_pompadour == null) {
                    bold_pompadour = Typeface.createFromAsset(getAssets(), "Pompadour.otf");
                }
                if(bold == null) {
                    bold = Typeface.createFromAsset(getAssets(), "Intro-Bold.otf");
                }
                if(thin == null) {
                    thin = Typeface.createFromAsset(getAssets(), "Intro-Thin.otf");
                }

                if(regular == null) {
                    regular = Typeface.createFromAsset(getAssets(), "Intro-Regular.otf");
                }

                hour.setTypeface(bold_pompadour);
                minute.setTypeface(bold_pompadour);

                TextView hour_parallax = (TextView) mFrameLayout.findViewById(R.id.parallax_hour);
                TextView minute_parallax = (TextView) mFrameLayout.findViewById(R.id.parallax_minute);

                hour_parallax.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*140/320);
                minute_parallax.setTextSize(TypedValue.COMPLEX_UNIT_PX,bounds.width()*140/320);

                hour_parallax.setTypeface(bold_pompadour);
                minute_parallax.setTypeface(bold_pompadour);

                // Chooses the parallax colour from the primary colour's brightness: if red + green
                // + blue exceeds 382 (about half of 765) the copy is black, otherwise white.
                // Yellow (200, 200, 0) sums to 400 and gets black; the default black primary sums
                // to 0 and gets white.
                int color_parallax = (Color.red(pref.getInt("primary_color",Color.BLACK))+Color.green(pref.getInt("primary_color",Color.BLACK))+Color.blue(pref.getInt("primary_color",Color.BLACK))>382)? Color.BLACK : Color.WHITE;
                // Only the two parallax digit views are passed; date and grade are null, so
                // setTextColor skips them.
                setTextColor((color_parallax),(color_parallax),hour_parallax,minute_parallax,null,null);


                // The parallax copy is offset by parallax_y/DIVIDER_PARALLAX/2 up and
                // parallax_x/DIVIDER_PARALLAX left. With both at 10 and the divider at 2, that is 2.5
                // px up and 5 px left. At 0 there is no shift. It is hidden in ambient, where the
                // main digits are reset to no offset.
                if(!isInAmbientMode()) {
                    mFrameLayout.findViewById(R.id.parallax_root_container).setVisibility(View.VISIBLE);

                    mFrameLayout.findViewById(R.id.parallax_root_container).setTranslationY(-((parallax_y/DIVIDER_PARALLAX)/2));
                    mFrameLayout.findViewById(R.id.parallax_root_container).setTranslationX(-((parallax_x/DIVIDER_PARALLAX)));
                }
                else {
                    mFrameLayout.findViewById(R.id.parallax_root_container).setVisibility(View.GONE);
                    hour.setTranslationY(0);
                    hour.setTranslationX(0);

                    minute.setTranslationY(0);
                    minute.setTranslationX(0);

                    mFrameLayout.setTranslationY(0);
                    mFrameLayout.setTranslationX(0);
                }

                // Main and parallax digits get the same text so the shifted copy lines up with the
                // digits it shadows.
                if(TIME_FORMAT_DISPLAYED.equals("HH:mm")) {
                    hour_parallax.setText(new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()));
                    hour.setText(new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()));
                }
                else {
                    hour_parallax.setText(new SimpleDateFormat("hh").format(Calendar.getInstance().getTime()));
                    hour.setText(new SimpleDateFormat("hh").format(Calendar.getInstance().getTime()));
                }

                minute_parallax.setText( "" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)) );
                minute.setText( "" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)) );


                // Runs after the parallax colours above and recolours only the main digits and
                // background, so the parallax contrast colour survives.
                change_color(pref.getInt("primary_color",Color.BLACK),pref.getInt("secondary_color", Color.WHITE),mFrameLayout);
            }
            else if(actual_watchface==Watchface.IOI) {
                // IOI: three rotating frames for hour, minute and second, with no digits.
                int height_ioi = bounds.height();
                mFrameLayout = (FrameLayout) mInflater.inflate(R.layout.ioi_watch_face, null);

                // Hour frame angle follows the same 30°-per-hour plus 0.5°-per-minute rule as the
                // other analogue faces.
                if(Calendar.getInstance().get(Calendar.MINUTE)!=0)
                    mFrameLayout.findViewById(R.id.ioi_frame_hour).setRotation( Calendar.getInstance().get(Calendar.HOUR) * 360/12 + (Calendar.getInstance().get(Calendar.MINUTE)/2f) );
                else
                    mFrameLayout.findViewById(R.id.ioi_frame_hour).setRotation(Calendar.getInstance().get(Calendar.HOUR)*360/12 );

                mFrameLayout.findViewById(R.id.ioi_frame_minute).setRotation(Calendar.getInstance().get(Calendar.MINUTE)*360/60 );
                mFrameLayout.findViewById(R.id.ioi_frame_seconds).setRotation(Calendar.getInstance().get(Calendar.SECOND)*360/60 );

                // In ambient mode the second frame is hidden, since redraws then come only once a
                // minute.
                if(isInAmbientMode()) {
                    mFrameLayout.findViewById(R.id.ioi_frame_seconds).setVisibility(View.GONE);
                }

                change_color(pref.getInt("primary_color", Color.BLACK), pref.getInt("secondary_color", Color.WHITE), mFrameLayout);
            }

            // The layout must be measured and laid out by hand, because it is never attached to a
            // window; draw then renders it straight onto the watch face canvas.
            mFrameLayout.measure(measuredWidth, measuredHeight);
            mFrameLayout.layout(0, 0, bounds.width(), bounds.height());
            mFrameLayout.draw(canvas);
        }

        /**
         * Set from the platform's display properties in onPropertiesChanged.
         */
        boolean mLowBitAmbient, mBurnInProtection;

        /**
         * Applies color1 to each non-null text view passed in, for the current face. CIRCULAR and
         * PAX colour up to four views, PIE and LABYRINTH only the first two, and IOI has no
         * branch, so calling it for IOI changes nothing.
         */
        public void setTextColor(int color1,int color2,TextView hour, TextView s_minute,TextView date,TextView grade) {
            if(actual_watchface==Watchface.CIRCULAR) {
                if(hour!=null)
                    hour.setTextColor(color1);
                if(s_minute!=null)
                    s_minute.setTextColor(color1);
                if(date!=null)
                    date.setTextColor(color1);
                if(grade!=null)
                    grade.setTextColor(color1);

            }
            else if(actual_watchface==Watchface.PIE) {
                if(hour!=null)
                    hour.setTextColor(color1);
                if(s_minute!=null)
                    s_minute.setTextColor(color1);
            }
            else if(actual_watchface==Watchface.LABYRINTH) {
                if(hour!=null)
                    hour.setTextColor(color1);
                if(s_minute!=null)
                    s_minute.setTextColor(color1);
            }
            else if(actual_watchface==Watchface.PAX) {
                if(hour!=null)
                    hour.setTextColor(color1);
                if(s_minute!=null)
                    s_minute.setTextColor(color1);
                if(date!=null)
                    date.setTextColor(color1);
                if(grade!=null)
                    grade.setTextColor(color1);
            }
        }

        /**
         * Colours the freshly inflated layout for the current face: primary and secondary when
         * interactive, black and white in ambient mode. Any exception, such as a view missing from
         * the layout or a background that is not a GradientDrawable, is swallowed and leaves the
         * remaining steps of that case undone.
         */
        public void change_color(int primary,int secondary, FrameLayout layout) {
            try {
                    // Each case finds views by id in the given layout, so the ids used must exist
                    // in that face's inflated layout file.
                    switch(actual_watchface) {
                        case CIRCULAR:
                            // Interactive CIRCULAR: primary on the hour dot and inner minute dot,
                            // secondary on the minute dot, inner hour dot, centre and root, which
                            // swaps the two colours between each outer dot and its inner dot.
                            if (!isInAmbientMode()) {
                                setTextColor(primary, secondary, (TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.week),(TextView)layout.findViewById(R.id.date),(TextView)layout.findViewById(R.id.grade));

                                GradientDrawable sd = (GradientDrawable) layout.findViewById(R.id.dot_hour).getBackground();
                                sd.setColor(primary);
                                sd.invalidateSelf();

                                GradientDrawable sd1 = (GradientDrawable) layout.findViewById(R.id.dot_minute).getBackground();
                                sd1.setColor(secondary);
                                sd1.invalidateSelf();

                                GradientDrawable sd2 = (GradientDrawable) layout.findViewById(R.id.internal_dot_minute).getBackground();
                                sd2.setColor(primary);
                                sd2.invalidateSelf();

                                GradientDrawable sd3 = (GradientDrawable) layout.findViewById(R.id.internal_dot_hour).getBackground();
                                sd3.setColor(secondary);
                                sd3.invalidateSelf();

                                GradientDrawable sd4 = (GradientDrawable) layout.findViewById(R.id.central_frame).getBackground();
                                sd4.setColor(secondary);
                                sd4.invalidateSelf();

                                layout.findViewById(R.id.root_frame).setBackgroundColor(secondary);
                            }
                            else {
                                // Ambient CIRCULAR: white text on black shapes, with white inner
                                // dots so the hands stay visible.
                                setTextColor(Color.WHITE,Color.WHITE,(TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.week),(TextView)layout.findViewById(R.id.date),(TextView)layout.findViewById(R.id.grade));

                                GradientDrawable sd = (GradientDrawable) layout.findViewById(R.id.dot_hour).getBackground();
                                sd.setColor(Color.BLACK);
                                sd.invalidateSelf();

                                GradientDrawable sd1 = (GradientDrawable) layout.findViewById(R.id.dot_minute).getBackground();
                                sd1.setColor(Color.BLACK);
                                sd1.invalidateSelf();

                                GradientDrawable sd2 = (GradientDrawable) layout.findViewById(R.id.internal_dot_minute).getBackground();
                                sd2.setColor(Color.WHITE);
                                sd2.invalidateSelf();

                                GradientDrawable sd3 = (GradientDrawable) layout.findViewById(R.id.internal_dot_hour).getBackground();
                                sd3.setColor(Color.WHITE);
                                sd3.invalidateSelf();

                                GradientDrawable sd4 = (GradientDrawable) layout.findViewById(R.id.central_frame).getBackground();
                                sd4.setColor(Color.BLACK);
                                sd4.invalidateSelf();

                                layout.findViewById(R.id.root_frame).setBackgroundColor(Color.BLACK);
                            }
                            break;
                        case PIE:
                            if (!isInAmbientMode()) {
                                // Interactive PIE: the hour ring draws primary over a secondary
                                // track, and the minute ring the reverse.
                                setTextColor(primary, secondary, (TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.minute),null,null);

                                GradientDrawable sd4 = (GradientDrawable) layout.findViewById(R.id.central_frame).getBackground();
                                sd4.setColor(secondary);
                                sd4.invalidateSelf();

                                // These fields hold the rings built earlier in the same onDraw;
                                // they are null only if change_color runs for PIE before any PIE
                                // frame, in which case the catch below stops here.
                                progress_hour.setProgressBackgroundColor(secondary);
                                progress_hour.setProgressColor(primary);

                                progress_minute.setProgressBackgroundColor(primary);
                                progress_minute.setProgressColor(secondary);
                            }
                            else {
                                // Ambient PIE: rings are painted fully black, so only the white
                                // digits stay visible.
                                setTextColor(Color.WHITE,Color.WHITE,(TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.minute),null,null);

                                GradientDrawable sd4 = (GradientDrawable) layout.findViewById(R.id.central_frame).getBackground();
                                sd4.setColor(Color.BLACK);
                                sd4.invalidateSelf();

                                progress_hour.setProgressBackgroundColor(Color.BLACK);
                                progress_hour.setProgressColor(Color.BLACK);

                                progress_minute.setProgressBackgroundColor(Color.BLACK);
                                progress_minute.setProgressColor(Color.BLACK);
                            }
                            break;
                        case LABYRINTH:
                            if (!isInAmbientMode()) {
                                setTextColor(primary, secondary, (TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.minute),null,null);

                                // Stroke width is 2 dp converted to pixels for this screen's
                                // density.
                                GradientDrawable sd = (GradientDrawable) layout.findViewById(R.id.labyrinth_line_hour).getBackground();
                                sd.setStroke(dptopxreal(2), primary);
                                sd.invalidateSelf();

                                GradientDrawable sd1 = (GradientDrawable) layout.findViewById(R.id.labyrinth_line_minute).getBackground();
                                sd1.setStroke(dptopxreal(2), primary);
                                sd1.invalidateSelf();

                                GradientDrawable sd2 = (GradientDrawable) layout.findViewById(R.id.labyrinth_line_seconds).getBackground();
                                sd2.setStroke(dptopxreal(2), primary);
                                sd2.invalidateSelf();

                                // The root and the three line blocks take the secondary colour,
                                // matching the background so only the primary strokes and digits
                                // stand out.
                                layout.findViewById(R.id.labyrinth_root).setBackgroundColor(secondary);

                                layout.findViewById(R.id.labyrinth_line_hour_block).setBackgroundColor(secondary);
                                layout.findViewById(R.id.labyrinth_line_minute_block).setBackgroundColor(secondary);
                                layout.findViewById(R.id.labyrinth_line_seconds_block).setBackgroundColor(secondary);



                            } else {
                                // Ambient LABYRINTH: strokes and blocks go black and digits white;
                                // central_frame is coloured only in this branch, and missing views
                                // end the case through the catch.
                                GradientDrawable sd = (GradientDrawable) layout.findViewById(R.id.labyrinth_line_hour).getBackground();
                                sd.setStroke(dptopxreal(2), Color.BLACK);
                                sd.invalidateSelf();

                                GradientDrawable sd1 = (GradientDrawable) layout.findViewById(R.id.labyrinth_line_minute).getBackground();
                                sd1.setStroke(dptopxreal(2), Color.BLACK);
                                sd1.invalidateSelf();

                                GradientDrawable sd2 = (GradientDrawable) layout.findViewById(R.id.labyrinth_line_seconds).getBackground();
                                sd2.setStroke(dptopxreal(2), Color.BLACK);
                                sd2.invalidateSelf();
                                setTextColor(Color.WHITE,Color.WHITE,(TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.minute),null,null);

                                GradientDrawable sd4 = (GradientDrawable) layout.findViewById(R.id.central_frame).getBackground();
                                sd4.setColor(Color.BLACK);
                                sd4.invalidateSelf();

                                layout.findViewById(R.id.labyrinth_root).setBackgroundColor(Color.BLACK);

                                layout.findViewById(R.id.labyrinth_line_hour_block).setBackgroundColor(Color.BLACK);
                                layout.findViewById(R.id.labyrinth_line_minute_block).setBackgroundColor(Color.BLACK);
                                layout.findViewById(R.id.labyrinth_line_seconds_block).setBackgroundColor(Color.BLACK);
                            }
                            break;
                        case PAX:
                            if(!isInAmbientMode()) {

                                // Interactive PAX: primary background with secondary digits; the
                                // week and date ids may not exist in this layout, in which case
                                // findViewById returns null and setTextColor skips them.
                                layout.findViewById(R.id.root_pax).setBackgroundColor(primary);
                                ((TextView)layout.findViewById(R.id.hour)).setTextColor(secondary);
                                ((TextView)layout.findViewById(R.id.minute)).setTextColor(secondary);
                                setTextColor(secondary,primary,(TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.minute),(TextView)layout.findViewById(R.id.week),(TextView)layout.findViewById(R.id.date));

                            }
                            else {
                                layout.findViewById(R.id.root_pax).setBackgroundColor(Color.BLACK);
                                ((TextView)layout.findViewById(R.id.hour)).setTextColor(Color.WHITE);
                                ((TextView)layout.findViewById(R.id.minute)).setTextColor(Color.WHITE);
                                // Ambient PAX: black background and white digits; the parallax
                                // copy is already hidden by onDraw in this mode.
                                setTextColor(Color.WHITE,Color.WHITE,(TextView)layout.findViewById(R.id.hour), (TextView)layout.findViewById(R.id.minute),null,null);

                            }
                            break;
                        case IOI:
                            if(!isInAmbientMode()) {

                                // Interactive IOI: hour frame filled primary with a 5 dp secondary
                                // stroke, thick markers in secondary, the second frame secondary
                                // and its marker primary.
                                GradientDrawable sd = (GradientDrawable) layout.findViewById(R.id.ioi_frame_hour).getBackground();
                                sd.setStroke(dptopxreal(5), secondary);
                                sd.setColor(primary);

                                GradientDrawable sd1 = (GradientDrawable) layout.findViewById(R.id.ioi_thick_hour).getBackground();
                                sd1.setColor(secondary);
                                sd1.invalidateSelf();

                                GradientDrawable sd2 = (GradientDrawable) layout.findViewById(R.id.ioi_thick_minute).getBackground();
                                sd2.setColor(secondary);

                                GradientDrawable sd3 = (GradientDrawable) layout.findViewById(R.id.ioi_frame_seconds).getBackground();
                                sd3.setColor(secondary);

                                GradientDrawable sd4 = (GradientDrawable) layout.findViewById(R.id.ioi_thick_seconds).getBackground();
                                sd4.setColor(primary);

                                // The whole layout takes the primary colour as its background.
                                layout.setBackgroundColor(primary);
                            }
                            else {
                                GradientDrawable sd = (GradientDrawable) layout.findViewById(R.id.ioi_frame_hour).getBackground();
                                sd.setStroke(dptopxreal(5), Color.WHITE);
                                sd.setColor(Color.BLACK);

                                GradientDrawable sd1 = (GradientDrawable) layout.findViewById(R.id.ioi_thick_hour).getBackground();
                                sd1.setColor(Color.WHITE);
                                sd1.invalidateSelf();

                                GradientDrawable sd2 = (GradientDrawable) layout.findViewById(R.id.ioi_thick_minute).getBackground();
                                sd2.setColor(Color.WHITE);

                                GradientDrawable sd3 = (GradientDrawable) layout.findViewById(R.id.ioi_frame_seconds).getBackground();
                                sd3.setColor(Color.WHITE);

                                GradientDrawable sd4 = (GradientDrawable) layout.findViewById(R.id.ioi_thick_seconds).getBackground();
                                sd4.setColor(Color.BLACK);


                                layout.setBackgroundColor(Color.BLACK);
                            }
                            break;
                    }

            }
            catch(Exception e) {
            }
        }


        /**
         * Converts density-independent pixels to whole screen pixels, truncating: 2 dp at density
         * 2.0 gives 4 px, and at density 1.5 gives 3 px.
         */
        public int dptopxreal(final int dp) { //dp to px real
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        }


        /**
         * The only message code used by mUpdateTimeHandler; updateTimer removes any pending one
         * before sending another.
         */
        static final int MSG_UPDATE_TIME = 0;

        /**
         * Interactive redraw period, one second.
         */
        static final int INTERACTIVE_UPDATE_RATE_MS = 1000;

        /**
         * Drives the interactive once-per-second redraw: each message redraws and, while the face
         * is still visible and interactive, schedules the next one.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            // The delay lands the next tick on the next whole second: at
                            // 12,345,678 ms the remainder is 678, so the delay is 322 ms and the
                            // tick fires at 12,346,000.
                            long timeMs = System.currentTimeMillis();
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                    - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Tracks whether mTimeZoneReceiver is registered so it is never registered twice nor
         * unregistered when absent, which the platform rejects with an exception.
         */
        Boolean mRegisteredTimeZoneReceiver = false;

        /**
         * Ties the time zone receiver and the second tick to visibility, so neither runs while the
         * face is hidden.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // mTime is reset to the device's current zone on becoming visible, since a zone change
            // while hidden would not have reached the receiver.
            if (visible) {
                registerReceiver();
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                // Unregistered while hidden; the guard flag makes repeated hides harmless.
                unregisterReceiver();
            }
            updateTimer();
        }

        /**
         * Registers mTimeZoneReceiver for time zone change broadcasts on the service's context;
         * the flag is set first so repeated calls return early.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            ServiceWatchFaceBackground.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        /**
         * Unregisters the receiver only when the flag says it is registered, then clears the flag.
         */
        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            ServiceWatchFaceBackground.this.unregisterReceiver(mTimeZoneReceiver);
        }

    }

    /**
     * The five faces onDraw can render; the integer codes 0 to 4 stored as "last_watchface" are
     * mapped to these constants in declaration order by the switch statements above.
     */
    public enum Watchface {
        CIRCULAR,PIE,LABYRINTH,PAX,IOI
    }
}
