// Stand-in for Google Play services' com.google.android.gms.wearable.Node: a peer the host connected
// (see WearableHost).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
