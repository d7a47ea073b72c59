// Stand-in for Google Play services' com.google.android.gms.wearable.WearableListenerService: a Service that
// hears the data layer. A test hands it messages directly (WearableHost.deliverMessage gives the event).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service
        implements NodeApi.NodeListener, MessageApi.MessageListener, DataApi.DataListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }
}
