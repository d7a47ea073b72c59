/*
 * Shows the donation item's price on the button and starts its store purchase through a
 * BillingHandler. The button is set up only inside init's Runnable, which runs on the main thread
 * after the store answers, so it stays as the layout defines it when the store lists no donation.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

/**
 * Offers the donation item from the store; the button starts its purchase flow once the store has
 * listed it.
 */
public class Donate extends Activity {

    BillingHandler billingHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        final Button donateButton = (Button) findViewById(R.id.donate_button);
        billingHandler = new BillingHandler(this);
        billingHandler.init(new Runnable() {
            @Override
            public void run() {
                // Scans every listed SKU; only the donation item configures the button.
                for (final SkuDetails sku : billingHandler.getSkus()) {
                    if (sku.getSku().equals(BillingHandler.SKU_DONATION)) {
                        // The price is the store's formatted string, inserted into the button's
                        // text resource.
                        donateButton.setText(getString(R.string.donate_button, sku.getPrice()));
                        donateButton.setEnabled(true);
                        donateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(sku)
                                        .build();
                                // The purchase's outcome reaches
                                // BillingHandler.onPurchasesUpdated, not this activity.
                                billingHandler.launchBillingFlow(Donate.this, flowParams);
                            }
                        });
                    }
                }
            }
        });
    }
}
