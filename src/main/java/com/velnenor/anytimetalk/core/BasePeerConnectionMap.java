/*
 * Keeps peer connections grouped by remote peer id, one list per peer, and every method except
 * clearAllConnections locks the map itself. addConnection creates a peer's list on first use
 * through getListOrCreate. The lookup methods drop closed connections from the stored list they
 * scan. getConnections and getAllConnections hand back new lists, not the stored ones.
 * clearAllConnections empties the map and then closes what it held.
 */
package com.velnenor.anytimetalk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class BasePeerConnectionMap<T extends BasePeerConnection> extends HashMap<String, List<T>> {

    /**
     * A connection already in the peer's list, by equals, is not added again and the call returns
     * false.
     */
    synchronized boolean addConnection(String remotePeerId, T peerConnection) {
        List<T> peerConnections = getListOrCreate(remotePeerId);
        return !peerConnections.contains(peerConnection) && peerConnections.add(peerConnection);
    }

    /**
     * Connections are copied out and the map cleared while locked, then closed after the lock is
     * released, so close() never runs while this method holds the map's monitor.
     */
    void clearAllConnections() {
        synchronized (this) {
            if (this.isEmpty()) {
                return;
            }
        }

        ArrayList<T> connections = new ArrayList<>();
        synchronized (this) {
            for (List<T> peerConnections : values()) {
                connections.addAll(peerConnections);
            }
            clear();
        }

        for (BasePeerConnection connection : connections) {
            connection.close();
        }
    }

    synchronized List<T> getConnections(String remotePeerId) {
        return getConnections(remotePeerId, null);
    }

    /**
     * Gives null for an unknown peer but an empty list for a known peer with no connections.
     * Otherwise closed connections are first removed from the stored list, then a copy is
     * returned, filtered by label when one is given. Example: with one closed and two open
     * connections labelled "a" and "b", label "a" yields one element and the stored list shrinks
     * to two.
     */
    synchronized List<T> getConnections(String remotePeerId, String label) {
        List<T> connections = this.get(remotePeerId);
        if (connections == null) {
            return null;
        }

        if (connections.isEmpty()) {
            return Collections.emptyList();
        }

        Iterator<T> i = connections.iterator();
        while (i.hasNext()) {
            T connection = i.next();
            if (connection.isClosed()) {
                i.remove();
            }
        }

        List<T> result;
        if (label != null) {
            result = new ArrayList<>();
            for (T connection : connections) {
                String peerLabel = connection.getLabel();
                if (label.equals(peerLabel)) {
                    result.add(connection);
                }
            }
        } else {
            result = new ArrayList<>(connections);
        }

        return result;
    }

    /**
     * Closed connections are not pruned here, so the combined copy may include them.
     */
    synchronized List<T> getAllConnections() {
        if (this.isEmpty()) {
            // Return empty list instead of null
            return Collections.emptyList();
        }

        ArrayList<T> result = new ArrayList<>();
        for (List<T> connections : values()) {
            result.addAll(connections);
        }

        return result;
    }

    /**
     * The list is looked up by the connection's own remote peer id, so it is only found if that
     * matches the key used when it was added. An emptied list stays in the map.
     */
    synchronized void removeConnection(T connection) {
        String remotePeerId = connection.getRemotePeerId();
        List<T> connections = this.get(remotePeerId);
        if (connections == null) {
            return;
        }
        connections.remove(connection);
    }

    synchronized T getInitiatorConnection(String remotePeerId) {
        return getInitiatorConnection(remotePeerId, null);
    }

    /**
     * Scans in insertion order and stops at the first open initiator whose label matches, or any
     * label when null. Closed entries are removed only up to that point, and null means no match.
     */
    synchronized T getInitiatorConnection(String remotePeerId, String label) {
        List<T> connections = this.get(remotePeerId);
        if (connections == null) {
            return null;
        }

        T result = null;
        Iterator<T> i = connections.iterator();
        while (i.hasNext()) {
            T connection = i.next();
            if (connection.isClosed()) {
                i.remove();
            } else if (connection.isInitiator() &&
                    (label == null || label.equals(connection.getLabel()))) {
                result = connection;
                break;
            }
        }
        return result;
    }

    synchronized T getNotInitiatorConnection(String remotePeerId) {
        return getNotInitiatorConnection(remotePeerId, null);
    }

    /**
     * Mirrors getInitiatorConnection but matches connections that are not initiators, with the
     * same early stop and partial pruning.
     */
    synchronized T getNotInitiatorConnection(String remotePeerId, String label) {
        List<T> connections = this.get(remotePeerId);
        if (connections == null) {
            return null;
        }

        T result = null;
        Iterator<T> i = connections.iterator();
        while (i.hasNext()) {
            T connection = i.next();
            if (connection.isClosed()) {
                i.remove();
            } else if (!connection.isInitiator() &&
                    (label == null || label.equals(connection.getLabel()))) {
                result = connection;
                break;
            }
        }
        return result;
    }

    /**
     * Takes no lock of its own and relies on the synchronized addConnection that calls it.
     */
    private List<T> getListOrCreate(String key) {
        List<T> connections = this.get(key);
        if (connections == null) {
            connections = new ArrayList<>();
            this.put(key, connections);
        }

        return connections;
    }
}
