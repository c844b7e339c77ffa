/*
 * Bundles a voice-stamp screen's title, two progress bars, OK button, record button and play
 * button, so they can be handed to AnytimeTalkVoiceStampUIBehavior as one argument that it reads
 * while it is being constructed. Each getter returns the same instance that was given to the
 * constructor.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.support.annotation.NonNull;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AnytimeTalkVoiceStampView {
    private TextView mTitleView;
    private ProgressBar mRecordingProgressBar;
    private ProgressBar mPlayingProgressBar;
    private Button mPositiveBtn;
    private ImageView mRecordingBtn;
    private ImageView mPlayBtn;

    /**
     * Stores the six views as given; no view is created or changed here.
     */
    public AnytimeTalkVoiceStampView(@NonNull final TextView titleView, @NonNull final ProgressBar recordingProgressBar,
                                     @NonNull final ProgressBar playingProgressBar, @NonNull final Button positiveBtn,
                                     @NonNull final ImageView recordingBtn, @NonNull final ImageView playBtn) {
        mTitleView = titleView;
        mRecordingProgressBar = recordingProgressBar;
        mPlayingProgressBar = playingProgressBar;
        mPositiveBtn = positiveBtn;
        mRecordingBtn = recordingBtn;
        mPlayBtn = playBtn;
    }

    public @NonNull TextView getTitleView() { return mTitleView; }

    public @NonNull ProgressBar getRecordingProgressBar() { return mRecordingProgressBar; }

    public @NonNull ProgressBar getPlayingProgressBar() { return mPlayingProgressBar; }

    public @NonNull Button getPositiveBtn() { return mPositiveBtn; }

    public @NonNull ImageView getRecordingBtn() { return mRecordingBtn; }

    public @NonNull ImageView getPlayBtn() { return mPlayBtn; }
}
