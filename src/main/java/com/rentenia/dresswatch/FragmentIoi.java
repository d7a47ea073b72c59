/*
 * Builds a static preview of an analog watch face with hour, minute and seconds hands, sized and
 * colored from stored preferences. onCreateView reads the saved primary and secondary colors and
 * makes the inner frame a square. It then paints each hand and frame background and rotates the
 * three hands to the time at creation.
 */
package com.rentenia.dresswatch;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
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

import java.util.Calendar;

public class FragmentIoi extends Fragment {

    /**
     * Preference keys shared with the other faces; primary defaults to black and secondary to
     * white.
     */
    public static final String pref_last_primary = "last_primary_color";
    public static final String pref_last_secondary = "last_secondary_color";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int primary = sharedPref.getInt(pref_last_primary, Color.BLACK);
        int secondary = sharedPref.getInt(pref_last_secondary, Color.WHITE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View ioi = inflater.inflate(R.layout.ioi_watch_face, null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int margin = (int) getResources().getDimension(R.dimen.height_viewpager_watchfaces);
        int removed = Home.dptopxreal(10, getActivity());
        // Reduces to margin minus the converted value of 10, so the square side does not depend on
        // the display width.
        width = width - (width - margin + removed);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) ioi.findViewById(R.id.internal_frame_watch).getLayoutParams();


        frameLayoutParams.width = width;
        frameLayoutParams.height = width;
        frameLayoutParams.gravity = Gravity.CENTER;
        ioi.findViewById(R.id.internal_frame_watch).setLayoutParams(frameLayoutParams);


        GradientDrawable backgroundFrameHour = (GradientDrawable) ioi.findViewById(R.id.ioi_frame_hour).getBackground();
        // The hour frame gets a secondary outline, whose width is the converted value of 5, and a
        // primary fill, which sets it apart from the secondary hands drawn inside it.
        backgroundFrameHour.setStroke(Home.dptopxreal(5, getActivity()), secondary);
        backgroundFrameHour.setColor(primary);


        // Hands take secondary, while the root and the seconds hand take primary, so each hand
        // contrasts with what surrounds it.
        GradientDrawable backgroundHour = (GradientDrawable) ioi.findViewById(R.id.ioi_thick_hour).getBackground();
        backgroundHour.setColor(secondary);
        backgroundHour.invalidateSelf();

        ((GradientDrawable) ioi.findViewById(R.id.ioi_thick_minute).getBackground()).setColor(secondary);

        GradientDrawable backgroundMinute = (GradientDrawable) ioi.findViewById(R.id.ioi_thick_minute).getBackground();
        backgroundMinute.setColor(secondary);

        ((GradientDrawable) ioi.findViewById(R.id.ioi_root).getBackground()).setColor(primary);

        ((GradientDrawable) ioi.findViewById(R.id.ioi_frame_seconds).getBackground()).setColor(secondary);

        ((GradientDrawable) ioi.findViewById(R.id.ioi_thick_seconds).getBackground()).setColor(primary);


        // The hour frame turns 30 degrees per hour on the 0 to 11 clock. The minute frame adds
        // seconds*6/60 in integer math, which is 0 to 5 degrees; e.g. 10 minutes 30 seconds gives
        // 60 + 180/60 = 63. Seconds turn 6 degrees each, e.g. 15 gives 90.
        ioi.findViewById(R.id.ioi_frame_hour).setRotation(Calendar.getInstance().get(Calendar.HOUR) * 360 / 12);
        ioi.findViewById(R.id.ioi_frame_minute).setRotation((Calendar.getInstance().get(Calendar.MINUTE) * 360 / 60) + (Calendar.getInstance().get(Calendar.SECOND) * 360 / 60) / 60);
        ioi.findViewById(R.id.ioi_frame_seconds).setRotation(Calendar.getInstance().get(Calendar.SECOND) * 360 / 60);

        return ioi;
    }

}
