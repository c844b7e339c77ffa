/*
 * Fills each row of a voice engine list from one VoiceEngine: a radio button, an icon, a label
 * and, for one engine type only, a settings icon. The radio state comes from the Callback given to
 * the constructor, and subclasses decide the button colour through getEnabledSettings. Rows are
 * recycled, so every view in the row is reset on each call.
 */
package com.velnenor.hostapp.xer10.voice.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.util.ViewUtil;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;

import jp.co.draratro.agent.kizi.activities.SettingActivity;

/**
 * Adapter for {@link VoiceEngine} objects
 */
public abstract class VoiceEngineAdapter extends ArrayAdapter<VoiceEngine> {

    /**
     * Asked once per row during getView; a null callback would fail there, not here.
     */
    private Callback mCallback;

    public VoiceEngineAdapter(final Context context, final Callback callback) {
        super(context, R.layout.list_item_voice_engine);
        mCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when the list has no recycled row to hand back; otherwise the old row's
        // views are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_voice_engine, parent, false);
        }

        VoiceEngine voiceEngine = getItem(position);

        RadioButton radioButton = (RadioButton) convertView.findViewById(
                android.support.design.R.id.radio);
        // Checked state is recomputed for every row, so a recycled row never keeps another
        // engine's check mark.
        radioButton.setChecked(mCallback.isVoiceEngineActive(voiceEngine));
        // The boolean from the subclass is passed straight to ViewUtil for colouring the button.
        ViewUtil.setCompoundButtonColor(getContext(), radioButton, getEnabledSettings());

        ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
        icon.setImageDrawable(voiceEngine.getIcon());

        TextView label = (TextView) convertView.findViewById(R.id.label);
        label.setText(voiceEngine.getLabel());

        View settingsIcon = convertView.findViewById(R.id.settings_item_icon);
        // Only this engine type opens the settings screen; a fresh click listener is set each
        // time.
        if (voiceEngine.getType() == VoiceEngine.Type.SONY) {
            settingsIcon.setVisibility(View.VISIBLE);
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                }
            });
        } else {
            // Needed because a recycled row may have shown the icon for an engine of the other
            // type.
            settingsIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Supplies the flag used when colouring each row's radio button.
     */
    public abstract boolean getEnabledSettings();

    /**
     * Lets the owner say which engine is currently active without the adapter keeping that state.
     */
    public interface Callback {
        boolean isVoiceEngineActive(VoiceEngine voiceEngine);
    }
}
