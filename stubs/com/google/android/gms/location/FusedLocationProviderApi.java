// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi: the location
// is the one the host sets through com.google.android.gms.wearable.WearableHost.setLocation.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.WearableHost;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The host's location, or null until the host sets one. */
    public Location getLastLocation(GoogleApiClient client) {
        return WearableHost.lastLocation();
    }

    /** Keeps the listener: it gets the host's next location. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        WearableHost.listen(client, LocationListener.class, listener, request);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        WearableHost.unlisten(LocationListener.class, listener);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
