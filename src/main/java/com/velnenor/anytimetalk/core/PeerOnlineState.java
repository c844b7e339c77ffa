/*
 * Presence state of a peer, passed with onPeerFound and onPeerChanged in PeerEvents.
 */
package com.velnenor.anytimetalk.core;

public enum PeerOnlineState {
    OFFLINE,
    ONLINE_TALK,
    ONLINE_SILENT
}
