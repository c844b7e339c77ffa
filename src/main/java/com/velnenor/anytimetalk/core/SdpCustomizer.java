/*
 * Splits an SDP description into header lines and media sections (each starting at an "m=" line),
 * records a forced audio codec and opus limits through the setters, and rebuilds a new
 * SessionDescription of the original type in toSdp. The setters only store values; the section
 * lists are edited in place on the first toSdp call, and mApplied keeps later calls from editing
 * them again. Setters called after the first toSdp therefore no longer change the output. Every
 * output line ends with CRLF, so the rebuilt text always ends with CRLF even though split drops
 * the trailing empty piece.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.SessionDescription;

/**
 * Helper class for SDP customization.
 */
class SdpCustomizer {
    private static final String LOG_TAG = "SdpCustomizer";

    /**
     * SDP lines are separated by CRLF; this splits the input and also joins the output.
     */
    private static final String DELIMITER = "\r\n";

    private static final int MEDIA_DESCRIPTION_MEDIA_LINE_INDEX = 0;

    private static final String AUDIO_CODEC_OPUS = "opus";

    private static final String KEY_MAX_AVERAGE_BIT_RATE = "maxaveragebitrate";
    private static final String KEY_MAX_PLAYBACK_RATE = "maxplaybackrate";

    // Accepted range of the opus average bit rate.
    private static final int OPUS_MAX_AVERAGE_BIT_RATE_MIN = 6000;
    private static final int OPUS_MAX_AVERAGE_BIT_RATE_MAX = 510000;
    /**
     * Zero means "not set" for this and the other INVALID values, and the apply steps skip unset
     * values.
     */
    private static final int OPUS_MAX_AVERAGE_BIT_RATE_INVALID = 0;

    // Frequency range to be fed back for incoming media stream. (Hz)
    private static final int OPUS_MAX_PLAYBACK_RATE_MIN = 8000;
    private static final int OPUS_MAX_PLAYBACK_RATE_MAX = 48000;
    private static final int OPUS_MAX_PLAYBACK_RATE_INVALID = 0;

    private static final int SAMPLING_RATE_INVALID = 0;

    /**
     * Only its type is reused; the description text is rebuilt from the line lists.
     */
    private final SessionDescription mOriginSdp;
    /**
     * Lines before the first "m=" line. These are never edited, so the fixed-size list from
     * Arrays.asList is kept as it is.
     */
    private final List<String> mHeaderLines;
    /**
     * One mutable list per media section, with the "m=" line at index 0. The lists are copies so
     * that the apply steps can set and append lines.
     */
    private final List<List<String>> mMediaDescriptionLinesList;

    private String mAudioCodec = null;
    private int mSamplingRate = SAMPLING_RATE_INVALID;

    private int mOpusMaxAverageBitRate = OPUS_MAX_AVERAGE_BIT_RATE_INVALID;
    private int mOpusMaxPlaybackRate = OPUS_MAX_PLAYBACK_RATE_INVALID;

    private boolean mApplied = false;

    SdpCustomizer(@NonNull SessionDescription origin) {
        mOriginSdp = origin;

        final List<String> lines = Arrays.asList(origin.description.split(DELIMITER));
        final int size = lines.size();

        // Without any "m=" line, the whole SDP becomes header and nothing is customized.
        int lineOffset = findMediaDescriptionLine(lines, 0);
        if (lineOffset < 0) {
            mHeaderLines = lines;
            mMediaDescriptionLinesList = Collections.emptyList();
            return;
        }
        mHeaderLines = lines.subList(0, lineOffset);

        mMediaDescriptionLinesList = new ArrayList<>();
        // Example: lines [v=0, o=x, m=audio, a=1, m=video, a=2] give header [v=0, o=x], then
        // sections [m=audio, a=1] and [m=video, a=2]. The last section runs to the end once the
        // search returns -1.
        while (lineOffset < size) {
            int nextOffset = findMediaDescriptionLine(lines, lineOffset + 1);
            List<String> eachLineList;
            if (nextOffset > lineOffset) {
                eachLineList = new ArrayList<>(lines.subList(lineOffset, nextOffset));
                lineOffset = nextOffset;
            } else {
                eachLineList = new ArrayList<>(lines.subList(lineOffset, size));
                lineOffset = size;
            }
            mMediaDescriptionLinesList.add(eachLineList);
        }
    }

