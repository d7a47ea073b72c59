// Stand-in for Google Play services' com.google.android.gms.wearable.NodeClient: the peers connected on the
// stand-in link (see WearableHost), as a real play-services-tasks Task.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {

    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(WearableHost.nodes());
    }
}
