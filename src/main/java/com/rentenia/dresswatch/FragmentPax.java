/*
 * Builds the preview of a paid watch face and the button that buys it. The colours saved in
 * preferences fill the background and the text, and the current hour and minute are drawn in a
 * display font. When the face is not yet marked as purchased, the billing handler's SKU list
 * supplies the price and the SkuDetails. Its purchase list then decides whether the buy button is
 * shown. A click starts the billing flow with the stored SkuDetails, so setBillingHandler, and
 * setBuyed if needed, must run before the view is created.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FragmentPax extends Fragment {
    String    timeFormat;
    private ListenerClickPax listenerClickPax;
    public final static String pref_last_primary     = "last_primary_color";
    public final static String pref_last_secondary   = "last_secondary_color";
    /**
     * Checked only at view creation: when true, the billing lists are never read and the buy
     * button stays hidden. When false, the purchase scan below overwrites it.
     */
    protected Boolean purchased = false;
    /**
     * Set during onCreateView to the last SKU whose id contains "pax". The buy button hands it to
     * the billing flow at click time.
     */
    protected   SkuDetails          skuDetails ;
    private BillingHandler              billingHandler;
    public boolean isPurchased() {
        return purchased;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A final reference so the anonymous click listener reads this fragment's skuDetails when
        // clicked, after the SKU loop below has filled it.
        final FragmentPax fragment = this;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no saved colours the face falls back to a black background and white text.
        int primary = prefs.getInt(pref_last_primary, Color.BLACK);
        int secondary = prefs.getInt(pref_last_secondary, Color.WHITE);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getActivity());
        timeFormat = prefManager.getString("settings_time_format", "HH:mm");
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.pax_watch_face, null);

        // The frame comes out as the watch-face dimension minus 10dp. For example, a 300px
        // dimension at density 3 gives cutFromWidth = width - 300 + 30, so frameSize = 270px
        // whatever the screen width.
        int cutFromWidth = (width - (int) getResources().getDimension(R.dimen.height_viewpager_watchfaces)  )+ Home.dptopxreal(10,getActivity());
        int frameSize =  width - cutFromWidth;
        FrameLayout.LayoutParams parama = (FrameLayout.LayoutParams) root.findViewById(R.id.internal_frame_watch).getLayoutParams();
        parama.width = frameSize;
        parama.height = frameSize;
        parama.gravity = Gravity.CENTER;
        root.findViewById(R.id.internal_frame_watch).setLayoutParams(parama);
        TextView hour = (TextView) root.findViewById(R.id.hour);
        TextView minute = (TextView) root.findViewById(R.id.minute);
        TextView week = (TextView) root.findViewById(R.id.week);
        TextView date = (TextView) root.findViewById(R.id.date);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "Monoton-Regular.ttf");

        // A saved "HH:mm" setting picks the 24-hour "HH" pattern, so 18:05 shows "18". Any other
        // value picks the 12-hour "hh", which shows "06".
        hour.setText(new SimpleDateFormat(timeFormat.equals("HH:mm") ? "HH" : "hh").format(Calendar.getInstance().getTime()));
        // Zero-pads to two digits, so minute 7 shows "07".
        minute.setText(String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)));
        hour.setTextColor(secondary);
        minute.setTextColor(secondary);
        week.setTextColor(secondary);
        date.setTextColor(secondary);

        hour.setTypeface(custom_font);
        minute.setTypeface(custom_font);
        week.setTypeface(custom_font);
        date.setTypeface(custom_font);
        // The cast needs the root_pax background to be a GradientDrawable. Recolouring it with the
        // primary colour replaces the fill defined in the layout.
        GradientDrawable drawable = (GradientDrawable)root.findViewById(R.id.root_pax).getBackground();
        drawable.setColor(primary);
        drawable.invalidateSelf();
        final Button button = (Button)root.findViewById(R.id.buy_button);
        // Hidden by default, so only the branches below can make it visible.
        button.setVisibility(View.GONE);
        if (!purchased) {

            // There is no break, so when several SKU ids contain "pax" the last one wins both the
            // price text and skuDetails.
            if (billingHandler.getSkus() != null && !billingHandler.getSkus().isEmpty())
                for (SkuDetails sku : billingHandler.getSkus()) {

                    if(sku.getSku().contains("pax"))
                    {
                        button.setText(sku.getPrice());
                        skuDetails = sku;

                    }
                }
            // When the purchase list is null or empty, the button is shown without any scan.
            if (billingHandler.getPurchasedItems() != null && !billingHandler.getPurchasedItems().isEmpty()) {


                // The loop ends true on the first purchase whose SKU contains "pax" and false
                // otherwise. Each non-matching item resets the flag, and the break keeps a later
                // miss from undoing a match.
                for (Purchase purchase : billingHandler.getPurchasedItems()) {

                    if(purchase.getSku().contains("pax")) {
                        purchased = true;
                        break;
                    }
                 else
                    {
                        purchased = false;
                    }
                }


                // Stores the same value the scan just computed.
                setBuyed(purchased);
                if(purchased) button.setVisibility(View.GONE);
                else button.setVisibility(View.VISIBLE);
            }
            else button.setVisibility(View.VISIBLE);
        }
         else {

             button.setVisibility(View.GONE);
        }

        // The listener reads skuDetails when clicked, not when it is attached.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                                .setSkuDetails(fragment.skuDetails)
                                                                .build();
                billingHandler.launchBillingFlow(getActivity(), flowParams);
            }
        });


        return root;

    }

    /**
     * Must be called before onCreateView whenever purchased is false, since the view reads its SKU
     * and purchase lists.
     */
    public void setBillingHandler(BillingHandler billingHandler) {
        this.billingHandler = billingHandler;
    }


    /**
     * Calling this before the view is created with true skips the billing lookup and keeps the buy
     * button hidden.
     */
    public void setBuyed(Boolean b)
    {
        purchased = b;
    }

    public void setListenerPax(ListenerClickPax listenerClickPax)
    {
        this.listenerClickPax = listenerClickPax;

    }


}