    @NonNull
    SdpCustomizer forceAudioCodec(@Nullable String audioCodec, int samplingRate) {
        mAudioCodec = audioCodec;
        mSamplingRate = samplingRate;
        if ((audioCodec == null || AUDIO_CODEC_OPUS.equals(audioCodec))
                && samplingRate != SAMPLING_RATE_INVALID) {
            setOpusMaxPlaybackRate(samplingRate);
        }
        return this;
    }

    @NonNull
    SdpCustomizer setOpusMaxAverageBitRate(int bitRate) {
        if (bitRate < OPUS_MAX_AVERAGE_BIT_RATE_MIN
                || bitRate > OPUS_MAX_AVERAGE_BIT_RATE_MAX) {
            // bitRate range error.
            return this;
        }
        mOpusMaxAverageBitRate = bitRate;
        return this;
    }

    @NonNull
    private SdpCustomizer setOpusMaxPlaybackRate(int playbackRate) {
        if (playbackRate < OPUS_MAX_PLAYBACK_RATE_MIN
                || playbackRate > OPUS_MAX_PLAYBACK_RATE_MAX) {
            // playbackRate range error.
            return this;
        }
        mOpusMaxPlaybackRate = playbackRate;
        return this;
    }

    @NonNull
    SessionDescription toSdp() {
        if (!mApplied) {
            applyAudioCodec();
            applyOpusFormatParameters();
            mApplied = true;
        }
        StringBuilder sb = new StringBuilder();
        for (String line : mHeaderLines) {
            sb.append(line).append(DELIMITER);
        }
        for (List<String> lineList : mMediaDescriptionLinesList) {
            for (String line : lineList) {
                sb.append(line).append(DELIMITER);
            }
        }
        return new SessionDescription(mOriginSdp.type, sb.toString());
    }

