/*
 * Shows a full-screen, untitled recording dialog for one voice stamp type and passes recording
 * results to the fragment that opened it. onCreateDialog styles the window and collects the
 * layout's views into an AnytimeTalkVoiceStampView. It then hands that view, the inner callback
 * and the stored type to AnytimeTalkVoiceStampUIBehavior. setVoiceStampType must be called before
 * the dialog is created, because mType is read only there. The target fragment must implement
 * SoundRecordUpdateCallback, since updates are forwarded to it; OK and cancel both dismiss the
 * dialog.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

public class AnytimeTalkVoiceStampDialog extends AnytimeTalkDialogFragmentBase {

    private AvatarSound.Type mType;
    private AnytimeTalkVoiceStampUIBehavior mAnytimeTalkVoiceStampUIBehavior;
    private SoundRecordUpdateCallback mCallback;

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        Dialog dialog = new MaterialAlertDialog(getActivity());

        Window dialogWindow = dialog.getWindow();
        // With no window, the method returns null and no behavior is created, so
        // mAnytimeTalkVoiceStampUIBehavior stays null.
        if (dialogWindow == null) {
            return null;
        }

        // requestFeature must run before setContentView, or the platform throws
        // AndroidRuntimeException.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.frag_anytime_talk_voice_stamp_dialog);

        View rootView = dialog.findViewById(R.id.voice_stamp_root);
        setBackgroundDrawable(rootView, R.string.voice_stamp_dialog_background);

        AnytimeTalkVoiceStampView voiceStampView = createAnytimeTalkVoiceStampView(dialog);

        // A target that does not implement SoundRecordUpdateCallback throws ClassCastException.
        // With no target, mCallback stays null and recording updates are dropped.
        mCallback = (SoundRecordUpdateCallback) getTargetFragment();
        // mType is whatever setVoiceStampType stored, and it is null if that was never called.
        mAnytimeTalkVoiceStampUIBehavior = new AnytimeTalkVoiceStampUIBehavior(getActivity(), voiceStampView,
                callback, mType);
        return dialog;
    }

    private AnytimeTalkVoiceStampView createAnytimeTalkVoiceStampView(Dialog dialog) {
        TextView titleView = (TextView) dialog.findViewById(R.id.voice_stamp_dialog_title);
        titleView.setText(getAppString(R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt));

        TextView descriptionView = (TextView) dialog.findViewById(R.id.voice_stamp_dialog_description);
        descriptionView.setText(getAppString(R.string.strings_att_settings_voice_stamp_recording_description_txt));

        ProgressBar recordingProgressBar = (ProgressBar) dialog.findViewById(R.id.horizontal_recording_progress_bar);
        setProgressDrawable(recordingProgressBar, R.string.anytime_talk_progress);

        ProgressBar playProgressBar = (ProgressBar) dialog.findViewById(R.id.horizontal_play_progress_bar);
        setProgressDrawable(playProgressBar, R.string.anytime_talk_progress);

        Button button = (Button) dialog.findViewById(R.id.positive_button);
        button.setText(getAppString(R.string.strings_ok_txt));

        ImageView recordingButton = (ImageView) dialog.findViewById(R.id.recording_button);
        setImageDrawable(recordingButton, R.string.icon_talk_rec_dialog);

        ImageView playButton = (ImageView) dialog.findViewById(R.id.play_button);
        setImageDrawable(playButton, R.string.host_att_voice_stamp_play_icon);

        return new AnytimeTalkVoiceStampView(titleView, recordingProgressBar, playProgressBar, button,
                recordingButton, playButton);
    }

    /**
     * The callback is created with the instance, so it already exists when onCreateDialog passes
     * it to the UI behavior.
     */
    private final AnytimeTalkVoiceStampUIBehavior.Callback callback = new AnytimeTalkVoiceStampUIBehavior.Callback() {
        @Override
        public void onPositiveBtnClicked() {
            dismiss();
        }

        @Override
        public void onSwitchStateChanged() {

        }

        @Override
        public void onRecordedSoundUpdated(AvatarSound.Type type) {
            // mCallback is null when the dialog has no target fragment.
            if (mCallback != null) {
                mCallback.onRecordedSoundUpdated(type);
            }
        }
    };

    public void setVoiceStampType(AvatarSound.Type type) {
        mType = type;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The behavior is null if onCreateDialog returned early without a window; otherwise it is
        // closed before the dialog is dismissed.
        if (mAnytimeTalkVoiceStampUIBehavior != null) {
            mAnytimeTalkVoiceStampUIBehavior.close();
        }
        dismiss();

    }

    public interface SoundRecordUpdateCallback {
        void onRecordedSoundUpdated(AvatarSound.Type type);
    }
}
