/*
 * Gives AnytimeTalk dialog fragments text and drawables resolved by the voice controller instead
 * of their own resources. The string at a resource ID is passed to the controller as a key, and
 * the controller returns the text or drawable for it. The controller is looked up lazily by
 * setupController and kept once found; each helper returns empty text or does nothing when the
 * fragment is detached or the controller is unavailable.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

/**
 * Base class for DialogFragments in the AnytimeTalk application.
 * Enable to get string resources in the Feature.
 */
public class AnytimeTalkDialogFragmentBase extends DialogFragment {
    /**
     * Returned in place of text when the fragment is detached or no controller is available.
     */
    private static final String EMPTY_TEXT = "";

    /**
     * Null until Feature.get returns a controller; every helper retries the lookup while it is
     * null.
     */
    protected AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the controller up before subclasses run their own setup after this call.
        setupController();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the lookup on each resume, then calls updateAllText so subclasses refresh their
        // text.
        setupController();
        updateAllText();
    }

    /**
     * Empty by default; subclasses override to set text whenever the fragment resumes.
     */
    protected void updateAllText() {
        // Override this method in the child class.
    }

    protected void updateDrawables() {
        // Override this method in the child class.
    }

    /**
     * Returns empty text rather than null when detached or without a controller, so callers can
     * set it directly.
     */
    protected String getAppString(int resId) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        if (!setupController()) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getString(getString(resId));
    }

    /**
     * The extra arguments are forwarded to the controller as format arguments for the looked-up
     * string.
     */
    protected String getAppString(int resId, Object... args) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        if (!setupController()) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getString(getString(resId), args);
    }

    @Nullable
    protected CharSequence getAppText(int resId) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        // Returns an empty string when the feature cannot be obtained.
        if (!setupController()) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getText(getString(resId));
    }

    /**
     * Does nothing for a null view, a detached fragment or a missing controller.
     */
    protected void setBackgroundDrawable(@Nullable View view, int resId) {
        if (getActivity() == null) {
            return;
        }

        if (view != null && setupController()) {
            String anchor = getString(resId);
            Drawable drawable = mAnytimeTalkVoiceController.getDrawable(anchor);
            view.setBackground(drawable);
        }
    }

    protected void setImageDrawable(@Nullable ImageView imgView, int resId) {
        if (getActivity() == null) {
            return;
        }

        if (imgView != null && setupController()) {
            String anchor = getString(resId);
            imgView.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(anchor));
        }
    }

    protected void setProgressDrawable(@Nullable ProgressBar progressBar, int resId) {
        if (getActivity() == null) {
            return;
        }

        if (progressBar != null && setupController()) {
            String anchor = getString(resId);
            Drawable drawable = mAnytimeTalkVoiceController.getDrawable(anchor);
            progressBar.setProgressDrawable(drawable);
        }
    }

    /**
     * Caches the first non-null controller; a null result is retried on the next call. Returns
     * whether a controller is now available.
     */
    private boolean setupController() {
        if (mAnytimeTalkVoiceController == null) {
            mAnytimeTalkVoiceController = (AnytimeTalkVoiceController)
                    Feature.get("hdl_feature_anytime_talk_voice", getActivity());
        }
        return mAnytimeTalkVoiceController != null;
    }
}
