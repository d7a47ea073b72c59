// Stand-in for Google Play services' com.google.android.gms.wearable.NodeApi (the GoogleApiClient API):
// the peers connected on the stand-in link (see WearableHost).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class NodeApi {

    public interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(WearableHost.nodes()));
    }

    /** The listener hears the host connect and disconnect peers until the client disconnects. */
    public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
        WearableHost.listen(client, NodeListener.class, listener, null);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
