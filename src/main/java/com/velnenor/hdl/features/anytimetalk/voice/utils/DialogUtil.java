package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.app.DialogFragment;
import android.app.FragmentManager;

/**
 * Shows dialogs by tag.
 */
public class DialogUtil {

    /**
     * Shows the dialog under tag unless one with that tag is already shown. The commit is allowed
     * after the state is saved, so a dialog asked for from a callback is not lost to an exception.
     */
    public static void show(DialogFragment dialog, FragmentManager manager, String tag) {
        if (manager == null || manager.findFragmentByTag(tag) != null) {
            return;
        }
        manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}
