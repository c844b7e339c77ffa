package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

import org.webrtc.MediaConstraints;
import org.webrtc.SessionDescription;

/**
 * WebRTC Utility
 */
public class WebRTCUtils {
    /**
     * Convert {@link SessionDescription} to the readable string.<br />
     * Example:<br />
     *<pre>
     * SessionDescription: offer
     *  v=0
     *  o=- 5049933484427613844 2 IN IP4 127.0.0.1
     *  s=-
     *  t=0 0
     *  ...
     *  a=ssrc-group:FID 3214882441 2286834158
     *  ...
     *</pre>
     * @param sdp a {@link SessionDescription} object
     * @return SDP string
     */
    @NonNull
    public static String convertSdpToReadableString(@NonNull SessionDescription sdp) {
        StringBuilder str = new StringBuilder();
        str.append("SessionDescription: ").append(sdp.type);

        // SDP lines are CRLF-separated; blank pieces are skipped so each output line holds one SDP
        // field.
        String[] sdpLines = sdp.description.split("\r\n");
        for (String line : sdpLines) {
            if (line.isEmpty()) {
                continue;
            }

            str.append("\n ").append(line);
        }

        return str.toString();
    }

    /**
     * Check two objects of type {@link MediaConstraints} are equal with each other.
     * @param mc1 first object
     * @param mc2 second object
     * @return true when both are same, false otherwise
     */
    public static boolean equalsMediaConstraints(
            MediaConstraints mc1,
            MediaConstraints mc2) {
        // Also covers both being null, which counts as equal.
        if (mc1 == mc2) {
            return true;
        }

        if (mc1 == null || mc2 == null) {
            return false;
        }

        // Both lists are compared with List.equals, so the same constraints in a different order
        // are not equal.
        return mc1.mandatory.equals(mc2.mandatory) && mc1.optional.equals(mc2.optional);
    }
}
