/*
 * Builds a static preview of a circular watch face from the current time and stored preferences,
 * and returns it as the fragment's view. onCreateView reads the two saved colors and the time and
 * date patterns from default shared preferences. It then sizes the inner frame as a square, sets
 * fonts, rotates the hour and minute dots, and paints the dot and centre backgrounds. Last, it
 * fills and colors the hour, date, weekday and temperature texts. Nothing updates the view after
 * creation, so it shows the moment it was built.
 */
package com.rentenia.dresswatch;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FragmentCircular extends Fragment {

    /**
     * Preference keys for the last chosen colors; primary falls back to black and secondary to
     * white when unset.
     */
    public static final String pref_last_primary = "last_primary_color";
    public static final String pref_last_secondary = "last_secondary_color";
    /**
     * Patterns read from preferences are passed straight to SimpleDateFormat, so a stored pattern
     * with unknown letters makes formatting throw IllegalArgumentException.
     */
    String timeFormat;
    String dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int primary = sharedPref.getInt(pref_last_primary, Color.BLACK);
        int secondary = sharedPref.getInt(pref_last_secondary, Color.WHITE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        timeFormat = sharedPref.getString("settings_time_format", "HH:mm");
        dateFormat = sharedPref.getString("settings_date_format", "dd/MM");

        View circular = inflater.inflate(R.layout.rect_activity_watch_face, null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int margin = (int) getResources().getDimension(R.dimen.height_viewpager_watchfaces);
        int removed = Home.dptopxreal(20, getActivity());
        // The expression reduces to margin minus removed, so the square side does not depend on
        // the display width; e.g. a 300 px dimension with removed at 40 px gives a 260 px side.
        width = width - (width - margin + removed);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) circular.findViewById(R.id.internal_frame_watch).getLayoutParams();

        // Width and height get the same value so the frame stays square, and it is centred in its
        // parent.
        frameLayoutParams.width = width;
        frameLayoutParams.height = width;
        frameLayoutParams.gravity = Gravity.CENTER;
        circular.findViewById(R.id.internal_frame_watch).setLayoutParams(frameLayoutParams);


        Typeface typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "Intro-Light.otf");
        Typeface typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "Intro-Light.otf");
        Typeface typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "Intro-Light.otf");
        Typeface typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "Intro-Regular.otf");

        TextView t1 = (TextView) circular.findViewById(R.id.hour);
        t1.setTypeface(typefaceLight);
        TextView t2 = (TextView) circular.findViewById(R.id.date);
        t2.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Bold.otf"));
        TextView t3 = (TextView) circular.findViewById(R.id.week);
        t3.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Bold.otf"));
        TextView t4 = (TextView) circular.findViewById(R.id.grade);
        t4.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Bold.otf"));
        // Calendar.HOUR runs 0 to 11, so each hour turns the dot 30 degrees, e.g. 3 gives 90; each
        // minute turns the other dot 6 degrees, e.g. 45 gives 270.
        circular.findViewById(R.id.dot_hour).setRotation(Calendar.getInstance().get(Calendar.HOUR) * 360 / 12);
        circular.findViewById(R.id.dot_minute).setRotation(Calendar.getInstance().get(Calendar.MINUTE) * 360 / 60);

        // The casts require these layout backgrounds to be GradientDrawable shapes, or a
        // ClassCastException follows. Colors cross over: the outer hour dot and inner minute dot
        // take primary, while the outer minute dot, inner hour dot and centre take secondary.
        GradientDrawable background = (GradientDrawable) circular.findViewById(R.id.dot_hour).getBackground();
        background.setColor(primary);
        background.invalidateSelf();

        background = (GradientDrawable) circular.findViewById(R.id.dot_minute).getBackground();
        background.setColor(secondary);
        background.invalidateSelf();

        background = (GradientDrawable) circular.findViewById(R.id.internal_dot_minute).getBackground();
        background.setColor(primary);
        background.invalidateSelf();

        background = (GradientDrawable) circular.findViewById(R.id.internal_dot_hour).getBackground();
        background.setColor(secondary);
        background.invalidateSelf();


        background = (GradientDrawable) circular.findViewById(R.id.central_frame).getBackground();
        background.setColor(secondary);
        background.invalidateSelf();

        // The weekday is the short display name in the default locale, lowercased; hour and date
        // use the stored patterns.
        Calendar cal = Calendar.getInstance();

        ((TextView) circular.findViewById(R.id.hour)).setText(new SimpleDateFormat(timeFormat).format(Calendar.getInstance().getTime()));
        ((TextView) circular.findViewById(R.id.date)).setText(new SimpleDateFormat(dateFormat).format(Calendar.getInstance().getTime()));
        ((TextView) circular.findViewById(R.id.week)).setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toLowerCase());

        // Only the exact value "fahr" selects Fahrenheit; the default "grade" and any other value
        // show Celsius. A missing "grade" key shows dashes instead of a number.
        if (sharedPref.getString("settings_temp", "grade").equals("fahr")) {
            if (!sharedPref.contains("grade")) {
                ((TextView) circular.findViewById(R.id.grade)).setText("--" + "°F");
            } else {
                int grade = sharedPref.getInt("grade", 0);
                // Converts the stored integer, truncating before adding 32, e.g. 21 gives 37.8,
                // cut to 37, then 69.
                grade = (int) (grade * 1.8) + 32;
                ((TextView) circular.findViewById(R.id.grade)).setText(grade + "°F");
            }
        } else {
            if (!sharedPref.contains("grade")) {
                ((TextView) circular.findViewById(R.id.grade)).setText("--" + "°C");
            } else {
                int grade = sharedPref.getInt("grade", 0);
                ((TextView) circular.findViewById(R.id.grade)).setText(grade + "°C");
            }
        }

        ((TextView) circular.findViewById(R.id.hour)).setTextColor(primary);
        ((TextView) circular.findViewById(R.id.week)).setTextColor(primary);
        ((TextView) circular.findViewById(R.id.date)).setTextColor(primary);
        ((TextView) circular.findViewById(R.id.grade)).setTextColor(primary);


        // All four texts have been tinted primary, set against the secondary centre.
        return circular;
    }

}
