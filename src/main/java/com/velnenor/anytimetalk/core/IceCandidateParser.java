/*
 * Parses the SDP line of a WebRTC IceCandidate into separate fields. parse reads the text before
 * the first colon as the line type, and only the "candidate" type gets a parser. Candidate's
 * constructor reads space-separated tokens in a fixed order: the required fields come first, then
 * an optional raddr pair, an optional rport pair, and any further name/value pairs. On a short
 * line it logs a warning and keeps whatever fields it filled before running out.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.ArrayMap;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.webrtc.IceCandidate;

abstract class IceCandidateParser {

    /**
     * Parses SDP and provide ORM Object.
     *
     * @param candidate IceCandidate object normally sent in onIceCandidate().
     *
     * @return the parser of given sdp. null when sdp is not valid SDP candidate
     */
    @Nullable
    public static IceCandidateParser parse(@NonNull IceCandidate candidate) {
        int attrIndex = candidate.sdp.indexOf(":");
        String typeName = attrIndex >= 0 ? candidate.sdp.substring(0, attrIndex) : candidate.sdp;

        if (Candidate.TYPE.equals(typeName)) {
            return new Candidate(candidate.sdp, attrIndex);
        }
        return null;
    }

    /**
     * This is a wrapper method of {@link #parse(IceCandidate)} that returns only
     * {@link Candidate} parsers.
     *
     * @param candidate IceCandidate object normally sent in onIceCandidate().
     * @return the parser of given sdp. null when sdp is not valid SDP candidate
     */
    @Nullable
    public static Candidate parseToCandidate(@NonNull IceCandidate candidate) {
        IceCandidateParser iceCandidateParser = parse(candidate);
        if (iceCandidateParser instanceof Candidate) {
            return (Candidate) iceCandidateParser;
        }
        return null;
    }

    /**
     * "candidate" a=candidate:1 1 udp 2 192.0.2.1 54400 typ host
     **/
    static class Candidate extends IceCandidateParser {
        private static final String LOG_TAG = IceCandidateParser.class.getSimpleName() + "$" +
                Candidate.class.getSimpleName();

        private static final String TYPE = "candidate";
        private static final String CAND_TYPE_TYP = "typ";
        private static final String CAND_TYPE_HOST = "host";
        private static final String CAND_TYPE_SERVER_REFLEXIVE ="srflx";
        private static final String CAND_TYPE_PEER_REFLEXIVE ="prflx";
        private static final String REL_ADDR = "raddr";
        private static final String REL_PORT = "rport";

        /**
         * Every field stays a raw string, and any field not reached before the tokens run out
         * stays null.
         */
        String foundation;
        String componentId;
        String transport;
        String priority;
        String connectionAddress;
        String port;
        String candType;

        String relAddr;
        String relPort;

        /**
         * Stays null unless at least one name/value pair follows the candidate type, raddr and
         * rport.
         */
        Map<String, String> extension;

        Candidate(@NonNull String sdp, int attrIndex) {
            // With no colon, every field is left null.
            if (attrIndex < 0) {
                LogCore.w(LOG_TAG, "SDP candidate has no attribute");
                return;
            }
            List<String> attributes = Arrays.asList(sdp.substring(attrIndex + 1).split(" "));
            Iterator<String> iterator = attributes.iterator();
            try {
                foundation = iterator.next();
                componentId = iterator.next();
                transport = iterator.next();
                priority = iterator.next();
                connectionAddress = iterator.next();
                port = iterator.next();

                // A keyword other than "typ" is only logged, and the token after it is still
                // stored as candType.
                if (!CAND_TYPE_TYP.equals(iterator.next())) {
                    LogCore.w(LOG_TAG, "SDP candidate cand-type is invalid");
                }
                candType = iterator.next();

                if (!iterator.hasNext()) {
                    return;
                }
                String name = iterator.next();
                String value = iterator.next();

                // raddr is recognised only before rport. If rport comes first, a later raddr pair
                // is stored in extension instead of relAddr.
                if (REL_ADDR.equals(name)) {
                    relAddr = value;

                    if (!iterator.hasNext()) {
                        return;
                    }
                    name = iterator.next();
                    value = iterator.next();
                }

                if (REL_PORT.equals(name)) {
                    relPort = value;

                    if (!iterator.hasNext()) {
                        return;
                    }
                    name = iterator.next();
                    value = iterator.next();
                }

                extension = new ArrayMap<>();
                extension.put(name, value);

                while (iterator.hasNext()) {
                    name = iterator.next();
                    // A name without a following value makes next() throw. The catch below then
                    // logs it, and the pairs stored before it are kept.
                    value = iterator.next();
                    extension.put(name, value);
                }

            } catch (NoSuchElementException e) {
                LogCore.w(LOG_TAG, "SDP candidate attribute is invalid");
            }
        }

        /**
         * True only when the parsed type is exactly "host", so a candidate whose type was never
         * parsed gives false.
         */
        boolean isHostCandidate() {
            return CAND_TYPE_HOST.equals(candType);
        }

        boolean isReflexiveCandidate() {
            return CAND_TYPE_SERVER_REFLEXIVE.equals(candType) || CAND_TYPE_PEER_REFLEXIVE.equals(candType);
        }
    }


}
