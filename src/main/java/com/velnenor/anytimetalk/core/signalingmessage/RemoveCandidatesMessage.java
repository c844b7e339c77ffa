/*
 * Signaling message listing the ICE candidates to remove for one connection, named by a connection
 * label. The candidates travel under the key candidates as a JSON array of objects, each with the
 * three keys CandidateMessage uses. deserializeJson rebuilds the array, and handling passes it as
 * is to onRemoteIceCandidatesRemoved.
 */
package com.velnenor.anytimetalk.core.signalingmessage;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.RTCClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

public class RemoveCandidatesMessage extends SignalingMessage {
    private final IceCandidate[] mIceCandidates;
    private String mIceCandidateLabel;

    private static final String TYPE_REMOVE_CANDIDATES = "remove-candidates";
    private static final String KEY_LABEL = "label";
    private static final String KEY_ID = "id";
    private static final String KEY_CANDIDATE = "candidate";
    private static final String KEY_CANDIDATES = "candidates";
    private static final String KEY_CONNECTION_LABEL = "conn_label";

    public RemoveCandidatesMessage(String accessId, String connectionLabel, IceCandidate[] iceCandidates) {
        super(TYPE_REMOVE_CANDIDATES, accessId);
        mIceCandidates = iceCandidates;
        mIceCandidateLabel = connectionLabel;
    }

    private RemoveCandidatesMessage(String accessId, JSONObject json) throws JSONException {
        super(TYPE_REMOVE_CANDIDATES, accessId, json);
        JSONArray jsonCandidates = json.getJSONArray(KEY_CANDIDATES);
        // The array is sized from the JSON length, so an empty candidates array gives a
        // zero-length array rather than null. An entry missing id, label or candidate aborts the
        // whole message with JSONException.
        mIceCandidates = new IceCandidate[jsonCandidates.length()];
        for (int i = 0; i < mIceCandidates.length; ++i) {
            JSONObject jcandidate = jsonCandidates.getJSONObject(i);
            // Arguments follow the IceCandidate constructor order: sdpMid from id, the m-line
            // index from label and sdp from candidate.
            mIceCandidates[i] = new IceCandidate(jcandidate.getString(KEY_ID), jcandidate.getInt(KEY_LABEL), jcandidate.getString(KEY_CANDIDATE));
        }
        mIceCandidateLabel = json.getString(KEY_CONNECTION_LABEL);
    }

    @Override
    protected JSONObject serializeJsonSub(JSONObject json) throws JSONException {
        JSONArray jsonCandidateArray = new JSONArray();
        // Each candidate becomes its own object, so two candidates with indices 0 and 1 serialize
        // as candidates:[{label:0,...},{label:1,...}] next to conn_label.
        for (IceCandidate candidate : mIceCandidates) {
            jsonCandidateArray.put(new JSONObject()
                            .put(KEY_LABEL, candidate.sdpMLineIndex)
                            .put(KEY_ID, candidate.sdpMid)
                            .put(KEY_CANDIDATE, candidate.sdp)
            );
        }

        return json.put(KEY_CANDIDATES, jsonCandidateArray)
                .put(KEY_CONNECTION_LABEL, mIceCandidateLabel);
    }

    @Override
    protected void handleSignalingEventsInner(RTCClient.SignalingEvents events) {
        events.onRemoteIceCandidatesRemoved(mAccessId, mIceCandidateLabel, mIceCandidates);
    }

    @Nullable
    public static RemoveCandidatesMessage deserializeJson(String type, String accessId, JSONObject json) throws JSONException {
        if (!type.equals(TYPE_REMOVE_CANDIDATES)) {
            return null;
        }
        return new RemoveCandidatesMessage(accessId, json);
    }
}
