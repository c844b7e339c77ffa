/*
 * Base of the signaling messages, each holding a type string and the access id it concerns.
 * deserializeJson reads the "type" field and offers the JSON to each concrete message class in a
 * fixed order (offer, answer, candidate, remove-candidates, end, custom), returning the first
 * non-null result. serializeJson writes the type and then lets the subclass add its own fields,
 * and handleSignalingEvents hands dispatch to the SignalingEvents callbacks over to the subclass.
 */
package com.velnenor.anytimetalk.core;

import com.velnenor.anytimetalk.core.signalingmessage.AnswerMessage;
import com.velnenor.anytimetalk.core.signalingmessage.CandidateMessage;
import com.velnenor.anytimetalk.core.signalingmessage.CustomMessage;
import com.velnenor.anytimetalk.core.signalingmessage.EndMessage;
import com.velnenor.anytimetalk.core.signalingmessage.OfferMessage;
import com.velnenor.anytimetalk.core.signalingmessage.RemoveCandidatesMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignalingMessage {
    private static final String KEY_TYPE = "type";

    protected final String mType;
    protected final String mAccessId;

    protected SignalingMessage(String type, String accessId) {
        mType = type;
        mAccessId = accessId;
    }

    /**
     * Reads nothing from jsonObject; parsing the message fields is left to subclasses.
     */
    protected SignalingMessage(String type, String accessId, JSONObject jsonObject) throws JSONException {
        this(type, accessId);
    }

    static SignalingMessage deserializeJson(String accessId, JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when "type" is absent, so a message without a type never
        // reaches the subclass parsers.
        final String type = jsonObject.getString(KEY_TYPE);
        SignalingMessage m;

        m = OfferMessage.deserializeJson(type, accessId, jsonObject);
        if (m != null) return m;

        m = AnswerMessage.deserializeJson(type, accessId, jsonObject);
        if (m != null) return m;

        m = CandidateMessage.deserializeJson(type, accessId, jsonObject);
        if (m != null) return m;

        m = RemoveCandidatesMessage.deserializeJson(type, accessId, jsonObject);
        if (m != null) return m;

        m = EndMessage.deserializeJson(type, accessId, jsonObject);
        if (m != null) return m;

        m = CustomMessage.deserializeJson(type, accessId, jsonObject);
        if (m != null) return m;

        // Reached when no subclass claims the type; callers get a JSONException, not null.
        throw new JSONException("Unknown type message: " + type);
    }

    /**
     * Final, so the "type" key is written before the subclass adds its fields.
     */
    final JSONObject serializeJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(KEY_TYPE, mType);
        return serializeJsonSub(jsonObject);
    }

    protected abstract JSONObject serializeJsonSub(JSONObject jsonObject) throws JSONException;
    protected abstract void handleSignalingEventsInner(RTCClient.SignalingEvents signalingEvents);

    String getType() {
        return mType;
    }

    String getAccessId() {
        return mAccessId;
    }

    final void handleSignalingEvents(RTCClient.SignalingEvents signalingEvents) {
        handleSignalingEventsInner(signalingEvents);
    }
}
