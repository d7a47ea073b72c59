// Stand-in for Google Play services' com.google.android.gms.wearable.MessageClient: a message to a connected
// peer is recorded for the host and the Task gives its request id; to an unknown node the Task fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        Integer requestId = WearableHost.send(nodeId, path, data);
        if (requestId == null) {
            return Tasks.forException(new ApiException(WearableHost.notConnected(nodeId)));
        }
        return Tasks.forResult(requestId);
    }
}
