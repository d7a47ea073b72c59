/*
 * Shows the settings screen: onCreate styles the labels, reads each stored value from the default
 * shared preferences and moves the matching switch or spinner to it, then attaches listeners that
 * write every change straight back with commit(). Each spinner stores a fixed string per position,
 * except the screen-timeout spinner, which stores its position as an int. The restore code
 * reverses that mapping, so the two sides must change together. The reset row sets both tutorial
 * flags to true, the donate row opens Donate, and finish() always returns RESULT_OK with a
 * save_settings flag and plays an exit animation.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends Activity {

    /**The applications public key. */
    protected String publicKey = "YOUR_BASE64_PUBLIC_KEY";
    /**The applications public exponent. */
    protected int publicExponent = 10001;


    @Override
    public void finish() { 
        //Set the result code, currently hardcoded to okay.
        Intent i = new Intent();
        // The caller gets RESULT_OK with save_settings true on every exit, since the back button
        // below also routes through this method.
        i.putExtra("save_settings", true);
        setResult(Activity.RESULT_OK, i);

        // overridePendingTransition only takes effect when called right after finish(), so the
        // animation call must stay directly after this line.
        super.finish();
        //animate away
        overridePendingTransition(R.anim.null_animation, R.anim.activity_exit);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_settings); 

        final Switch lostMyPhone = (Switch) findViewById(R.id.switch_lost_my_phone);

        //Fonts
        Typeface introLightFont = Typeface.createFromAsset(this.getAssets(),"Intro-Light.otf");
        Typeface introRegularFont = Typeface.createFromAsset(this.getAssets(), "Intro-Regular.otf");

        //Big texts
        ((TextView)findViewById(R.id.settings_first_text)).setTypeface(introLightFont);
        ((TextView)findViewById(R.id.settings_second_text)).setTypeface(introRegularFont);

        //Back button
        View backButton = findViewById(R.id.settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through finish() gives the back button the same result intent and exit
                // animation as any other close.
                Settings.this.finish();
            }
        });


        //All the textlabels
        ((TextView)findViewById(R.id.settings_text_date_format)).setTypeface(introRegularFont);
        ((TextView)findViewById(R.id.settings_text_weather_provider_text)).setTypeface(introRegularFont);
        ((TextView)findViewById(R.id.settings_reset_tutorial_text)).setTypeface(introRegularFont);
        ((TextView)findViewById(R.id.settings_text_time_format)).setTypeface(introRegularFont);
        ((TextView)findViewById(R.id.settings_donate_text)).setTypeface(introRegularFont);
        ((TextView)findViewById(R.id.settings_text_units_format)).setTypeface(introRegularFont);
        ((TextView)findViewById(R.id.settings_text_screen_timeout)).setTypeface(introRegularFont);
        ((TextView)findViewById(R.id.settings_text_lost_my_phone)).setTypeface(introRegularFont);

        //Setup the spinners
        final Spinner weatherProviderSpinner = ((Spinner)findViewById(R.id.settings_spinner_weather_provider));
        final Spinner timeFormat             = ((Spinner)findViewById(R.id.settings_spinner_time));
        final Spinner dateFormat             = ((Spinner)findViewById(R.id.settings_spinner_date));
        final Spinner unitsFormat            = ((Spinner)findViewById(R.id.settings_spinner_units));
        final Spinner screenTimeout          = ((Spinner)findViewById(R.id.settings_spinner_screen_timeout));

        //Set the defaultsettings
        final SharedPreferences sharedSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent key reads as false, so the switch starts off on a first run.
        boolean lostMyPhoneBoolean = sharedSettings.getBoolean("lost_my_phone", false);
        //Check if lost my phone is enabled
        if(lostMyPhoneBoolean) {
            lostMyPhone.setChecked(true);
        } else {
            lostMyPhone.setChecked(false);
        }
        // Check if units format should be changed
        String tempString = sharedSettings.getString("settings_temp", "grade");
        // Only the exact string grade selects position 0; any other stored value, such as fahr,
        // selects position 1.
        if(tempString.equals("grade")){
            unitsFormat.setSelection(0);
        } else {
            unitsFormat.setSelection(1);
        }
        //Check if time format should be changed
        String timeString = sharedSettings.getString("settings_time_format", "HH:mm");
        // The comparison is case-sensitive: HH:mm picks position 0, while hh:mm or any other
        // string picks 1.
        if(timeString.equals("HH:mm")){
            timeFormat.setSelection(0);
        } else {
            timeFormat.setSelection(1);
        }
        //Check if date format should be changed
        String dateString = sharedSettings.getString("settings_date_format", "dd/MM");
        if(dateString.equals("dd/MM")){
            dateFormat.setSelection(0);
        } else {
            dateFormat.setSelection(1);
        }
        //Check if weather provider should be changed
        String weatherProviderString = sharedSettings.getString("settings_weather_provider", "openweathermap");
        // With no stored value the default openweathermap is read, so position 0 is shown on a
        // first run.
        if(weatherProviderString.equals("openweathermap")){
            weatherProviderSpinner.setSelection(0);
        } else {
            weatherProviderSpinner.setSelection(1);
        }
       //Check if screen should time out
        int timeOutInt = sharedSettings.getInt("screen_timeout", 0);
        // The stored int is the spinner position itself, as written by the screen-timeout
        // listener, so reordering the spinner entries changes what a saved value means; a first
        // run gives 0.
        screenTimeout.setSelection(timeOutInt);

        //Make the switch update the shared prefs
        lostMyPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each listener fetches the default preferences again instead of reusing
                // sharedSettings; both refer to the same default preferences file, and commit()
                // writes synchronously before returning.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                editor.putBoolean("lost_my_phone", isChecked);
                editor.commit();

            }
        });



        //Reset the tutorial when clicked
        findViewById(R.id.settings_reset_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                // Both flags go into one edit, so a single commit stores them together before the
                // toast confirms the reset.
                editor.putBoolean("tutorial_pick_color", true);
                editor.putBoolean("tutorial_home", true);
                editor.commit();

                Toast.makeText(Settings.this, getResources().getString(R.string.tutorial_resetted), Toast.LENGTH_SHORT).show();
            }
        });

        //Update defaults when the spinners choose a new value
        weatherProviderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 stores openweathermap and position 1 stores yahooweather, the
                    // inverse of the restore check in onCreate; any other position writes nothing.
                    switch(i){
                        case 0:
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                            editor.putString("settings_weather_provider", "openweathermap");
                            editor.commit();
                            break;
                        case 1:
                            SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                            editor2.putString("settings_weather_provider", "yahooweather");
                            editor2.commit();
                            break;
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dateFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 stores MM/dd, and the restore code maps every value other than dd/MM
                // back to position 1, so the round trip holds.
                switch(i){
                    case 0:
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                        editor.putString("settings_date_format", "dd/MM");
                        editor.commit();
                        break;
                    case 1:
                        SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                        editor2.putString("settings_date_format", "MM/dd");
                        editor2.commit();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        timeFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // HH:mm and hh:mm differ only in letter case, and the restore comparison is
                // case-sensitive, which keeps the two positions apart.
                switch(i){
                    case 0:
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                        editor.putString("settings_time_format", "HH:mm");
                        editor.commit();
                        break;
                    case 1:
                        SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                        editor2.putString("settings_time_format", "hh:mm");
                        editor2.commit();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        unitsFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 stores fahr, and onCreate maps everything except grade back to
                // position 1.
                switch(i){
                    case 0:
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                        editor.putString("settings_temp", "grade");
                        editor.commit();
                        break;
                    case 1:
                        SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                        editor2.putString("settings_temp", "fahr");
                        editor2.commit();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        screenTimeout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the other spinners, the position is stored as an int with no mapping. For
                // example, choosing the third entry saves 2, which onCreate later passes straight
                // to setSelection.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Settings.this).edit();
                editor.putInt("screen_timeout", i);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        findViewById(R.id.settings_donate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Settings.this, Donate.class);
                startActivity(i);
                // This is called right after startActivity, so Donate enters with activity_enter
                // while this screen uses null_animation, the reverse of the pair used in finish().
                overridePendingTransition(R.anim.activity_enter, R.anim.null_animation);
            }
        });


    }


    @Override
    protected void onDestroy() {
        // This only defers to the superclass; no listeners or resources are released here.
        super.onDestroy();
    }
}
