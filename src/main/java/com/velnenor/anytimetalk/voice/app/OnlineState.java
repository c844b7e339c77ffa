package com.velnenor.anytimetalk.voice.app;

/**
 * Presence of a user in a group, as the app shows it.
 */
public enum OnlineState {
    ONLINE,
    OFFLINE,
}
