/*
 * Error value passed to onPeerError: a category and an optional message. The no-argument
 * constructor gives NO_ERROR with a null message, and the two-argument one stores both values as
 * given. Both fields are public and can be changed after construction.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

public class PeerError {
    @NonNull
    public ErrorType type;
    public String message;

    PeerError() {
        this.type = ErrorType.NO_ERROR;
    }

    PeerError(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Categories group failures by operation: sign-in and sign-out, room creation, joining,
     * protection and leaving, signaling and WebRTC, network, links and access ids, and device
     * permissions and camera.
     */
    public enum ErrorType {
        NO_ERROR,
        SIGN_IN_INVALID_TOKEN,
        SIGN_IN_INVALID_ACCOUNT,
        SIGN_IN_UNEXPECTED,
        SIGN_IN_REDUNDANT,
        NOT_SIGN_IN,
        ROOM_ALREADY_EXISTS,
        ROOM_OVER_LIMIT,
        CREATE_ROOM_FAILED,
        INVALID_ROOM_ID,
        ROOM_MEMBER_OVER_LIMIT,
        ROOM_PROTECTED,
        JOIN_FAILED,
        PROTECT_FAILED,
        NOT_JOIN,
        LEAVE_FAILED,
        PRESET_INFO_FAILED,
        SIGN_OUT_FAILED,
        SIGN_OUT_NEED_SIGN_IN,
        SIGNALING_FAILED,
        WEBRTC_ERROR,
        DATA_CHANNEL_FAILED,
        NETWORK_UNAVAILABLE,
        INVALID_ACCESS_ID,
        UNPROTECT_FAILED,
        RESERVE_FAILED,
        REMOVED_FROM_ROOM,
        INVALID_FORMAT,
        UNSUPPORTED_API_VERSION,
        CREATE_LINK_FAILED,
        INVALID_GUEST_ID,
        ABNORMAL_ROOM_CHANGE,
        GOOGLE_PLAY_SERVICES_ERROR,
        LINK_EXPIRED,
        SERVER_ERROR,
        CERTIFICATE,
        PERMISSION,
        VIDEO_UNSUPPORTED,
        CAMERA,
        PEER_INVALID,
        DISCONNECTED,
        UNKNOWN
    }
}
