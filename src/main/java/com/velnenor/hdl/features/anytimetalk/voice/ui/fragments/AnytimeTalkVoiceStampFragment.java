/*
 * Lists the gesture voice stamps that can be recorded and opens a recording dialog for the one
 * tapped. When the activity is created, the adapter gets a nod (GOOD) entry and a shake (BAD)
 * entry, but only if the host is AnytimeTalkGestureSoundActivity; otherwise the list stays empty.
 * A tap replaces any existing recording dialog with a new one for the item's type and sets this
 * fragment as its target. Recording updates then come back through onRecordedSoundUpdated, which
 * refreshes the rows. Sound that is playing is stopped before a dialog opens, after an update, and
 * when the fragment is destroyed.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGestureSoundActivity;

import java.util.ArrayList;

public class AnytimeTalkVoiceStampFragment extends AnytimeTalkListFragmentBase implements AnytimeTalkVoiceStampDialog.SoundRecordUpdateCallback {
    private static final Class<AnytimeTalkVoiceStampFragment> LOG_TAG = AnytimeTalkVoiceStampFragment.class;
    /**
     * Request code passed to setTargetFragment when the recording dialog is opened.
     */
    public static final int VOICE_STAMP_DIALOG_FRAGMENT= 1;
    private static final String DIALOG_TAG = "anytime_talk_voice_stamp_dialog";

    private AnytimeTalkVoiceStampAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSound();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        mAdapter = new AnytimeTalkVoiceStampAdapter(activity);
        setListAdapter(mAdapter);

        addSettingItems(activity);

        ListView listView = getListView();
        listView.setDivider(null);

        // If the voice controller is not initialized, any recording dialog already present under
        // DIALOG_TAG is dismissed rather than left open.
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            AnytimeTalkVoiceStampDialog dialog = (AnytimeTalkVoiceStampDialog)getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (dialog!=null) {
                dialog.dismiss();
            }
        }
    }

    private void addSettingItems(Activity activity) {
        ArrayList<AnytimeTalkVoiceStampItem> items = new ArrayList<AnytimeTalkVoiceStampItem>();
        if (activity instanceof AnytimeTalkGestureSoundActivity) {
            items.add(new AnytimeTalkVoiceStampItem(AvatarSound.Type.GOOD,
                    getAppString(R.string.strings_att_settings_voice_stamp_recording_nod_txt)));
            items.add(new AnytimeTalkVoiceStampItem(AvatarSound.Type.BAD,
                    getAppString(R.string.strings_att_settings_voice_stamp_recording_shake_txt)));
        }

        mAdapter.clear();
        mAdapter.addAll(items);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        AnytimeTalkVoiceStampItem voiceStampItem = (AnytimeTalkVoiceStampItem) l.getItemAtPosition(position);
        // A null item or a null type is logged and ignored, so a dialog never opens without a
        // type.
        if (voiceStampItem == null) {
            HostAppLog.d(LOG_TAG, "couldn't show dialog because AnytimeTalkVoiceStampItem was null");
            return;
        }

        if (voiceStampItem.getType() == null) {
            HostAppLog.d(LOG_TAG, "couldn't show dialog because avatarSoundType was null");
            return;
        }

        showRecordingVoiceDialog(voiceStampItem.getType());
    }

    private void showRecordingVoiceDialog(@NonNull AvatarSound.Type type) {
        // Removing any dialog under the same tag in this transaction keeps a second recording
        // dialog from stacking on the first, and addToBackStack lets Back undo the transaction.
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        // Any playback started from the list is stopped before the dialog opens.
        stopSound();

        AnytimeTalkVoiceStampDialog anytimeTalkVoiceStampDialog = new AnytimeTalkVoiceStampDialog();
        // The type must be set before show, because the dialog reads it only when it builds its
        // view.
        anytimeTalkVoiceStampDialog.setVoiceStampType(type);
        anytimeTalkVoiceStampDialog.setTargetFragment(this, VOICE_STAMP_DIALOG_FRAGMENT);
        anytimeTalkVoiceStampDialog.show(transaction, DIALOG_TAG);
    }

    @Override
    public void onRecordedSoundUpdated(AvatarSound.Type type) {
        // Only the ONLINE type sends a request through mAnytimeTalkRequestController; GOOD and
        // BAD, the types this list offers, only stop playback and refresh the rows. A null type
        // would throw here.
        if (type.equals(AvatarSound.Type.ONLINE)) {
            mAnytimeTalkRequestController.requestOnlineSoundUpdate(type);
        }
        stopSound();
        notifyUpdateSounds();
    }

    /**
     * Can be called off the UI thread: the refresh is posted to it, and skipped when the fragment
     * has no activity.
     */
    public void notifyUpdateSounds() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void stopSound() {
        // Acts only while PLAYING. The state is set to WAITING before the stop, and a failed stop
        // is only logged, so the state is WAITING in both cases.
        if (mAnytimeTalkVoiceController.getVoiceHandlingState() == AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
            mAnytimeTalkVoiceController.setVoiceHandlingState(AnytimeTalkVoiceController.VoiceHandlingState.WAITING);

            boolean stopAvatarSoundSuccess = mAnytimeTalkVoiceController.stopAvatarSound();
            if (!stopAvatarSoundSuccess) {
                HostAppLog.d(LOG_TAG, "failed to stopAvatarSound");
            }
        }
    }

    /**
     * Pairs a sound type with its row title; neither can change after construction.
     */
    private static class AnytimeTalkVoiceStampItem {
        private AvatarSound.Type mType;
        private String mTitle;

        private AnytimeTalkVoiceStampItem(AvatarSound.Type type, String title) {
            mType = type;
            mTitle = title;
        }

        public AvatarSound.Type getType() {
            return mType;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    private class AnytimeTalkVoiceStampAdapter extends ArrayAdapter<AnytimeTalkVoiceStampItem> {

        private LayoutInflater mLayoutInflater;

        private AnytimeTalkVoiceStampAdapter(Context context) {
            // simple_list_item_1 is given to the superclass, but getView always inflates its own
            // row layout.
            super(context, android.R.layout.simple_list_item_1);

            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            AnytimeTalkVoiceStampItem item = getItem(position);

            // Reused rows get their title, icon, button and divider set again below, but only when
            // the item is non-null.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_voice_stamp, parent, false);
            }

            if (item != null) {
                TextView titleView = (TextView) convertView.findViewById(R.id.voice_stamp_item_title);
                titleView.setText(item.getTitle());

                ImageView playButton = (ImageView) convertView.findViewById(R.id.play_button);

                setImageDrawable(playButton, R.string.host_att_voice_stamp_play_icon);

                AnytimeTalkRecordedSoundPlayButtonHelper.preparePlayButton(getActivity(), playButton, item.getType());

                View divider = convertView.findViewById(R.id.divider);
                if (divider != null) {
                    // The BAD row is last in the gesture list, so its divider is hidden; with the
                    // two rows, only the GOOD row shows a divider.
                    divider.setVisibility(AvatarSound.Type.BAD.equals(item.getType()) ? View.GONE : View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Looks up the drawable through the voice controller, by the name stored in the string
         * resource; it does nothing if the view or the controller is null.
         */
        protected void setImageDrawable(final ImageView imageView, int imageDrawableResourceId) {
            if (imageView != null && mAnytimeTalkVoiceController != null) {

                String imageDrawableResourceName = getString(imageDrawableResourceId);
                imageView.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(imageDrawableResourceName));
            }
        }
    }
}
