/*
 * Builds the preview of a pie-style watch face: hour and minute digits in two fonts, plus two ring
 * progress bars in the hour and minute dot containers. The hour ring fills with the 12-hour
 * fraction and the minute ring with the fraction of the hour. Colours and the time format come
 * from default shared preferences, with black and white as defaults. saveBitmapFromView rebuilds
 * the same face on a fresh inflation at a fixed size and renders it through loadBitmapFromView. It
 * then scales the result to 1240 pixels and writes it as a PNG to external storage. The timeFormat
 * field is written by both methods and read by neither.
 */
package com.rentenia.dresswatch;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentPie  extends Fragment {
    String    timeFormat;
    public final static String pref_last_primary     = "last_primary_color";
    public final static String pref_last_secondary   = "last_secondary_color";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int primary = prefs.getInt(pref_last_primary, Color.BLACK);
        int secondary = prefs.getInt(pref_last_secondary, Color.WHITE);

        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getActivity());
        timeFormat = prefManager.getString("settings_time_format", "HH:mm");
        FrameLayout root = (FrameLayout)inflater.inflate(R.layout.pie_watch_face,null);


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The frame comes out as the watch-face dimension minus 20dp. For example, a 300px
        // dimension at density 2 gives frameSize = 300 - 40 = 260px.
        int cutFromWidth = (width - (int) getResources().getDimension(R.dimen.height_viewpager_watchfaces)  )+ Home.dptopxreal(20,getActivity());
        int frameSize = width - cutFromWidth;

        FrameLayout.LayoutParams parama = (FrameLayout.LayoutParams) root.findViewById(R.id.internal_frame_watch).getLayoutParams();
        parama.width = frameSize;
        parama.height = frameSize;
        parama.gravity = Gravity.CENTER;
        root.findViewById(R.id.internal_frame_watch).setLayoutParams(parama);
        FrameLayout dotHour  = (FrameLayout) root.findViewById(R.id.dot_hour);
        FrameLayout dotMinute  = (FrameLayout) root.findViewById(R.id.dot_minute);
        TextView hour = (TextView)root.findViewById(R.id.hour);
        TextView minute = (TextView)root.findViewById(R.id.minute);
        int baseTextSize = 35;
        int hourPart[] = new int[2];
        int minutePart[] =  new int[2];
        // Scales 35px at a 320px-wide screen in proportion to the width. Integer division runs
        // before the float conversion, so width 1080 gives 37800/320 = 118px, not 118.125.
        float textSize = (width*baseTextSize)/320;
        hour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        minute.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "Intro-Bold.otf");
        Typeface custom_font_thin = Typeface.createFromAsset(getActivity().getAssets(),  "Intro-Thin.otf");
        hour.setTypeface(custom_font);
        minute.setTypeface(custom_font_thin);

        SimpleDateFormat simpleDateFormat;

        // A stored "HH:mm" selects the 24-hour pattern and anything else the 12-hour one.
        if (prefs.getString("settings_time_format", "HH:mm").equals("HH:mm"))
            simpleDateFormat = new SimpleDateFormat("HH");

        else simpleDateFormat = new SimpleDateFormat("hh");
        hour.setText("" + simpleDateFormat.format(Calendar.getInstance().getTime()));
        minute.setText(""+ String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)));
        hour.setTextColor(primary);
        minute.setTextColor(primary);
        hourPart[0] = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 100)/24;
        hourPart[1] = (24 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 100)/24;
        minutePart[0] = (Calendar.getInstance().get(Calendar.MINUTE) * 100)/60;
        minutePart[1] = (60 - Calendar.getInstance().get(Calendar.MINUTE) * 100)/60;
        FrameLayout.LayoutParams bgViewLayoutParams = new FrameLayout.LayoutParams(

                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams. MATCH_PARENT);
        bgViewLayoutParams.setMargins(-100, -100, -100, -100);
        // Each ring has a 31dp stroke, and the thumb and marker are off so only the arc and its
        // track are drawn.
        HoloCircularProgressBar hourPie = new HoloCircularProgressBar(getActivity());
        hourPie.setWheelSize(Home.dptopxreal(31,getActivity()));
        hourPie.setThumbEnabled(false);

        hourPie.setMarkerEnabled(false);

        // Calendar.HOUR runs 0 to 11, so the fraction runs 0 to 11/12. At 3 or 15 o'clock it is
        // 300/12/100 = 0.25, and at noon and midnight the ring is empty.
        hourPie.setProgress((Calendar.getInstance().get(Calendar.HOUR) * 100F)/12/100);
        HoloCircularProgressBar minutePie = new HoloCircularProgressBar(getActivity());
        minutePie.setWheelSize(Home.dptopxreal(31,getActivity()));
        minutePie.setThumbEnabled(false);

        minutePie.setMarkerEnabled(false);

        // Minute 45 gives 4500/60/100 = 0.75 of the ring.
        minutePie.setProgress((Calendar.getInstance().get(Calendar.MINUTE) * 100F)/60/100);
        GradientDrawable drawable = (GradientDrawable)root.findViewById(R.id.central_frame).getBackground();
        drawable.setColor(secondary);
        drawable.invalidateSelf();
        // The hour ring draws primary on a secondary track and the minute ring the reverse, so the
        // two rings show opposite colourings.
        hourPie.setProgressBackgroundColor(secondary);
        hourPie.setProgressColor(primary);
        minutePie.setProgressBackgroundColor(primary);
        minutePie.setProgressColor(secondary);
        hourPie.invalidate();
        minutePie.invalidate();
        // Clearing first leaves each dot container holding only the ring created in this call.
        dotMinute.removeAllViews();
        dotHour.removeAllViews();

        dotMinute.addView(minutePie);
        dotHour.addView(hourPie);
        return root;

    }

    /**
     * Renders a separate copy of the face, not the view on screen, so it needs an attached
     * activity for preferences, assets and the display size. The PNG replaces any earlier file of
     * the same name.
     */
    public void saveBitmapFromView(LayoutInflater inflater) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int primary = prefs.getInt(pref_last_primary, Color.BLACK);
        int secondary = prefs.getInt(pref_last_secondary, Color.WHITE);

        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getActivity());
        timeFormat = prefManager.getString("settings_time_format", "HH:mm");
        FrameLayout root = (FrameLayout)inflater.inflate(R.layout.pie_watch_face,null);
        // Fixed 260dp square layout params make loadBitmapFromView measure the unmeasured root
        // exactly at that size. At density 3 that is 780 by 780 pixels.
        root.setLayoutParams(new FrameLayout.LayoutParams(Home.dptopxreal(260,getActivity()), Home.dptopxreal(260,getActivity())));
        FrameLayout dotHour  = (FrameLayout) root.findViewById(R.id.dot_hour);
        FrameLayout dotMinute  = (FrameLayout) root.findViewById(R.id.dot_minute);
        TextView hour = (TextView)root.findViewById(R.id.hour);
        TextView minute = (TextView)root.findViewById(R.id.minute);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

                int baseTextSize = 35;
        int hourPart[] = new int[2];
        int minutePart[] =  new int[2];
        // The text size still follows the screen width, not the 260dp frame, so the digits take a
        // different share of the image on different screens.
        float textSize = (width*baseTextSize)/320;
        hour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        minute.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "Intro-Bold.otf");
        Typeface custom_font_thin = Typeface.createFromAsset(getActivity().getAssets(),  "Intro-Thin.otf");
        hour.setTypeface(custom_font);
        minute.setTypeface(custom_font_thin);

        SimpleDateFormat simpleDateFormat;

        if (prefs.getString("settings_time_format", "HH:mm").equals("HH:mm"))
            simpleDateFormat = new SimpleDateFormat("HH");

        else simpleDateFormat = new SimpleDateFormat("hh");
        hour.setText("" + simpleDateFormat.format(Calendar.getInstance().getTime()));
        minute.setText(""+ String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)));
        hour.setTextColor(primary);
        minute.setTextColor(primary);
        hourPart[0] = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 100)/24;
        hourPart[1] = (24 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 100)/24;
        minutePart[0] = (Calendar.getInstance().get(Calendar.MINUTE) * 100)/60;
        minutePart[1] = (60 - Calendar.getInstance().get(Calendar.MINUTE) * 100)/60;
        FrameLayout.LayoutParams bgViewLayoutParams = new FrameLayout.LayoutParams(

                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams. MATCH_PARENT);
        bgViewLayoutParams.setMargins(-100, -100, -100, -100);
        HoloCircularProgressBar hourPie = new HoloCircularProgressBar(getActivity());
        hourPie.setWheelSize(Home.dptopxreal(31,getActivity()));
        hourPie.setThumbEnabled(false);

        hourPie.setMarkerEnabled(false);

        hourPie.setProgress((Calendar.getInstance().get(Calendar.HOUR) * 100F)/12/100);
        HoloCircularProgressBar minutePie = new HoloCircularProgressBar(getActivity());
        minutePie.setWheelSize(Home.dptopxreal(31,getActivity()));
        minutePie.setThumbEnabled(false);

        minutePie.setMarkerEnabled(false);

        minutePie.setProgress((Calendar.getInstance().get(Calendar.MINUTE) * 100F)/60/100);
        GradientDrawable drawable = (GradientDrawable)root.findViewById(R.id.central_frame).getBackground();
        drawable.setColor(secondary);
        drawable.invalidateSelf();
        hourPie.setProgressBackgroundColor(secondary);
        hourPie.setProgressColor(primary);
        minutePie.setProgressBackgroundColor(primary);
        minutePie.setProgressColor(secondary);
        hourPie.invalidate();
        minutePie.invalidate();
        dotMinute.removeAllViews();
        dotHour.removeAllViews();
        dotMinute.addView(minutePie);
        dotHour.addView(hourPie);

        // Padding of 20 pixels on each side insets the content within the fixed square.
        root.setPadding(20,20,20,20);
        Bitmap b = loadBitmapFromView(root);
        Matrix m = new Matrix();
        // Maps the rendered bitmap onto a 1240-pixel square while keeping its aspect ratio. A
        // 780px square is scaled by 1240/780 ≈ 1.59.
        m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, 1240, 1240),
                Matrix.ScaleToFit.CENTER);
        // The final true enables filtering, so the upscaled image is smoothed rather than
        // pixel-doubled.
        Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

        // bitmap to file
        String filename = "prova";

        FileOutputStream out = null;

        try {
            // The path is the external storage root plus "/" plus filename plus ".png". Opening it
            // truncates any existing file.
            out = new FileOutputStream(Environment.getExternalStorageDirectory()+"/"+filename+".png");
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether or not compression succeeded. A
            // failed close is also only printed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return;

    }
    /**
     * Draws a view into an ARGB_8888 bitmap. An unmeasured view is measured, at its layout-params
     * size where that is a positive pixel size and else at its own, and laid out first. A
     * measured one uses its layout-params width and height, which must be positive pixel sizes.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = null;
        Canvas c = null;
        // A measured height of zero or less is taken to mean the view has never been measured, as
        // with a freshly inflated layout.
        if (v.getMeasuredHeight() <= 0) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // A positive layout-params dimension becomes an EXACTLY spec. MATCH_PARENT,
            // WRAP_CONTENT or missing params become UNSPECIFIED, letting the view choose its own
            // size.
            v.measure(params != null && params.width > 0 ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED,
                    params != null && params.height > 0 ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED);
            b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            c = new Canvas(b);
            // Laying out at the origin places the content at the canvas's top-left corner before
            // drawing.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        else
        {
            // The bitmap size comes from the layout params, not the measured size. WRAP_CONTENT or
            // MATCH_PARENT here would be negative and make createBitmap throw.
            b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            c = new Canvas(b);
            // Re-lays out the view at its current bounds so its children are positioned before
            // drawing.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

        }



        // Draws the view onto the canvas backed by b, which is returned.
        v.draw(c);
        return b;
    }



}
