// Stand-in for Google Play services' com.google.android.gms.wearable.DataApi (the GoogleApiClient API).
// Nothing puts data items on the stand-in link, so a data listener never gets an event.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    DataApi() {
    }

    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
