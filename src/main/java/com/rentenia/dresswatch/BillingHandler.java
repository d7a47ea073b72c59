/*
 * Wraps one Play Billing client for in-app items. init connects, copies the owned purchases and
 * the details of the three listed SKUs into fields, then posts the caller's Runnable to the main
 * thread so it can read them through the getters. Purchases completed later arrive through
 * onPurchasesUpdated, since this object is the client's listener, and are appended to the owned
 * list. The getters return the fields themselves, and init replaces both lists, so a list fetched
 * before init finishes is not the one filled later.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Talks to the Play store: which of the app's items it sells (the paid faces and the donation)
 * and which this account owns.
 */
public class BillingHandler implements PurchasesUpdatedListener {

    public static final String SKU_LABYRINTH = "watchface_labyrinth";
    public static final String SKU_PAX = "watchface_pax";
    public static final String SKU_DONATION = "donation";

    private final BillingClient billingClient;
    private List<SkuDetails> skus = new ArrayList<>();
    private List<Purchase> purchasedItems = new ArrayList<>();

    public BillingHandler(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects to the store, reads the owned items and the items on sale, then runs onReady on the
     * main thread. onReady also runs when the store answers with an error; the lists stay empty.
     */
    public void init(final Runnable onReady) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e("BillingHandler", "setup failed: " + billingResult.getDebugMessage());
                    // A failed setup still posts onReady so the caller is not left waiting; both
                    // lists stay as they were, empty unless filled before.
                    new Handler(Looper.getMainLooper()).post(onReady);
                    return;
                }
                // Reads owned purchases synchronously inside the setup callback; a failed or null
                // answer keeps the current list.
                Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (owned.getResponseCode() == BillingClient.BillingResponseCode.OK && owned.getPurchasesList() != null) {
                    purchasedItems = new ArrayList<>(owned.getPurchasesList());
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Arrays.asList(SKU_LABYRINTH, SKU_PAX, SKU_DONATION))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                // On a successful setup, onReady is posted only from this callback, so callers see
                // the owned list read and the SKU list filled, or left empty on a failed query.
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            skus = new ArrayList<>(skuDetailsList);
                        }
                        new Handler(Looper.getMainLooper()).post(onReady);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("BillingHandler", "store disconnected");
            }
        });
    }

    public List<SkuDetails> getSkus() {
        return skus;
    }

    public List<Purchase> getPurchasedItems() {
        return purchasedItems;
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the launch result is logged; whether the user paid arrives later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        Log.i("BillingHandler", "purchase flow: " + result.getResponseCode());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Appends to the current list, so the new items show through getPurchasedItems without
            // another query.
            purchasedItems.addAll(purchases);
        } else {
            Log.i("BillingHandler", "no purchase: " + billingResult.getResponseCode());
        }
    }
}
