/*
 * Builds a preview of a purchasable watch face: the hour and minute as text, two rotated line
 * hands, and a buy button that starts a Play Billing purchase. The owner must call
 * setBillingHandler before the view is created, because onCreateView reads the SKU list and
 * purchased items from that handler without a null check. What it finds is kept in purchased and
 * skuDetails. The click listener later passes skuDetails to the handler's launchBillingFlow.
 * Colors and the time format come from default shared preferences.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentLabyrinth extends Fragment {

    public static final String pref_last_primary = "last_primary_color";
    public static final String pref_last_secondary = "last_secondary_color";
    String timeFormat;
    /**
     * Boxed flag that starts false and is rewritten through setBuyed for each purchase examined;
     * isPurchased unboxes it.
     */
    protected Boolean purchased = false;

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * Details of the in-app product whose id contains "labyrinth", captured during view creation
     * and used by the buy button to build the billing flow.
     */
    protected SkuDetails skuDetails;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int primary = sharedPref.getInt(pref_last_primary, Color.BLACK);
        int secondary = sharedPref.getInt(pref_last_secondary, Color.WHITE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        timeFormat = sharedPref.getString("settings_time_format", "HH:mm");
        final View labyrinth = inflater.inflate(R.layout.labyrinth_watch_face, null);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int margin = (int) getResources().getDimension(R.dimen.height_viewpager_watchfaces);
        int removed = Home.dptopxreal(10, getActivity());
        // Reduces to margin minus the converted value of 10, independent of the display width.
        width = width - (width - margin + removed);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) labyrinth.findViewById(R.id.internal_frame_watch).getLayoutParams();

        frameLayoutParams.width = width;
        frameLayoutParams.height = width;
        frameLayoutParams.gravity = Gravity.CENTER;
        labyrinth.findViewById(R.id.internal_frame_watch).setLayoutParams(frameLayoutParams);

        ((TextView) labyrinth.findViewById(R.id.hour)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Bold.otf"));


        final TextView hour = (TextView) labyrinth.findViewById(R.id.hour);
        final TextView minute = (TextView) labyrinth.findViewById(R.id.minute);
        Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        final Button button = (Button) labyrinth.findViewById(R.id.buy_button);
        mdisp.getSize(mdispSize);
        int maxX = mdispSize.x;
        int maxY = mdispSize.y;
        // Text size scales with display width against a 320 px base, e.g. 720 * 50 / 320 = 112 px,
        // applied in raw pixels to both labels.
        int textSize = maxX * 50 / 320;
        hour.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize);
        minute.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize);
        hour.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Bold.otf"));
        minute.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Thin.otf"));
        hour.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Bold.otf"));
        button.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Bold.otf"));
        minute.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Intro-Thin.otf"));

        // Hidden by default; it becomes visible below only when no purchase with a matching SKU is
        // found.
        button.setVisibility(View.GONE);

        if (purchased) {
            button.setVisibility(View.GONE);
        } else
        {
            // If several SKU ids contain "labyrinth", the last one wins both the price label and
            // skuDetails.
            if (billingHandler.getSkus() != null && !billingHandler.getSkus().isEmpty()) {
                for (SkuDetails sku : billingHandler.getSkus()) {
                    if (sku.getSku().contains("labyrinth")) {
                        button.setText(sku.getPrice());
                        skuDetails = sku;
                    }

                }
            }
            if (billingHandler.getPurchasedItems() != null && !billingHandler.getPurchasedItems().isEmpty()) {

                // Each purchase overwrites purchased, so a non-matching one shows the button and
                // the loop goes on. The first purchase whose SKU contains "labyrinth" hides the
                // button and stops the loop with purchased true. With no purchases at all, the
                // button is shown.
                for (Purchase purchase : billingHandler.getPurchasedItems()) {
                    purchased = purchase.getSku().contains("labyrinth");
                    setBuyed(purchased);
                    if (purchased) {
                        button.setVisibility(View.GONE);
                        Log.i("BUYED?", String.valueOf(purchased));
                        break;
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                }

            }
            else {
                button.setVisibility(View.VISIBLE);
            }
        }

       button.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(final View arg0) {

                // Uses the skuDetails captured during view creation; the handler launches the flow
                // on the hosting activity.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                billingHandler.launchBillingFlow(getActivity(), flowParams);
           }
       });

        // Getting the hour and minute
        String time = (sharedPref.getString("settings_time_format","HH:mm").equals("HH:mm")) ?
                new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()) : new SimpleDateFormat("hh").format(Calendar.getInstance().getTime());
        // Only the exact stored pattern "HH:mm" gives a 24-hour hour; any other value gives the
        // 12-hour form 01 to 12.
        hour.setText(time);
        // Minutes are zero-padded to two digits, e.g. 5 becomes "05".
        minute.setText("" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)));

        hour.setTextColor(primary);
        minute.setTextColor(primary);

        // Lines rotate 30 degrees per hour on the 0 to 11 clock and 6 degrees per minute, e.g. 20
        // minutes gives 120.
        labyrinth.findViewById(R.id.labyrinth_line_hour).setRotation(Calendar.getInstance().get(Calendar.HOUR) * 360 / 12);
        labyrinth.findViewById(R.id.labyrinth_line_minute).setRotation(Calendar.getInstance().get(Calendar.MINUTE) * 360 / 60);

        GradientDrawable backgroundLineHour = (GradientDrawable) labyrinth.findViewById(R.id.labyrinth_line_hour).getBackground();
        // The hour line gets a wider primary stroke (converted 10) than the minute line (converted
        // 4), drawn over the secondary root.
        backgroundLineHour.setStroke(Home.dptopxreal(10, getActivity()), primary);
        backgroundLineHour.invalidateSelf();

        GradientDrawable backgroundLineMinute = (GradientDrawable) labyrinth.findViewById(R.id.labyrinth_line_minute).getBackground();
        backgroundLineMinute.setStroke(Home.dptopxreal(4, getActivity()), primary);
        backgroundLineMinute.invalidateSelf();

        GradientDrawable rootLabyrinth = (GradientDrawable) labyrinth.findViewById(R.id.root_labyrinth).getBackground();
        rootLabyrinth.setColor(secondary);
        rootLabyrinth.invalidateSelf();

        // Both block views take the secondary color, matching the root background.
        labyrinth.findViewById(R.id.labyrinth_line_hour_block).setBackgroundColor(secondary);
        labyrinth.findViewById(R.id.labyrinth_line_minute_block).setBackgroundColor(secondary);

        return labyrinth;
    }

    private BillingHandler billingHandler;

    /**
     * Must run before onCreateView, which dereferences this handler directly.
     */
    public void setBillingHandler(BillingHandler billingHandler)
    {
        this.billingHandler = billingHandler;
    }

    public void setBuyed(Boolean buyed)
    {
        this.purchased = buyed;
    }
}
