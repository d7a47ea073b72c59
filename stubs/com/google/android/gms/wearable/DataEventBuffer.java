// Stand-in for Google Play services' com.google.android.gms.wearable.DataEventBuffer. The stand-in link
// carries no data items, so only its status is modelled.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class DataEventBuffer implements Result {
    private final Status status;

    public DataEventBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
