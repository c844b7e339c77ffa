package com.velnenor.anytimetalk.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

/**
 * The view that renders the WebRTC {@link VideoTrack}.
 */
public class VideoCanvas extends FrameLayout implements RendererCommon.RendererEvents {
    /** A tag name of logcat. */
    private static final String LOG_TAG = "VideoCanvas";

    /** A video track. */
    private VideoTrack mVideoTrack;
    /** A video renderer to display a video. */
    private VideoRenderer mVideoRenderer;

    /** A component to hold EGL state. */
    private EglBase mEglBase;
    /** A view to render video frames. */
    private SurfaceViewRenderer mSurfaceViewRenderer;

    public VideoCanvas(Context context) {
        super(context);
    }

    public VideoCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoCanvas(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Add a track which receives remote stream.
     * @param videoTrack a video track for render to surface
     */
    @UiThread
    public void addSrc(@NonNull VideoTrack videoTrack) {
        LogCore.d(LOG_TAG, "addSrc: " + videoTrack);

        // Check whether it is already added.
        if (mVideoTrack != null) {
            LogCore.w(LOG_TAG, "video track is already added");

            // Adding the same track again is a no-op and keeps its current renderer.
            if (mVideoTrack == videoTrack) {
                return;
            }

            // The old track's renderer is detached and disposed before switching, so the old track
            // stops drawing into the shared surface.
            if (mVideoRenderer != null) {
                removeAndDisposeVideoRenderer();
            }
        }

        // Store
        mVideoTrack = videoTrack;

        // Add the renderer to attach a surface view, if the surface view renderer has been created.
        if (mSurfaceViewRenderer != null) {
            // Before the view is attached there is no surface yet; onAttachedToWindow creates the
            // renderer later.
            createAndAddVideoRenderer();
        }
    }

    /**
     * Remove the track which receives remote stream.
     * @param videoTrack a video track for render to surface
     */
    @UiThread
    public void removeSrc(@NonNull VideoTrack videoTrack) {
        LogCore.d(LOG_TAG, "removeSrc: " + videoTrack);

        // Check whether it is the added track.
        if (mVideoTrack != videoTrack) {
            LogCore.e(LOG_TAG, "video track is not added");

            if (mVideoRenderer != null) {
                videoTrack.removeRenderer(mVideoRenderer);
            }

            return;
        }

        // Remove renderer if it has been created.
        if (mVideoRenderer != null) {
            removeAndDisposeVideoRenderer();
        }

        // Clear
        mVideoTrack = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Initialize EGL state.
        if (mEglBase == null) {
            // Built on the shared EGL context from Peer; it must exist before the surface view,
            // whose init uses it.
            mEglBase = EglBase.create(Peer.getSharedEglBaseContext());
        }

        // Add surface view renderer.
        if (mSurfaceViewRenderer == null) {
            // The surface view must exist before a video renderer, because the renderer wraps it.
            createAndAddSurfaceViewRenderer();

            // Add the renderer to attach a surface view, if the video track has been added.
            if (mVideoTrack != null) {
                createAndAddVideoRenderer();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Remove renderer if it has been added.
        if (mVideoTrack != null && mVideoRenderer != null) {
            // Teardown runs in reverse: the track stops sending frames first, then the surface is
            // released, then the EGL state it was initialized with.
            removeAndDisposeVideoRenderer();
        }

        // Remove surface view renderer.
        if (mSurfaceViewRenderer != null) {
            removeAndReleaseSurfaceViewRenderer();
        }

        // Release EGL state.
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
    }

    /**
     * Create and add video renderer.
     */
    private void createAndAddVideoRenderer () {
        // Requires both the track and the surface view to be set; callers check this first.
        mVideoRenderer = new VideoRenderer(mSurfaceViewRenderer);
        mVideoTrack.addRenderer(mVideoRenderer);
    }

    /**
     * Remove and dispose video renderer.
     */
    private void removeAndDisposeVideoRenderer (){
        // The renderer is removed from the track before disposal, so no frame arrives at a
        // disposed renderer.
        mVideoTrack.removeRenderer(mVideoRenderer);
        mVideoRenderer.dispose();
        mVideoRenderer = null;
    }

    /**
     * Create and add surface view renderer.
     */
    private void createAndAddSurfaceViewRenderer () {
        mSurfaceViewRenderer = new SurfaceViewRenderer(getContext());
        mSurfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        mSurfaceViewRenderer.setMirror(false);
        // Needs mEglBase already created; this view receives the renderer events.
        mSurfaceViewRenderer.init(mEglBase.getEglBaseContext(), this);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Re-created on each attach and removed on detach, so the surface lives only while the
        // view is in a window.
        addView(mSurfaceViewRenderer, layoutParams);
    }

    /**
     * Remove and release surface view renderer.
     */
    private void removeAndReleaseSurfaceViewRenderer () {
        removeView(mSurfaceViewRenderer);
        mSurfaceViewRenderer.release();
        mSurfaceViewRenderer = null;
    }

    // Implements of RendererCommon.RendererEvents
    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int i, int i1, int i2) {
    }
}
