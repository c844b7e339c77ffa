/*
 * Signaling message carrying an application payload as an opaque string under the key json for the
 * given access id. Handling passes that string unchanged to onCustomMessage, and deserializeJson
 * rebuilds the message only when the type is custom.
 */
package com.velnenor.anytimetalk.core.signalingmessage;

import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.RTCClient;
import com.velnenor.anytimetalk.core.SignalingMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessage extends SignalingMessage {
    private final String mJsonString;

    private static final String TYPE_CUSTOM = "custom";
    private static final String KEY_JSON = "json";

    public CustomMessage(String accessId, String jsonString) {
        super(TYPE_CUSTOM, accessId);
        mJsonString = jsonString;
    }

    private CustomMessage(String accessId, JSONObject json) throws JSONException {
        super(TYPE_CUSTOM, accessId, json);
        // A missing json key throws JSONException; the payload is kept as a string and is not
        // parsed here.
        mJsonString = json.getString(KEY_JSON);
    }

    @Override
    protected JSONObject serializeJsonSub(JSONObject json) throws JSONException {
        return json.put(KEY_JSON, mJsonString);
    }

    @Override
    protected void handleSignalingEventsInner(RTCClient.SignalingEvents events) {
        events.onCustomMessage(mAccessId, mJsonString);
    }

    @Nullable
    public static CustomMessage deserializeJson(String type, String accessId, JSONObject json) throws JSONException {
        if (!type.equals(TYPE_CUSTOM)) {
            return null;
        }
        return new CustomMessage(accessId, json);
    }
}
