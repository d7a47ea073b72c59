// Not part of Google Play services: the host's side of the stand-in device link behind Wearable, NodeApi,
// MessageApi, the wearable clients and LocationServices. This device is the app under test; a test or the
// start example plays the host through the static methods here: it connects and disconnects peers, reads
// what was sent to them, delivers their messages and sets the location. Listener calls run on the
// host's calling thread.
package com.google.android.gms.wearable;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WearableHost {

    private static final Map<String, Peer> peers = new LinkedHashMap<>();
    private static final Map<String, List<MessageEvent>> sent = new HashMap<>();
    private static final List<Listening> listening = new ArrayList<>();
    private static Location location;
    private static int requestId;

    private WearableHost() {
    }

    // ---- host entry points ----

    /** Connects a peer and tells the node listeners; a peer with the same id is replaced. */
    public static Node connectPeer(String id, String displayName, String... capabilities) {
        Peer peer = new Peer(id, displayName, capabilities);
        synchronized (WearableHost.class) {
            peers.put(id, peer);
        }
        for (NodeApi.NodeListener listener : listeners(NodeApi.NodeListener.class)) {
            listener.onPeerConnected(peer);
        }
        return peer;
    }

    /** Disconnects a peer and calls onPeerDisconnected on the node listeners; an unknown id does nothing. */
    public static void disconnectPeer(String id) {
        Peer peer;
        synchronized (WearableHost.class) {
            peer = peers.remove(id);
        }
        if (peer == null) {
            return;
        }
        for (NodeApi.NodeListener listener : listeners(NodeApi.NodeListener.class)) {
            listener.onPeerDisconnected(peer);
        }
    }

    /** The messages this device sent to the peer, oldest first (empty when none). */
    public static synchronized List<MessageEvent> sentTo(String peerId) {
        List<MessageEvent> messages = sent.get(peerId);
        return messages == null ? new ArrayList<MessageEvent>() : new ArrayList<>(messages);
    }

    /** Hands a message from a peer to every message listener added on this device, and returns it. */
    public static MessageEvent deliverMessage(String fromPeerId, String path, byte[] data) {
        MessageEvent event = new Message(path, data);
        for (MessageApi.MessageListener listener : listeners(MessageApi.MessageListener.class)) {
            listener.onMessageReceived(event);
        }
        return event;
    }

    /** Sets the location getLastLocation gives, and hands it to every kept location listener. */
    public static void setLocation(Location newLocation) {
        synchronized (WearableHost.class) {
            location = newLocation;
        }
        for (LocationListener listener : listeners(LocationListener.class)) {
            listener.onLocationChanged(newLocation);
        }
    }

    /** The request of the latest kept location listener, or null when none is kept. */
    public static synchronized LocationRequest locationRequest() {
        LocationRequest request = null;
        for (Listening l : listening) {
            if (l.kind == LocationListener.class) {
                request = l.request;
            }
        }
        return request;
    }

    /** Forgets every peer, message, listener and the location. */
    public static synchronized void reset() {
        peers.clear();
        sent.clear();
        listening.clear();
        location = null;
        requestId = 0;
    }

    // ---- used by the stand-in itself ----

    public static synchronized Location lastLocation() {
        return location;
    }

    /** Keeps a listener of one kind (NodeListener, MessageListener, LocationListener) added through a client. */
    public static synchronized void listen(GoogleApiClient client, Class<?> kind, Object listener, LocationRequest request) {
        unlisten(kind, listener);
        listening.add(new Listening(client, kind, listener, request));
    }

    public static synchronized void unlisten(Class<?> kind, Object listener) {
        for (Iterator<Listening> it = listening.iterator(); it.hasNext(); ) {
            Listening l = it.next();
            if (l.kind == kind && l.listener == listener) {
                it.remove();
            }
        }
    }

    /** Drops every listener added through the client. */
    public static synchronized void forget(GoogleApiClient client) {
        for (Iterator<Listening> it = listening.iterator(); it.hasNext(); ) {
            if (it.next().client == client) {
                it.remove();
            }
        }
    }

    static synchronized List<Node> nodes() {
        return new ArrayList<Node>(peers.values());
    }

    /** Records a message to a connected peer and gives its request id, or null for an unknown node. */
    static synchronized Integer send(String nodeId, String path, byte[] data) {
        if (!peers.containsKey(nodeId)) {
            return null;
        }
        List<MessageEvent> messages = sent.get(nodeId);
        if (messages == null) {
            messages = new ArrayList<>();
            sent.put(nodeId, messages);
        }
        messages.add(new Message(path, data));
        return ++requestId;
    }

    static Status notConnected(String nodeId) {
        return new Status(4000, "TARGET_NODE_NOT_CONNECTED: " + nodeId);
    }

    static synchronized CapabilityInfo capability(String name) {
        Set<Node> nodes = new HashSet<>();
        for (Peer peer : peers.values()) {
            if (peer.capabilities.contains(name)) {
                nodes.add(peer);
            }
        }
        return new Capability(name, nodes);
    }

    static synchronized Map<String, CapabilityInfo> capabilities() {
        Map<String, CapabilityInfo> all = new HashMap<>();
        for (Peer peer : peers.values()) {
            for (String name : peer.capabilities) {
                all.put(name, capability(name));
            }
        }
        return all;
    }

    private static synchronized <T> List<T> listeners(Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Listening l : listening) {
            if (l.kind == kind) {
                found.add(kind.cast(l.listener));
            }
        }
        return found;
    }

    private static final class Listening {
        final GoogleApiClient client;
        final Class<?> kind;
        final Object listener;
        final LocationRequest request;

        Listening(GoogleApiClient client, Class<?> kind, Object listener, LocationRequest request) {
            this.client = client;
            this.kind = kind;
            this.listener = listener;
            this.request = request;
        }
    }

    private static final class Peer implements Node {
        final String id;
        final String displayName;
        final Set<String> capabilities;

        Peer(String id, String displayName, String[] capabilities) {
            this.id = id;
            this.displayName = displayName;
            this.capabilities = new HashSet<>(Arrays.asList(capabilities));
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        /** Every peer is linked directly to this device. */
        @Override
        public boolean isNearby() {
            return true;
        }
    }

    private static final class Message implements MessageEvent {
        final String path;
        final byte[] data;

        Message(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }
    }

    private static final class Capability implements CapabilityInfo {
        final String name;
        final Set<Node> nodes;

        Capability(String name, Set<Node> nodes) {
            this.name = name;
            this.nodes = Collections.unmodifiableSet(nodes);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Set<Node> getNodes() {
            return nodes;
        }
    }
}
