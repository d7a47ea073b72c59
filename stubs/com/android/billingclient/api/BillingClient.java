// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 3.x): a store
// that lists the SKUs asked for with prices from its small catalogue and answers unpaid. Nothing
// is owned and a purchase flow ends cancelled; only test code (same package, under src/test) may
// put an item in `owned`.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
    }

    /** The store's catalogue: in-app SKU to price. */
    static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    static {
        CATALOGUE.put("watchface_labyrinth", "€0.99");
        CATALOGUE.put("watchface_pax", "€0.99");
        CATALOGUE.put("donation", "€1.99");
    }
    /** SKUs this account owns: empty; only tests add to it. */
    static final Set<String> owned = new LinkedHashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; no service is bound.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no effect in this stub.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Always reports OK on the main looper and never calls onBillingServiceDisconnected, unlike
     * the library, which binds to the Play Store service and can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        final BillingResult result;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        } else {
            for (String sku : params.getSkusList()) {
                if (SkuType.INAPP.equals(params.getSkuType()) && CATALOGUE.containsKey(sku)) {
                    found.add(new SkuDetails(json(sku).toString()));
                }
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, found);
            }
        });
    }

    /**
     * Returns only SKUs placed in owned, which starts empty, not the account's real purchases.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned) {
            JSONObject purchase = json(sku);
            try {
                purchase.put("purchaseToken", "token." + sku).put("purchaseState", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            purchases.add(new Purchase(purchase.toString(), ""));
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params.getSkuDetails();
        if (!ready || sku == null || !CATALOGUE.containsKey(sku.getSku())) {
            Log.i("BillingClient", "purchase flow refused: " + (sku == null ? null : sku.getSku()));
            return new BillingResult(ready ? BillingResponseCode.DEVELOPER_ERROR : BillingResponseCode.SERVICE_DISCONNECTED, "Cannot launch");
        }
        // The buyer never completes the purchase: the flow closes cancelled.
        Log.i("BillingClient", "purchase flow for " + sku.getSku() + " at " + sku.getPrice() + ": cancelled");
        // No purchase screen is shown: every accepted flow ends with USER_CANCELED and no
        // purchases, posted to the main looper.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static JSONObject json(String sku) {
        try {
            return new JSONObject().put("productId", sku).put("type", SkuType.INAPP).put("price", CATALOGUE.get(sku));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
