/*
 * Signaling message telling the peer that a connection, named by connection type and an optional
 * label, has ended. It carries no SDP; serializeJsonSub writes only those two fields, and handling
 * calls onRemoteEnded with them.
 */
package com.velnenor.anytimetalk.core.signalingmessage;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.RTCClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class EndMessage extends SignalingMessage {
    private final String mConnectionType;
    private final String mLabel;

    private static final String TYPE_END = "end";
    private static final String KEY_CONNECTION_TYPE = "connection-type";
    private static final String KEY_LABEL = "label";

    public EndMessage(String accessId, String connectionType, @Nullable String label) {
        super(TYPE_END, accessId);
        mConnectionType = connectionType;
        mLabel = label;
    }

    private EndMessage(String accessId, JSONObject json) throws JSONException {
        super(TYPE_END, accessId, json);
        mConnectionType = json.getString(KEY_CONNECTION_TYPE);
        // A missing label key gives null, the same value that makes serializeJsonSub leave the key
        // out.
        mLabel = json.optString(KEY_LABEL, null);
    }

    @Override
    protected JSONObject serializeJsonSub(JSONObject json) throws JSONException {
        json.put(KEY_CONNECTION_TYPE, mConnectionType);
        if (mLabel != null) {
            json.put(KEY_LABEL, mLabel);
        }
        return json;
    }

    @Override
    protected void handleSignalingEventsInner(RTCClient.SignalingEvents events) {
        events.onRemoteEnded(mAccessId, mConnectionType, mLabel);
    }

    @Nullable
    public static EndMessage deserializeJson(String type, String accessId, JSONObject json) throws JSONException {
        // Returns null for any other type. A matching message without connection-type throws
        // JSONException.
        if (!type.equals(TYPE_END)) {
            return null;
        }
        return new EndMessage(accessId, json);
    }
}
