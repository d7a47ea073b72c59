/*
 * Runs a wearable watch-face activity showing the time, date, weekday and a temperature, with two
 * hand dots rotated to the hour and minute. Views are bound only once the WatchViewStub inflates
 * its layout, and a receiver then redraws the time on minute ticks and clock or timezone changes.
 * Display state events switch between the colours stored in shared preferences and a fixed
 * black-and-white scheme, and is_dimmed gates colour changes. The GoogleApiClient is connected in
 * onStart and receives temperature and colour messages from connected nodes. On each wake the
 * activity asks those nodes for weather and for the last colours used.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchFace extends Activity implements DisplayManager.DisplayListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,MessageApi.MessageListener,DataApi.DataListener {

    public enum Watchface{
        CIRCULAR,
        PIE
    }

    public static final String FROM_BACKGROUND = "/background";
    public static final String FROM_FOREGROUND = "/foreground";

    /**
     * Each of these three actions triggers mTimeInfoReceiver, so the time updates once a minute
     * and at once after a manual time or timezone change.
     */
    private static final IntentFilter INTENT_FILTER;
    static {
        INTENT_FILTER = new IntentFilter();
        INTENT_FILTER.addAction(Intent.ACTION_TIME_TICK);
        INTENT_FILTER.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        INTENT_FILTER.addAction(Intent.ACTION_TIME_CHANGED);
    }

    private TextView date;
    private TextView grade;
    private TextView week;
    private AutoResizeTextView hour;
    private FrameLayout dot_hour;
    private FrameLayout dot_minute;
    private FrameLayout internal_dot_hour;
    private FrameLayout internal_dot_minute;

    private final String TIME_FORMAT_DISPLAYED = "HH:mm";
    String grade_text = "--";
    public Node node;
    private DisplayManager displayManager;

    GoogleApiClient googleApiClient;
    public static int actual_clock;

    /**
     * White-on-black defaults that onScreenAwake applies before any stored colour pair overrides
     * them.
     */
    int primary_color = Color.WHITE;
    int secondary_color = Color.BLACK;
    Watchface actual_watchface = Watchface.CIRCULAR;




    /**
     * Ignores the intent and rebuilds every field from the current time. The time is shown as
     * 24-hour "HH:mm", the date as day/month and the weekday as a lower-cased short name in the
     * default locale.
     */
    private BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter_hour = new SimpleDateFormat(TIME_FORMAT_DISPLAYED);
            hour.setText(formatter_hour.format(Calendar.getInstance().getTime()));
            // Calendar.MONTH is zero-based, so 5 March becomes "5/3".
            date.setText(calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1));
            week.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toLowerCase());
            // HOUR runs from 0 to 11, so 4 o'clock gives 4*360/12 = 120 degrees, and minute 45
            // gives 270 degrees; the integer math keeps whole degrees.
            dot_hour.setRotation(Calendar.getInstance().get(Calendar.HOUR) * 360 / 12);
            dot_minute.setRotation(Calendar.getInstance().get(Calendar.MINUTE) * 360 / 60);
        }
    };
    /**
     * Set by onDisplayChanged. While it is true, change_color does nothing, so colours arriving
     * during dimming are only stored and are shown when onScreenAwake reloads them.
     */
    Boolean is_dimmed = false;


    /**
     * In the circular face, the text, the hour dot and the inner minute dot take the primary
     * colour. The minute dot, the inner hour dot, the central frame and the root background take
     * the secondary colour. The layout backgrounds must be GradientDrawables for these casts to
     * succeed.
     */
    public void change_color(int primary_color, int secondary_color){
        if (!is_dimmed){
            if (actual_watchface == Watchface.CIRCULAR) {
                setTextColor(primary_color, hour, week, date, grade);
                GradientDrawable sd = (GradientDrawable) dot_hour.getBackground();
                sd.setColor(primary_color);
                sd.invalidateSelf();
                GradientDrawable sd1 = (GradientDrawable) dot_minute.getBackground();
                sd1.setColor(secondary_color);
                sd1.invalidateSelf();
                GradientDrawable sd2 = (GradientDrawable) internal_dot_minute.getBackground();
                sd2.setColor(primary_color);
                sd2.invalidateSelf();
                GradientDrawable sd3 = (GradientDrawable) internal_dot_hour.getBackground();
                    sd3.setColor(secondary_color);
                sd3.invalidateSelf();
                GradientDrawable sd4 = (GradientDrawable) findViewById(R.id.central_frame).getBackground();
                sd4.setColor(secondary_color);
                sd4.invalidateSelf();
                findViewById(R.id.root_frame).setBackgroundColor(secondary_color);
            }else if (actual_watchface == Watchface.PIE){

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_face);


        // Location and Wearable APIs on one client; it connects in onStart and stays connected
        // until onDestroy.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // A null handler delivers display callbacks on the looper of the calling thread, here the
        // main thread.
        displayManager.registerDisplayListener(this, null);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The stub inflates its layout after onCreate returns, so every view field stays null
        // until this callback runs.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                /****** PADDING PROPORZIONALE ALLA LARGHEZZA DELLO SCHERMO *****/
                FrameLayout central_frame = (FrameLayout) findViewById(R.id.central_frame);
                // Padding scales with screen width on a 320-px base: 320 px gives 7 top and 9
                // bottom, and 400 px gives 8 and 11 after integer truncation.
                central_frame.setPadding(0,getWindowManager().getDefaultDisplay().getWidth()* 7/320,0,getWindowManager().getDefaultDisplay().getWidth()* 9/320);

                dot_hour = (FrameLayout) stub.findViewById(R.id.dot_hour);
                dot_minute = (FrameLayout) stub.findViewById(R.id.dot_minute);
                internal_dot_hour = (FrameLayout) stub.findViewById(R.id.internal_dot_hour);
                internal_dot_minute = (FrameLayout) stub.findViewById(R.id.internal_dot_minute);
                hour = (AutoResizeTextView) stub.findViewById(R.id.hour);
                date = (TextView) stub.findViewById(R.id.date);
                grade = (TextView) stub.findViewById(R.id.grade);
                week = (TextView) stub.findViewById(R.id.week);

                /**** DIMENSIONI DEI FONT IN BASE ALLA LARGHEZZA DELLO SCHERMO ******/
                hour.setTextSize(TypedValue.COMPLEX_UNIT_PX,getWindowManager().getDefaultDisplay().getWidth() * 55/320);
                // Like the hour size just above, the sizes scale against a 320-px width: at 320 px
                // date, week and grade are 20, 16 and 26 px; at 400 px they are 25, 20 and 32
                // (32.5 truncated), and the hour is 68.
                date.setTextSize(TypedValue.COMPLEX_UNIT_PX,getWindowManager().getDefaultDisplay().getWidth() * 20/320);
                week.setTextSize(TypedValue.COMPLEX_UNIT_PX,getWindowManager().getDefaultDisplay().getWidth() * 16/320);
                grade.setTextSize(TypedValue.COMPLEX_UNIT_PX,getWindowManager().getDefaultDisplay().getWidth() * 26/320);




                /********FONT CHANGER********/
                Typeface tfhour = Typeface.createFromAsset(getAssets(), "Intro-Light.otf");
                // Each call loads the asset file again; the light face goes to hour, date and
                // grade and the bold face to the weekday.
                Typeface tfdate = Typeface.createFromAsset(getAssets(), "Intro-Light.otf");
                Typeface tfgrade = Typeface.createFromAsset(getAssets(), "Intro-Light.otf");
                Typeface tfweek = Typeface.createFromAsset(getAssets(), "Intro-Bold.otf");
                hour.setTypeface(tfhour);
                date.setTypeface(tfdate);
                week.setTypeface(tfweek);
                grade.setTypeface(tfgrade);


                // Runs the receiver once by hand so the time appears immediately instead of at the
                // next minute tick; onReceive never reads the intent, so whatever
                // registerReceiver(null, ...) returns does not matter.
                mTimeInfoReceiver.onReceive(WatchFace.this, registerReceiver(null, INTENT_FILTER));
                /** PARTE LO IN ONDA PER AGGIORNARE**/
                registerReceiver(mTimeInfoReceiver, INTENT_FILTER);

            }

        });
    }

    /**
     * The parameters shadow the fields of the same names, so any four text views can be passed.
     */
    public void setTextColor(int color, TextView hour,TextView week, TextView date,TextView grade){
        hour.setTextColor(color);
        week.setTextColor(color);
        date.setTextColor(color);
        grade.setTextColor(color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception is caught and dropped so destruction completes, but the steps after the
        // one that failed are skipped.
        try {
            googleApiClient.disconnect();
            // Before the receiver, which is not registered when the stub never inflated.
            displayManager.unregisterDisplayListener(this);
            unregisterReceiver(mTimeInfoReceiver);
        }catch (Exception e){

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connection finishes asynchronously in onConnected; until then onScreenAwake sees
        // isConnected() as false and skips the weather request.
        googleApiClient.connect();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConnected(Bundle bundle) {
        /** IMPOSTO I LISTENERS PER RICEVERE MESSAGGI DALLE ALTRE DEVICES **/
        Wearable.DataApi.addListener(googleApiClient, this);
        // From here on, node messages reach onMessageReceived, which moves view changes onto the
        // UI thread with runOnUiThread.
        Wearable.MessageApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {


    }

    @Override
    public void onDisplayAdded(int displayId) {

    }

    @Override
    public void onDisplayRemoved(int displayId) {

    }


    /**
     * Called for every display change. The state maps as follows: a missing display, doze,
     * doze-suspend and any other state dim the face; off blanks it; on wakes it.
     */
    @Override
    public void onDisplayChanged(int displayId) {
        if (displayManager.getDisplay(displayId) == null){
            is_dimmed= true;
            onScreenDim();
        } else {
            switch (displayManager.getDisplay(displayId).getState()){
                case Display.STATE_OFF:
                    is_dimmed= true;
                    onScreenOff();
                    break;
                case Display.STATE_ON:
                    // This must come before onScreenAwake, because change_color inside it does
                    // nothing while is_dimmed is true.
                    is_dimmed= false;
                    onScreenAwake();
                    break;
                case Display.STATE_DOZE:
                    onScreenDim();
                    is_dimmed= true;
                    break;
                case Display.STATE_DOZE_SUSPEND:
                    onScreenDim();
                    is_dimmed= true;
                    break;
                default:
                    is_dimmed= true;
                    onScreenDim();
                    break;
            }
        }


    }
    /****************** INVIO I MESSAGGI AL PHONE **************************/
    private void sendMessage(final String path, final String text) {
        // The await() calls block, so sending runs on its own thread. The text goes to every
        // connected node in the platform default charset, and the results are not read.
        new Thread( new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), path, text.getBytes()).await();
                }
            }
        }).start();
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        Log.i("MESSAGERECEIVE",new String(messageEvent.getData())+"");
        // Paths are matched case-insensitively; a message with any other path is only logged.
        if (messageEvent.getPath().equalsIgnoreCase("/weather")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing "grade" key or a payload that is not JSON throws
                        // JSONException, which leaves the text and stored value unchanged.
                        String value = new JSONObject(new String(messageEvent.getData())).getString("grade");
                        // The phone's "grade" is shown with a °C suffix. It is stored under "grade" so
                        // onScreenAwake can restore it.
                        grade.setText(value+"°C");

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WatchFace.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("grade", value);
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if (messageEvent.getPath().equalsIgnoreCase("/colors")){
            // The colours are committed before the UI update, so a pair that arrives while dimmed
            // is not lost: onScreenAwake reads it back later.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = preferences.edit();
            //MI E' ARRIVATO IL COLORE, MODIFICO SUBITO I COLORI
            try {
                final JSONObject json_mess = new JSONObject(new String(messageEvent.getData()));
                // If either key is missing, getInt throws before commit, so the editor is
                // discarded and nothing is stored or shown.
                editor.putInt("primary_color",json_mess.getInt("primary_color"));
                editor.putInt("secondary_color",json_mess.getInt("secondary_color"));
                editor.commit();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both values were already read successfully above, so reading them
                            // again gives the same pair.
                            change_color(json_mess.getInt("primary_color"), json_mess.getInt("secondary_color"));
                        }catch (Exception e){

                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if  (messageEvent.getPath().equalsIgnoreCase("/last_color_used")){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = preferences.edit();
            //MI E' ARRIVATO IL COLORE, MODIFICO SUBITO I COLORI
            try {
                final JSONObject json_mess = new JSONObject(new String(messageEvent.getData()));
                // Stored under the same keys as "/colors", so onScreenAwake reapplies these values
                // like any other colour pair.
                editor.putInt("primary_color",json_mess.getInt("last_primary_color"));
                editor.putInt("secondary_color",json_mess.getInt("last_secondary_color"));
                editor.commit();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            change_color(json_mess.getInt("last_primary_color"), json_mess.getInt("last_secondary_color"));
                        }catch (Exception e){

                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * Fixed monochrome scheme with white text, black dots and frames, and white inner dots,
     * whatever the face type. It sets the same colours as the circular branch of onScreenDim.
     */
    public void onScreenOff() {
        setTextColor(Color.WHITE, hour, week, date, grade);
        GradientDrawable sd = (GradientDrawable)dot_hour.getBackground();
        sd.setColor(Color.BLACK);
        sd.invalidateSelf();
        GradientDrawable sd1 = (GradientDrawable)dot_minute.getBackground();
        sd1.setColor(Color.BLACK);
        sd1.invalidateSelf();
        GradientDrawable sd2 = (GradientDrawable)internal_dot_minute.getBackground();
        sd2.setColor(Color.WHITE);
        sd2.invalidateSelf();
        GradientDrawable sd3 = (GradientDrawable)internal_dot_hour.getBackground();
        sd3.setColor(Color.WHITE);
        sd3.invalidateSelf();
        GradientDrawable sd4 = (GradientDrawable)findViewById(R.id.central_frame).getBackground();
        sd4.setColor(Color.BLACK);
        sd4.invalidateSelf();
        findViewById(R.id.root_frame).setBackgroundColor(Color.BLACK);
    }

    /**
     * Applies the defaults, then the cached temperature, then any stored colour pair, each
     * overriding the one before. It may then request weather and always announces the wake to
     * connected nodes.
     */
    public void onScreenAwake() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        change_color(primary_color,secondary_color);
        /*************** If Grade **************/
        if (pref.contains("grade")) {
            grade.setText(pref.getString("grade", "--")+"°C");
        }

        /************ If color ************/
        if (pref.contains("primary_color") && pref.contains("secondary_color")) {
            // Both keys are checked first, so the 0 defaults are never used.
            change_color(pref.getInt("primary_color", 0), pref.getInt("secondary_color", 0));
        }


        /*********if ORA() > last_weather_update+30min allora richiedo update al phone************/
        Calendar nextWeatherUpdate = Calendar.getInstance();
        // A timestamp never stored reads as 0, so the first wake asks at once.
        nextWeatherUpdate.setTimeInMillis(pref.getLong("last_weather_update", 0));
        /** PIU 30 MINUTI **/
        nextWeatherUpdate.add(Calendar.MINUTE,30);
        /** SE ORA E' DOPO ***/
        // Without a connected client or a cached location there is nothing to send: the timestamp
        // is left as it was, so the next wake asks again.
        final Location location = Calendar.getInstance().after(nextWeatherUpdate) && googleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
        // For example, a stored update at 10:00 sets the threshold to 10:30. Waking at 10:31 with
        // a connected client and a known location sends coordinates; waking at 10:20 sends
        // nothing.
        if (location != null){
            /**** RENDO ADESSO IL LAST WEATHER UPDATE ********/
            SharedPreferences.Editor editor = pref.edit();
            // The time is saved before sending, so a failed send still waits another 30 minutes
            // before the next request.
            editor.putLong("last_weather_update",Calendar.getInstance().getTimeInMillis());
            editor.commit();

            /****** INVIO UN MESSAGGIO PER TERMINE DI AGGIORNARMI DEL METEO ATTUALE */
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        // Off the main thread because of the blocking awaits; each connected node
                        // gets {"latitude", "longitude"} on "/weather", and the catch covers both
                        // JSON and await failures.
                        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                        for (Node node : nodes.getNodes()) {

                            JSONObject json_coord = new JSONObject();
                            json_coord.put("latitude",location.getLatitude());
                            json_coord.put("longitude",location.getLongitude());
                            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/weather", json_coord.toString().getBytes()).await();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }


        /********* Invio un messaggi al phone per dire che sono di nuovo accesis e se ho dei colori li invio ****/
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on every wake, whether or not weather was requested; the payload is a
                    // constant and the request is identified by its path.
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                    for (Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/last_color_used", "lol".getBytes()).await();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only the circular face is changed. It gets the same black-and-white scheme as onScreenOff,
     * so later colour messages are held off by is_dimmed until the screen is on again.
     */
    public void onScreenDim() {
        if (actual_watchface == Watchface.CIRCULAR) {
            setTextColor(Color.WHITE, hour, week, date, grade);
            GradientDrawable sd = (GradientDrawable)dot_hour.getBackground();
            sd.setColor(Color.BLACK);
            sd.invalidateSelf();
            GradientDrawable sd1 = (GradientDrawable)dot_minute.getBackground();
            sd1.setColor(Color.BLACK);
            sd1.invalidateSelf();
            GradientDrawable sd2 = (GradientDrawable)internal_dot_minute.getBackground();
            sd2.setColor(Color.WHITE);
            sd2.invalidateSelf();
            GradientDrawable sd3 = (GradientDrawable)internal_dot_hour.getBackground();
            sd3.setColor(Color.WHITE);
            sd3.invalidateSelf();
            GradientDrawable sd4 = (GradientDrawable)findViewById(R.id.central_frame).getBackground();
            sd4.setColor(Color.BLACK);
            sd4.invalidateSelf();
            findViewById(R.id.root_frame).setBackgroundColor(Color.BLACK);
        }else if (actual_watchface == Watchface.PIE){

        }
    }
}
