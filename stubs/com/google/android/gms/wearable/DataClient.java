// Stand-in for Google Play services' com.google.android.gms.wearable.DataClient: only its listener type is used.
package com.google.android.gms.wearable;

public abstract class DataClient {

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
