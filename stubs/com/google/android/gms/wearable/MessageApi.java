// Stand-in for Google Play services' com.google.android.gms.wearable.MessageApi (the GoogleApiClient API):
// messages to a connected peer are recorded for the host; to an unknown node they fail.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Integer requestId = WearableHost.send(nodeId, path, data);
        return new PendingResult<>(new SendMessageResult(requestId != null ? Status.RESULT_SUCCESS : WearableHost.notConnected(nodeId)));
    }

    /** The listener gets the messages the host delivers until the client disconnects. */
    public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        WearableHost.listen(client, MessageListener.class, listener, null);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
