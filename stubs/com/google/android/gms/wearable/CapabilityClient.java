// Stand-in for Google Play services' com.google.android.gms.wearable.CapabilityClient: the capabilities of the
// peers connected on the stand-in link (see WearableHost). Every connected peer is reachable, so both filters
// give the same nodes.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class CapabilityClient {
    public static final int FILTER_ALL = 0;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    CapabilityClient() {
    }

    public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) {
        return Tasks.forResult(WearableHost.capabilities());
    }

    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        return Tasks.forResult(WearableHost.capability(capability));
    }
}
