/*
 * Signaling message carrying a remote SDP offer; it has the same fields as AnswerMessage but is
 * tagged offer. It is built locally from values for sending, or rebuilt from received JSON by
 * deserializeJson. Handling wraps the SDP text in an OFFER SessionDescription and passes it to
 * onRemoteDescription with the access id, connection type and label.
 */
package com.velnenor.anytimetalk.core.signalingmessage;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.RTCClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

public class OfferMessage extends SignalingMessage {
    private final String mSdp;
    private final String mConnectionType;
    private final String mLabel;

    private static final String TYPE_OFFER = "offer";
    private static final String KEY_SDP = "sdp";
    private static final String KEY_CONNECTION_TYPE = "connection-type";
    private static final String KEY_LABEL = "label";

    public OfferMessage(String accessId, String connectionType, @Nullable String label, String sdp) {
        super(TYPE_OFFER, accessId);
        mSdp = sdp;
        mConnectionType = connectionType;
        mLabel = label;
    }

    private OfferMessage(String accessId, JSONObject json) throws JSONException {
        super(TYPE_OFFER, accessId, json);
        mSdp = json.getString(KEY_SDP);
        mConnectionType = json.getString(KEY_CONNECTION_TYPE);
        // The label is optional: an absent key leaves the field null, and serializeJsonSub then
        // omits the key. A message holding only sdp and connection-type therefore keeps its null
        // label through a round trip.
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
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, mSdp);
        events.onRemoteDescription(mAccessId, mConnectionType, mLabel, sdp);
    }

    @Nullable
    public static OfferMessage deserializeJson(String type, String accessId, JSONObject json) throws JSONException {
        // Returns null instead of throwing when the type is not offer.
        if (!type.equals(TYPE_OFFER)) {
            return null;
        }
        return new OfferMessage(accessId, json);
    }
}
