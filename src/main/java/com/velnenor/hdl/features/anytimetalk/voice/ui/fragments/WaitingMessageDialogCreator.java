/*
 * Builds a modal, non-cancelable dialog that shows one waiting message. A layout is inflated, its
 * progress_message_text view gets the message, and the dialog window is made transparent,
 * fullscreen and not touchable. The dialog is returned unshown, so the caller must call show() and
 * dismiss it.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

/**
 * Creator of a common dialog to show waiting messages.
 */

public class WaitingMessageDialogCreator {

    /**
     * Create common dialog to show waiting messages.
     */
    public static Dialog create(Activity activity, CharSequence message) {
        View view = View.inflate(activity, R.layout.frag_anytime_talk_waiting_message_dialog, null);
        Dialog dialog = new MaterialAlertDialog.Builder(activity)
                .setView(view)
                .create();
        // Back presses and touches outside cannot dismiss the dialog, so it stays until code
        // dismisses it.
        dialog.setCancelable(false);
        TextView waitingMessage = (TextView) view.findViewById(R.id.progress_message_text);
        waitingMessage.setText(message);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // A transparent window background means only the inflated layout is drawn, not the
            // builder's default dialog frame.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // With FLAG_NOT_TOUCHABLE the dialog window receives no touch events at all.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        return dialog;
    }

}
