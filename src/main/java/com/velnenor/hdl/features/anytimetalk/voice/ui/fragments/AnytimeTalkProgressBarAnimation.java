/*
 * Each animation frame sets the bar's progress by linear interpolation between the two values.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a ProgressBar's progress from one value to another over the animation's duration.
 */
public class AnytimeTalkProgressBarAnimation extends Animation {
    private final ProgressBar mProgressBar;
    private final int mFrom;
    private final int mTo;

    public AnytimeTalkProgressBarAnimation(ProgressBar progressBar, int from, int to) {
        mProgressBar = progressBar;
        mFrom = from;
        mTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // With from 0, to 100 and interpolatedTime 0.25, the bar gets 25. The int cast truncates,
        // so 0.333 gives 33.
        mProgressBar.setProgress((int) (mFrom + (mTo - mFrom) * interpolatedTime));
    }
}
