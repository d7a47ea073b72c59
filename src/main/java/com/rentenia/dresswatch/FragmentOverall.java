/*
 * Builds a static preview of a watch face with a large hour, a minute label placed on the rim at
 * the minute's angle, the date, weekday, temperature and three forecast icons. onCreateView reads
 * from default shared preferences the colors, time and date patterns, temperature unit, weather
 * provider and a JSON forecast. It then sizes the square frame, scales text to the display width,
 * and fills and colors the texts and backgrounds. Finally it measures the minute label and
 * positions it on a circle inside the frame. Texts take secondary while the frame and centre take
 * primary.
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
import android.util.TypedValue;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOverall extends Fragment {

    public static final String pref_last_primary = "last_primary_color";
    public static final String pref_last_secondary = "last_secondary_color";
    String timeFormat;
    String dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int primary = sharedPref.getInt(pref_last_primary, Color.BLACK);
        int secondary = sharedPref.getInt(pref_last_secondary, Color.WHITE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        timeFormat = sharedPref.getString("settings_time_format", "HH:mm");
        // The date pattern goes straight to SimpleDateFormat, so an invalid stored pattern throws
        // IllegalArgumentException.
        dateFormat = sharedPref.getString("settings_date_format", "dd/MM");

        FrameLayout overall = (FrameLayout) inflater.inflate(R.layout.overall, null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int margin = (int) getResources().getDimension(R.dimen.height_viewpager_watchfaces);
        int removed = Home.dptopxreal(20, getActivity());
        // frameSize is margin minus the converted value of 20; width keeps the display width
        // because the text sizes and the minute measurement below use it.
        int frameSize = width - (width - margin + removed);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) overall.findViewById(R.id.internal_frame_watch).getLayoutParams();

        frameLayoutParams.width = frameSize;
        frameLayoutParams.height = frameSize;
        frameLayoutParams.gravity = Gravity.CENTER;
        overall.findViewById(R.id.internal_frame_watch).setLayoutParams(frameLayoutParams);


        FontFitTextView hour = (FontFitTextView) overall.findViewById(R.id.hour);
        TextView minute = (TextView) overall.findViewById(R.id.minute);
        TextView grade = (TextView) overall.findViewById(R.id.grade);
        TextView week = (TextView) overall.findViewById(R.id.week);
        TextView weatherIcon = (TextView) overall.findViewById(R.id.weather_icons);
        TextView date = (TextView) overall.findViewById(R.id.date);

        // Sizes scale from a 320 px base, e.g. a 720 px display gives 720*25/320 = 56 px for
        // minutes and 36 px for the small texts.
        int minuteSize = width * 25 / 320;
        int sizeTexts = width * 16 / 320;
        minute.setTextSize( TypedValue.COMPLEX_UNIT_PX, minuteSize);
        weatherIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTexts);
        week.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTexts);
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTexts);
        grade.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTexts);



        // The hour view is a FontFitTextView, so unlike the other labels it gets no explicit size
        // here.
        hour.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue_Bold.otf"));
        minute.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue_Regular.otf"));
        grade.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue_Regular.otf"));
        week.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue_Book.otf"));
        date.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue_Regular.otf"));
        weatherIcon.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fontello.ttf"));

        //Getting the hour and minute
        String time = (sharedPref.getString("settings_time_format","HH:mm").equals("HH:mm")) ?
                new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()) : new SimpleDateFormat("hh").format(Calendar.getInstance().getTime());
        hour.setText(time);
        minute.setText("" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)));
        date.setText(new SimpleDateFormat(dateFormat).format(Calendar.getInstance().getTime()));
        week.setText(Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).toLowerCase());

        // The unit choice is the same as on the circular face, but the label shows only a degree
        // sign; a missing "grade" key shows "--°". Fahrenheit truncates, e.g. 21 becomes 69.
        if (sharedPref.getString("settings_temp", "grade").equals("fahr")) {
            if (!sharedPref.contains("grade")) {
                grade.setText("--" + "°");
            } else {
                int grade_ = sharedPref.getInt("grade", 0);
                grade_ = (int) (grade_ * 1.8) + 32;
                grade.setText(grade_ + "°");
            }
        } else {
            if (!sharedPref.contains("grade")) {
                grade.setText("--" + "°");
            } else {
                int grade_ = sharedPref.getInt("grade", 0);
                grade.setText(grade_ + "°");
            }
        }
        try {
            // The default "{}" parses to an object with no keys, so all three days stay -1 and are
            // passed to the converters as -1. Any key that is present must hold a number, or
            // getInt throws JSONException.
            String forecasts = sharedPref.getString("forecast", "{}");
            final JSONObject forecastObject = new JSONObject(forecasts);
            int today = -1;
            int tomorrow = -1;
            int twodays = -1;
            if (forecastObject.has("today")) {
                today = forecastObject.getInt("today");
            }
            if (forecastObject.has("tomorrow")) {
                tomorrow = forecastObject.getInt("tomorrow");
            }
            if (forecastObject.has("twodays")) {
                twodays = forecastObject.getInt("twodays");
            }
            // If provider is openweathermap
            weatherIcon.setText(sharedPref.getString("settings_weather_provider", "openweathermap").equals("openweathermap") ?
                    "" + Utils.convertOpenWeatherToCode(today) + Utils.convertOpenWeatherToCode(tomorrow) + Utils.convertOpenWeatherToCode(twodays) :
                    "" + Utils.convertYahooWeatherToCode(today) + Utils.convertYahooWeatherToCode(tomorrow) + Utils.convertYahooWeatherToCode(twodays));

        } catch (JSONException e) {
            // A malformed forecast string or a non-numeric entry ends here and clears the icon
            // text, while the rest of the face still renders.
            e.printStackTrace();
            weatherIcon.setText("");

        }


        // Every text takes secondary so it stands out on the primary frame and centre.
        hour.setTextColor(secondary);
        minute.setTextColor(secondary);
        grade.setTextColor(secondary);
        date.setTextColor(secondary);
        weatherIcon.setTextColor(secondary);
        week.setTextColor(secondary);



        GradientDrawable backgroundExternalLine = (GradientDrawable) overall.findViewById(R.id.external_line).getBackground();
        backgroundExternalLine.setColor(secondary);
        backgroundExternalLine.invalidateSelf();

        GradientDrawable backgroundCentral = (GradientDrawable) overall.findViewById(R.id.central_frame).getBackground();
        backgroundCentral.setColor(primary);
        backgroundCentral.invalidateSelf();

        GradientDrawable backgroundFrameWatch = (GradientDrawable) overall.findViewById(R.id.internal_frame_watch).getBackground();
        backgroundFrameWatch.setColor(primary);
        backgroundFrameWatch.invalidateSelf();



        // Measuring with the display width as an upper bound and an unbounded height gives the
        // label's size before layout, which is needed to centre it on its target point.
        minute.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int radius = frameSize / 2;
        int positionX = frameSize / 2;
        int positionY = frameSize / 2;
        int xBias = minute.getMeasuredWidth();
        int yBias = minute.getMeasuredHeight();
        // Each minute adds 6 degrees, and the -90 shift puts minute 0 at the top because screen y
        // grows downward. At 15 minutes the angle is 0 and the label sits right of centre; at 30
        // it is 90 and the label sits below.
        float minuteAngle = (Calendar.getInstance().get(Calendar.MINUTE) * 6) - 90;
        // The distance from the centre is the radius minus (converted 21 minus half of converted
        // 1), which keeps the label inside the rim. cos and sin take radians, hence PI/180.
        double x = positionX + (radius - (Home.dptopxreal(21, getActivity()) - Home.dptopxreal(1, getActivity()) / 2)) * Math.cos(Math.PI * minuteAngle / 180);
        double y = positionY + (radius - (Home.dptopxreal(21, getActivity()) - Home.dptopxreal(1 , getActivity()) / 2)) * Math.sin(Math.PI * minuteAngle / 180);

        // Subtracting half the measured size centres the label on the computed point rather than
        // putting its top-left corner there.
        minute.setX((float) x - xBias / 2);
        minute.setY((float) y - yBias / 2);



        return overall;
    }


}
