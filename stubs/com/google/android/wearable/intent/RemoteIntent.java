// Stand-in for com.google.android.wearable.intent.RemoteIntent (Wearable support library), which is not served
// here: an intent for a node connected on the stand-in link (see WearableHost) is recorded for the host, who
// reads it with startedOn(nodeId), and reported RESULT_OK; for any other node it reports RESULT_FAILED.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    private static final Map<String, List<Intent>> started = new HashMap<>();

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver, String nodeId) {
        // The stand-in link answers at once, so the task is already complete.
        Task<List<Node>> nodes = Wearable.getNodeClient(context).getConnectedNodes();
        boolean connected = false;
        if (nodes.isSuccessful()) {
            for (Node node : nodes.getResult()) {
                connected |= node.getId().equals(nodeId);
            }
        }
        if (connected) {
            synchronized (RemoteIntent.class) {
                if (!started.containsKey(nodeId)) {
                    started.put(nodeId, new ArrayList<Intent>());
                }
                started.get(nodeId).add(new Intent(intent));
            }
        }
        if (resultReceiver != null) {
            resultReceiver.send(connected ? RESULT_OK : RESULT_FAILED, null);
        }
    }

    /** Host side: the intents started on the node, oldest first (empty when none). */
    public static synchronized List<Intent> startedOn(String nodeId) {
        List<Intent> intents = started.get(nodeId);
        return intents == null ? new ArrayList<Intent>() : new ArrayList<>(intents);
    }

    /** Host side: forgets every started intent. */
    public static synchronized void reset() {
        started.clear();
    }
}
