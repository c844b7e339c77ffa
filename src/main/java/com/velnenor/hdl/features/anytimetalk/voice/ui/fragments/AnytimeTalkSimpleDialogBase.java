/*
 * Gives simple dialogs one way to report OK and cancel results to the hosting activity, which
 * onAttach casts to Callback. Cancelling and the negative listener call onDialogCancel, and the
 * positive listener calls onDialogOk. Each passes the fragment tag, or an empty string when there
 * is none. Both button listeners dismiss the dialog after the callback.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Base class for simple dialog.
 */
public class AnytimeTalkSimpleDialogBase extends AnytimeTalkDialogFragmentBase {
    protected Callback mCallback = null;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException when the activity does not implement Callback, so every host
        // of a subclass must implement it.
        mCallback = (Callback) activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (mCallback != null) {
            mCallback.onDialogCancel(getDialogTag());
        }
    }

    private String getDialogTag() {
        String tag = getTag();

        return tag == null ? "" : tag;
    }

    class PositiveButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (mCallback != null) {
                mCallback.onDialogOk(getDialogTag());
            }

            dialog.dismiss();
        }
    }

    class NegativeButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (mCallback != null) {
                mCallback.onDialogCancel(getDialogTag());
            }

            dialog.dismiss();
        }
    }

    public interface Callback {
        void onDialogOk(String tag);
        void onDialogCancel(String tag);
    }
}
