/*
 * Base for list screens that find the two voice feature controllers through Feature.get and
 * resolve their displayed text and images through the voice controller. The lookup is lazy and
 * repeated in onActivityCreated, onResume and each text helper, so it can succeed once an activity
 * is attached. onResume then calls the updateDrawables and updateAllText hooks, which subclasses
 * override to refresh their views.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.ListFragment;
import android.os.Bundle;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

public abstract class AnytimeTalkListFragmentBase extends ListFragment {

    public static final Class<AnytimeTalkListFragmentBase> TAG = AnytimeTalkListFragmentBase.class;
    /**
     * This value is returned instead of text while the fragment has no activity or no voice
     * controller.
     */
    private static final String EMPTY_TEXT = "";
    protected AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    protected AnytimeTalkRequestController mAnytimeTalkRequestController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupController();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupController();
        updateDrawables();
        updateAllText();
    }

    protected void updateDrawables() {
    }

    protected void updateAllText() {
    }

    /**
     * The resource string is only a key. The voice controller maps it to the text that is shown,
     * and the overloads below differ only in format arguments or in returning CharSequence.
     */
    protected String getAppString(int resId) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        setupController();
        if (mAnytimeTalkVoiceController == null) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getString(getString(resId));
    }

    protected String getAppString(int resId, Object... formatArgs) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        setupController();
        if (mAnytimeTalkVoiceController == null) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getString(getString(resId), formatArgs);
    }

    protected CharSequence getAppText(int resId) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        setupController();
        if (mAnytimeTalkVoiceController == null) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getText(getString(resId));
    }

    /**
     * Each controller is fetched only while its field is still null, so a later call can fill a
     * field an earlier call left empty. The result is true only when both are present.
     */
    private boolean setupController() {
        if (mAnytimeTalkVoiceController == null) {
            mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", getActivity());
        }

        if (mAnytimeTalkRequestController == null) {
            mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature
                    .get("hostapp_feature_anytime_talk_voice", getActivity());
        }
        return mAnytimeTalkVoiceController != null && mAnytimeTalkRequestController != null;
    }
}
