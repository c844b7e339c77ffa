/*
 * Builds local WebRTC MediaStreams from MediaConstraintSettings and keeps the camera capturer,
 * video source and audio source in static fields, so later calls reuse them. A capturer is rebuilt
 * only when the camera position changes, and a video source only when the capturer or the capture
 * format changes. initialize must be called first, or getUserMedia returns null. terminate stops
 * and disposes everything and resets the remembered settings. Each method that touches this shared
 * state synchronizes on the class.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * This class is responsible for preparation of MediaStream.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Navigator {
    private static final String LOG_TAG = "Navigator";

    // Every stream gets this label, and the video and audio track ids are built from it.
    private static final String MEDIA_STREAM_LABEL = "ARDAMS";
    private static final String VIDEO_TRACK_ID = MEDIA_STREAM_LABEL + "v0";
    private static final String AUDIO_TRACK_ID = MEDIA_STREAM_LABEL + "a0";

    /**
     * Peer.
     * PeerConnectionFactory instance has to be held as long as the Peer's one is held.
     */
    private static volatile Peer sPeer;

    /**
     * When camera position is changed, this should be disposed.
     */
    private static CameraVideoCapturer sCameraVideoCapturer;

    /**
     * When capture size is changed, this should be disposed.
     */
    private static VideoSource sVideoSource;

    /**
     * When audio source is changed, this should be disposed.
     */
    private static AudioSource sAudioSource;

    // The settings last applied to the capturer and video source. New requests are compared with
    // these to decide whether the objects can be reused; terminate resets them to null and 0.
    private static MediaConstraintSettings.CameraPosition sLastCameraPosition;

    private static int sLastVideoWidth;

    private static int sLastVideoHeight;

    private static int sLastVideoFrameRate;

    // Until this is called, getUserMedia logs an error and returns null.
    public static synchronized void initialize(
            @NonNull final Peer peer) {
        sPeer = peer;
    }

    public static synchronized void terminate() {
        sPeer = null;

        if (sCameraVideoCapturer != null) {
            try {
                // Capture is stopped before the capturer is disposed; an interrupt while stopping
                // is ignored, so disposal still happens.
                sCameraVideoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // Do nothing
            }
            sCameraVideoCapturer.dispose();
        }
        sCameraVideoCapturer = null;
        if (sVideoSource != null) {
            sVideoSource.dispose();
        }
        sVideoSource = null;
        if (sAudioSource != null) {
            sAudioSource.dispose();
        }
        sAudioSource = null;
        sLastCameraPosition = null;
        sLastVideoWidth = 0;
        sLastVideoHeight = 0;
        sLastVideoFrameRate = 0;
    }

    /**
     * Get MediaStream with user media of specified constraints.
     * null is returned if parameter is invalid.
     * @param mediaConstraintSettings constraints settings.
     * @return returns MediaStream for specified constraints.
     */
    @Nullable
    public static synchronized
    MediaStream getUserMedia(
            @NonNull final MediaConstraintSettings mediaConstraintSettings) {
        // Reads the volatile field once, so the null check and the call below use the same Peer.
        Peer peer = sPeer;
        if (peer == null) {
            LogCore.e(LOG_TAG, "Navigator is not initialized");
            return null;
        }
        MediaStream ret =
                peer.createLocalMediaStream(mediaConstraintSettings);
        return ret;
    }

    static synchronized MediaStream createLocalMediaStream(
            @NonNull final Context context,
            @NonNull final PeerConnectionFactory peerConnectionFactory,
            @Nullable final CameraVideoCapturer.CameraEventsHandler cameraEventsHandler,
            @NonNull final MediaConstraintSettings mediaConstraintSettings) {
        // Each call makes a new stream; only the capturer and the sources are shared between
        // calls.
        MediaStream mediaStream =
                peerConnectionFactory.createLocalMediaStream(MEDIA_STREAM_LABEL);

        if (mediaConstraintSettings.videoFlag) {
            boolean isCapturing = false;

            CameraVideoCapturer capturer = sCameraVideoCapturer;
            // Makes a new capturer when none exists or the camera position changed; for example,
            // last FRONT and now BACK stops and disposes the old capturer before creating a new
            // one.
            if (capturer == null
                    || sLastCameraPosition != mediaConstraintSettings.cameraPosition) {
                if (capturer != null) {
                    // Camera position changed.
                    try {
                        capturer.stopCapture();
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                    capturer.dispose();
                }
                // Returns null when the device has no camera; the stream then gets no video track
                // but is still returned, with audio if requested.
                capturer = createCameraVideoCapturer(
                        context,
                        mediaConstraintSettings.cameraPosition,
                        cameraEventsHandler);
                sCameraVideoCapturer = capturer;
                sLastCameraPosition = mediaConstraintSettings.cameraPosition;
                // Tells createVideoTrack that this capturer has not started yet, so it must call
                // startCapture and make a new source.
                isCapturing = true;
            }
            if (capturer != null) {
                sCameraVideoCapturer = capturer;
                VideoTrack localVideoTrack = createVideoTrack(
                        peerConnectionFactory,
                        capturer,
                        mediaConstraintSettings,
                        isCapturing);
                localVideoTrack.setEnabled(true);
                mediaStream.addTrack(localVideoTrack);
            }
        }
        if (mediaConstraintSettings.audioFlag) {
            // The audio source is shared; only the track is new for each stream.
            AudioTrack localAudioTrack = createAudioTrack(peerConnectionFactory);
            localAudioTrack.setEnabled(true);
            mediaStream.addTrack(localAudioTrack);
        }
        return mediaStream;
    }

    private static CameraVideoCapturer
    createCameraVideoCapturer(
            @NonNull final Context context,
            @NonNull final MediaConstraintSettings.CameraPosition position,
            @Nullable final CameraVideoCapturer.CameraEventsHandler cameraEventsHandler) {
        final CameraEnumerator enumerator;
        // Uses the Camera2 API when the device supports it, otherwise Camera1.
        if (Camera2Enumerator.isSupported(context)) {
            enumerator = new Camera2Enumerator(context);
        } else {
            enumerator = new Camera1Enumerator(true);
        }
        final String[] deviceNames = enumerator.getDeviceNames();
        if (deviceNames.length == 0) {
            LogCore.w(LOG_TAG, "Any camera does not exist");
            return null;
        }
        // For UNSPECIFIED, or when no camera faces the requested way, both loops are skipped or
        // find nothing and the first camera is used.
        if (position == MediaConstraintSettings.CameraPosition.BACK) {
            for (final String name : deviceNames) {
                if (enumerator.isBackFacing(name)) {
                    return enumerator.createCapturer(name, cameraEventsHandler);
                }
            }
        } else if (position == MediaConstraintSettings.CameraPosition.FRONT) {
            for (final String name : deviceNames) {
                if (enumerator.isFrontFacing(name)) {
                    return enumerator.createCapturer(name, cameraEventsHandler);
                }
            }
        }
        // Fall back to the first camera.
        return enumerator.createCapturer(deviceNames[0], cameraEventsHandler);
    }

    private static VideoTrack createVideoTrack(
            @NonNull final PeerConnectionFactory factory,
            @NonNull final CameraVideoCapturer capturer,
            final MediaConstraintSettings mediaConstraintSettings,
            final boolean isCapturing) {

        // The deprecated max values override only while the current value is still at its default.
        // For example, videoWidth 640 and videoMaxWidth 1280 give 1280; videoWidth 320 stays 320;
        // videoMaxWidth 0 leaves 640. The min values are never read.
        int width = mediaConstraintSettings.videoWidth;
        int height = mediaConstraintSettings.videoHeight;
        int frameRate = mediaConstraintSettings.videoFrameRate;

        // Width, height and frame rate in MediaConstraintSettings are main.
        // The deprecated max values are used only while those are left at their defaults.
        if ((width == MediaConstraintSettings.DEFAULT_VIDEO_WIDTH)
                && (mediaConstraintSettings.videoMaxWidth != width)
                && (mediaConstraintSettings.videoMaxWidth != 0)) {
            width = mediaConstraintSettings.videoMaxWidth;
        }
        if ((height == MediaConstraintSettings.DEFAULT_VIDEO_HEIGHT)
                && (mediaConstraintSettings.videoMaxHeight != height)
                && (mediaConstraintSettings.videoMaxHeight != 0)) {
            height = mediaConstraintSettings.videoMaxHeight;
        }
        if ((frameRate == MediaConstraintSettings.DEFAULT_VIDEO_FRAME_RATE)
                && (mediaConstraintSettings.videoMaxFrameRate != frameRate)
                && (mediaConstraintSettings.videoMaxFrameRate != 0)) {
            frameRate = mediaConstraintSettings.videoMaxFrameRate;
        }

        VideoSource videoSource = sVideoSource;
        // The source is rebuilt when there is none, when the capturer is new, or when any of
        // width, height or frame rate differs from the last one; for example, 640x640 at 10 fps
        // followed by 640x480 at 10 fps rebuilds it.
        if (videoSource == null
                || isCapturing
                || width != sLastVideoWidth
                || height != sLastVideoHeight
                || frameRate != sLastVideoFrameRate) {
            // Capturer or capture format changed
            if (videoSource != null) {
                // The old source is disposed before the new one replaces it in the static field.
                videoSource.dispose();
            }
            videoSource = factory.createVideoSource(capturer);
            if (isCapturing) {
                // A new capturer is started; a capturer that is already running only has its
                // format changed.
                capturer.startCapture(width, height, frameRate);
            } else {
                capturer.changeCaptureFormat(width, height, frameRate);
            }
            sVideoSource = videoSource;
            sLastVideoWidth = width;
            sLastVideoHeight = height;
            sLastVideoFrameRate = frameRate;
        }

        // Every track uses the same id on the shared source.
        VideoTrack videoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        return videoTrack;
    }

    private static AudioTrack
    createAudioTrack(
            @NonNull final PeerConnectionFactory factory) {
        AudioSource audioSource = sAudioSource;
        if (audioSource == null) {
            // Created once with empty constraints and reused until terminate disposes it.
            audioSource = factory.createAudioSource(new MediaConstraints());
            sAudioSource = audioSource;
        }
        AudioTrack audioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        return audioTrack;
    }

}
