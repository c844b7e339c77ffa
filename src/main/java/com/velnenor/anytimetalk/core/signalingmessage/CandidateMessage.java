/*
 * Signaling message carrying one ICE candidate for the connection named by a connection label.
 * serializeJsonSub writes it to JSON and deserializeJson reads it back; on handling, the candidate
 * goes unchanged to onRemoteIceCandidate.
 */
package com.velnenor.anytimetalk.core.signalingmessage;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.RTCClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

public class CandidateMessage extends SignalingMessage {
    private final IceCandidate mIceCandidate;
    private String mIceCandidateLabel;

    private static final String TYPE_CANDIDATE = "candidate";
    /**
     * Here "label" holds the candidate's integer m-line index and the connection label goes under
     * conn_label. AnswerMessage uses "label" for the connection label instead.
     */
    private static final String KEY_LABEL = "label";
    private static final String KEY_ID = "id";
    private static final String KEY_CANDIDATE = "candidate";
    private static final String KEY_CONNECTION_LABEL = "conn_label";

    public CandidateMessage(String accessId, String connectionLabel, IceCandidate iceCandidate) {
        super(TYPE_CANDIDATE, accessId);
        mIceCandidate = iceCandidate;
        mIceCandidateLabel = connectionLabel;
    }

    private CandidateMessage(String accessId, JSONObject json) throws JSONException {
        super(TYPE_CANDIDATE, accessId, json);
        // IceCandidate takes sdpMid, m-line index and sdp in that order, read from id, label and
        // candidate. For example {"id":"0","label":0,"candidate":"c","conn_label":"main"} gives
        // sdpMid "0" and index 0. A missing key or non-numeric label throws JSONException.
        mIceCandidate = new IceCandidate(json.getString(KEY_ID), json.getInt(KEY_LABEL), json.getString(KEY_CANDIDATE));
        mIceCandidateLabel = json.getString(KEY_CONNECTION_LABEL);
    }

    @Override
    protected JSONObject serializeJsonSub(JSONObject json) throws JSONException {
        return json.put(KEY_LABEL, mIceCandidate.sdpMLineIndex)
                .put(KEY_ID, mIceCandidate.sdpMid)
                .put(KEY_CANDIDATE, mIceCandidate.sdp)
                .put(KEY_CONNECTION_LABEL, mIceCandidateLabel);
    }

    @Override
    protected void handleSignalingEventsInner(RTCClient.SignalingEvents events) {
        events.onRemoteIceCandidate(mAccessId, mIceCandidateLabel, mIceCandidate);
    }

    @Nullable
    public static CandidateMessage deserializeJson(String type, String accessId, JSONObject json) throws JSONException {
        if (!type.equals(TYPE_CANDIDATE)) {
            return null;
        }
        return new CandidateMessage(accessId, json);
    }
}
