/*
 * Mutable record for one peer in one room; its defaults describe an offline, unnamed newcomer.
 */
package com.velnenor.anytimetalk.core;

class PeerUserInfo {
    String peerId = null;
    String displayName = null;
    long registeredTime = 0;
    PeerOnlineState onlineState = PeerOnlineState.OFFLINE;
    long joinTime = 0L;
    NetworkType networkType = NetworkType.UNKNOWN;
    boolean disconnected = false;
    String accessId = null;
    boolean isNewcomer = true;
}