    /**
     * Returns the index of the first line at or after offset that starts with "m=", or -1.
     */
    private static int findMediaDescriptionLine(List<String> sdpLines, int offset) {
        final int size = sdpLines.size();
        for (int i = offset; i < size; ++i) {
            if (sdpLines.get(i).startsWith("m=")) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    private static String findAudioCodecNumber(List<String> sdpLines, String audioCodec, int
            samplingRate) {
        Pattern pattern;
        if (samplingRate != SAMPLING_RATE_INVALID) {
            pattern = Pattern.compile("^a=rtpmap:([0-9]+) (?i)" + audioCodec + "(?i)/"
                    + samplingRate + "(?:/.+)?$");
            for (String line : sdpLines) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    if (matcher.groupCount() >= 1) {
                        return matcher.group(1);
                    }
                }
            }
        }
        pattern = Pattern.compile("^a=rtpmap:([0-9]+) (?i)" + audioCodec + "(?i)/");
        for (String line : sdpLines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                if (matcher.groupCount() >= 1) {
                    return matcher.group(1);
                }
            }
        }
        return null;
    }

    private static int findFmtpLineIndex(List<String> mediaDescriptionLines, String audioCodecPayloadType) {
        // The trailing space keeps payload "11" from matching a line for "111".
        String prefix = "a=fmtp:" + audioCodecPayloadType + " ";
        final int size = mediaDescriptionLines.size();
        for (int i = 0; i < size; ++i) {
            final String line = mediaDescriptionLines.get(i);
            if (line.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private void applyAudioCodec() {
        // With no forced codec, the m= line order is left as it is.
        if (mAudioCodec == null) {
            return;
        }

        for (List<String> mediaDescriptionLineList : mMediaDescriptionLinesList) {
            if (mediaDescriptionLineList.isEmpty()) {
                continue;
            }

            String firstLine = mediaDescriptionLineList.get(
                    MEDIA_DESCRIPTION_MEDIA_LINE_INDEX);

            if (!firstLine.startsWith("m=audio ")) {
                // Not audio.
                continue;
            }

            String codecPayloadNumber = findAudioCodecNumber(mediaDescriptionLineList, mAudioCodec,
                    mSamplingRate);
            if (codecPayloadNumber == null) {
                // The codec is not supported
                continue;
            }

            String[] elements = firstLine.split(" ");
            // An m= line needs media, port, protocol and at least one format; shorter lines are
            // left unchanged.
            if (elements.length < 4) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(elements[0]).append(" ").append(elements[1]).append(" ")
                    .append(elements[2])
                    .append(" ").append(codecPayloadNumber);
            LogCore.d(LOG_TAG, "Force payload type: " + codecPayloadNumber
                    + " (" + mAudioCodec + (mSamplingRate != SAMPLING_RATE_INVALID ? "/"
                    + mSamplingRate : "") + ")");

            for (int i = 3; i < elements.length; ++i) {
                if (!codecPayloadNumber.equals(elements[i])) {
                    sb.append(" ").append(elements[i]);
                }
            }
            String newLine = sb.toString();
            mediaDescriptionLineList.set(MEDIA_DESCRIPTION_MEDIA_LINE_INDEX, newLine);
            LogCore.d(LOG_TAG, "Update to: " + newLine);
        }
    }

    private void applyOpusFormatParameters() {
        // Nothing to write unless a bit rate or a playback rate was set.
        if (mOpusMaxAverageBitRate == OPUS_MAX_AVERAGE_BIT_RATE_INVALID
                && mOpusMaxPlaybackRate == OPUS_MAX_PLAYBACK_RATE_INVALID) {
            return;
        }

        for (List<String> mediaDescriptionLineList : mMediaDescriptionLinesList) {
            if (mediaDescriptionLineList.isEmpty()) {
                continue;
            }

            String firstLine = mediaDescriptionLineList.get(MEDIA_DESCRIPTION_MEDIA_LINE_INDEX);

            if (!firstLine.startsWith("m=audio ")) {
                // Not audio.
                continue;
            }

            // The forced sampling rate narrows the opus lookup only when the forced codec is opus,
            // compared without regard to case; otherwise any opus rtpmap line is used.
            int samplingRate = (AUDIO_CODEC_OPUS.equalsIgnoreCase(mAudioCodec)) ?
                    mSamplingRate : SAMPLING_RATE_INVALID;

            String codecPayloadNumber = findAudioCodecNumber(mediaDescriptionLineList,
                    AUDIO_CODEC_OPUS, samplingRate);
            if (codecPayloadNumber == null) {
                continue;
            }

            int formatParametersLineIndex = findFmtpLineIndex(mediaDescriptionLineList,
                    codecPayloadNumber);
            if (formatParametersLineIndex < 0) {
                // With no fmtp line for the opus payload, a new one is appended at the end of the
                // section, e.g. "a=fmtp:111 maxaveragebitrate=32000; maxplaybackrate=16000".
                StringBuilder sb = new StringBuilder();
                sb.append("a=fmtp:").append(codecPayloadNumber).append(" ");
                boolean hasParam = false;
                if (mOpusMaxAverageBitRate != OPUS_MAX_AVERAGE_BIT_RATE_INVALID) {
                    sb.append(KEY_MAX_AVERAGE_BIT_RATE).append("=").append(mOpusMaxAverageBitRate);
                    hasParam = true;
                }
                if (mOpusMaxPlaybackRate != OPUS_MAX_PLAYBACK_RATE_INVALID) {
                    if (hasParam) {
                        sb.append("; ");
                    }
                    sb.append(KEY_MAX_PLAYBACK_RATE).append("=").append(mOpusMaxPlaybackRate);
                }
                String newFormatParameters = sb.toString();
                mediaDescriptionLineList.add(newFormatParameters);
                LogCore.d(LOG_TAG, "Add opus fmtp: " + newFormatParameters);
            } else {
                // An existing fmtp line keeps its other parameters; only the two keys are replaced
                // or added.
                String formatParameters =
                        mediaDescriptionLineList.get(formatParametersLineIndex);
                if (mOpusMaxAverageBitRate != OPUS_MAX_AVERAGE_BIT_RATE_INVALID) {
                    formatParameters = addToExistingFmtp(formatParameters, KEY_MAX_AVERAGE_BIT_RATE,
                            mOpusMaxAverageBitRate);
                }
                if (mOpusMaxPlaybackRate != OPUS_MAX_PLAYBACK_RATE_INVALID) {
                    formatParameters = addToExistingFmtp(formatParameters, KEY_MAX_PLAYBACK_RATE,
                            mOpusMaxPlaybackRate);
                }
                mediaDescriptionLineList.set(formatParametersLineIndex, formatParameters);
                LogCore.d(LOG_TAG, "Update opus fmtp: " + formatParameters);
            }
        }
    }

    @NonNull
    private static String addToExistingFmtp(@NonNull String fmtp, @NonNull String key, int value) {
        Pattern pattern = Pattern.compile("[; ]" + key + "=([0-9]+)");
        Matcher matcher = pattern.matcher(fmtp);
        if (matcher.find()) {
            // Keep the separator and the key, replace only the value.
            return matcher.replaceFirst(Matcher.quoteReplacement(
                    fmtp.charAt(matcher.start()) + key + "=" + value));
        } else {
            return fmtp + "; " + key + "=" + value;
        }
    }
}
