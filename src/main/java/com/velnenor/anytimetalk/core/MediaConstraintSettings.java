package com.velnenor.anytimetalk.core;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Settings to be used when create a MediaStream.
 */

@SuppressWarnings("unused")
public class MediaConstraintSettings {
    public boolean videoFlag = true;

    public boolean audioFlag = true;

    @NonNull
    public CameraPosition cameraPosition = CameraPosition.FRONT;

    /**
     * In unit of pixel
     * @deprecated
     *
     * @see MediaConstraintSettings#videoWidth
     */
    @Deprecated
    @IntRange(from = 0)
    public int videoMaxWidth = DEFAULT_VIDEO_WIDTH;

    /**
     * In unit of pixel
     * @deprecated
     *
     * @see MediaConstraintSettings#videoWidth
     */
    @Deprecated
    @IntRange(from = 0)
    public int videoMinWidth = 0;

    /**
     * In unit of pixel
     * @deprecated
     *
     * @see MediaConstraintSettings#videoHeight
     */
    @Deprecated
    @IntRange(from = 0)
    public int videoMaxHeight = DEFAULT_VIDEO_HEIGHT;

    /**
     * In unit of pixel
     * @deprecated
     *
     * @see MediaConstraintSettings#videoHeight
     */
    @Deprecated
    @IntRange(from = 0)
    public int videoMinHeight = 0;

    /**
     * @deprecated
     *
     * @see MediaConstraintSettings#videoFrameRate
     */
    @Deprecated
    @IntRange(from = 0)
    public int videoMaxFrameRate = DEFAULT_VIDEO_FRAME_RATE;

    /**
     * @deprecated
     *
     * @see MediaConstraintSettings#videoFrameRate
     */
    @Deprecated
    @IntRange(from = 0)
    public int videoMinFrameRate = 0;

    /**
     * In unit of pixel
     */
    @IntRange(from = 1)
    public int videoWidth = DEFAULT_VIDEO_WIDTH;

    /**
     * In unit of pixel
     */
    @IntRange(from = 1)
    public int videoHeight = DEFAULT_VIDEO_HEIGHT;

    /**
     * In frames per second
     */
    @IntRange(from = 1)
    public int videoFrameRate = DEFAULT_VIDEO_FRAME_RATE;

    /**
     * UNSPECIFIED, or a position with no matching camera, falls back to the first camera the
     * device lists.
     */
    public enum CameraPosition{
        UNSPECIFIED, BACK, FRONT
    }

    /**
     * Navigator compares the new fields with these defaults. Only while a new field equals its
     * default is the deprecated max value used, so changing a default changes which setting wins.
     */
    static final int DEFAULT_VIDEO_WIDTH = 640;

    static final int DEFAULT_VIDEO_HEIGHT = 640;

    static final int DEFAULT_VIDEO_FRAME_RATE = 10;
}
