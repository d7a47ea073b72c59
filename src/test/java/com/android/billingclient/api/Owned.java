package com.android.billingclient.api;

/** Test code only: makes the billing stand-in's account own an item (paid), or nothing again. */
public final class Owned {
    private Owned() {
    }

    public static void add(String sku) {
        BillingClient.owned.add(sku);
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
