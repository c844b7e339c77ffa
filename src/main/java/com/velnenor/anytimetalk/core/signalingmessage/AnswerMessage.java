/*
 * Signaling message carrying a remote SDP answer for one connection, identified by access id,
 * connection type and an optional label. It is built from local values for sending, or rebuilt
 * from received JSON by deserializeJson. serializeJsonSub writes its fields, and
 * handleSignalingEventsInner wraps the text in an ANSWER SessionDescription for
 * onRemoteDescription.
 */
package com.velnenor.anytimetalk.core.signalingmessage;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.RTCClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class AnswerMessage extends SignalingMessage {
    private final String mSdp;
    private final String mConnectionType;
    private final String mLabel;

    private static final String TYPE_ANSWER = "answer";

    private static final String KEY_SDP = "sdp";
    private static final String KEY_CONNECTION_TYPE = "connection-type";
    private static final String KEY_LABEL = "label";

    public AnswerMessage(String accessId, String connectionType, @Nullable String label, String sdp) {
        super(TYPE_ANSWER, accessId);
        mSdp = sdp;
        mConnectionType = connectionType;
        mLabel = label;
    }

    private AnswerMessage(String accessId, JSONObject json) throws JSONException {
        super(TYPE_ANSWER, accessId, json);
        mSdp = json.getString(KEY_SDP);
        mConnectionType = json.getString(KEY_CONNECTION_TYPE);
        // An absent label key gives null. serializeJsonSub omits the key when the label is null,
        // so a null label survives a round trip.
        mLabel = json.optString(KEY_LABEL, null);
    }

    @Override
    protected JSONObject serializeJsonSub(JSONObject json) throws JSONException {

        json.put(KEY_SDP, mSdp).put(KEY_CONNECTION_TYPE, mConnectionType);
        if (mLabel != null) {
            json.put(KEY_LABEL, mLabel);
        }
        return json;
    }

    @Override
    protected void handleSignalingEventsInner(RTCClient.SignalingEvents events) {
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, mSdp);
        events.onRemoteDescription(mAccessId, mConnectionType, mLabel, sdp);
    }

    @Nullable
    public static AnswerMessage deserializeJson(String type, String accessId, JSONObject json) throws JSONException {
        // Any other type returns null rather than throwing. A matching type that lacks sdp or
        // connection-type throws JSONException from the private constructor.
        if (!type.equals(TYPE_ANSWER)) {
            return null;
        }
        return new AnswerMessage(accessId, json);
    }
}
