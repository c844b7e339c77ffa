/*
 * Holds the settings for peer connections: ICE servers and transport policy, TURN over TCP only,
 * the room limit, and the preferred audio codec with its sampling rate and Opus average bit rate.
 * All fields are public and mutable.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;

import java.util.List;

import org.webrtc.PeerConnection;

public class PeerOption {

    public static final String AUDIO_CODEC_OPUS = "opus";
    public static final String AUDIO_CODEC_ISAC = "ISAC";
    public static final String AUDIO_CODEC_ILBC = "ILBC";
    public static final String AUDIO_CODEC_CN = "CN";
    public static final String AUDIO_CODEC_G722 = "G722";
    public static final String AUDIO_CODEC_PCMA = "PCMA";
    public static final String AUDIO_CODEC_PCMU = "PCMU";
    /**
     * Bounds for Opus maximum playback rate in Hz, followed by bounds for its average bit rate in
     * bits per second.
     */
    public static final int OPUS_MAX_PLAYBACK_RATE_MIN = 8000;
    public static final int OPUS_MAX_PLAYBACK_RATE_MAX = 48000;
    public static final int OPUS_MAX_AVERAGE_BIT_RATE_MIN = 6000;
    public static final int OPUS_MAX_AVERAGE_BIT_RATE_MAX = 510000;

    /**
     * By default only one room at a time.
     */
    public static final int MAX_ROOMS_DEFAULT = 1;
    /**
     * Zero marks sampling rate and Opus bit rate as not set, and both fields start at zero.
     */
    public static final int SAMPLING_RATE_INVALID = 0;
    public static final int OPUS_MAX_AVERAGE_BIT_RATE_INVALID = 0;

    public List<PeerConnection.IceServer> iceServers;
    public boolean turnOverTcpOnly;
    @Nullable public PeerConnection.IceTransportsType iceTransportsType;
    @IntRange(from = 1) public int maxRooms = MAX_ROOMS_DEFAULT;
    @Nullable public String audioCodec = null;
    @IntRange(from = 0) public int samplingRate = SAMPLING_RATE_INVALID;
    /** The value should be a number between Min and Max. */
    @IntRange(from = 0, to = OPUS_MAX_AVERAGE_BIT_RATE_MAX) public int opusMaxAverageBitRate
            = OPUS_MAX_AVERAGE_BIT_RATE_INVALID;
}
