/*
 * Settings screen that chooses what a short press triggers: either a voice engine or a single
 * command, of which only Anytime Talk is handled. Picking a voice engine makes it active and
 * deactivates all shortcut commands; companion engines first need the user to confirm in a dialog.
 * Picking Anytime Talk activates that shortcut command and makes an Anytime Talk engine active.
 * The voice engine, settings and shared preference listeners are registered in onCreateView and
 * removed in onDestroyView, and they keep both lists current while the view exists. onResume also
 * asks the controller to refresh companion apps on a background thread.
 */
package com.velnenor.hostapp.xer10.activities.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.shortcut.ShortcutController;
import com.velnenor.hostapp.xer10.shortcut.SingleCommandProvider;
import com.velnenor.hostapp.xer10.util.ViewUtil;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineFactory;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;
import com.velnenor.hostapp.xer10.voice.VoiceEngineUtils;
import com.velnenor.hostapp.xer10.voice.ui.VoiceEngineAdapter;

import java.util.concurrent.RejectedExecutionException;

/**
 * Fragment that adds user interface for enabling Short Press command.
 */
public class ShortPressSettingsFragment extends Fragment {

    /**
     * Public identifier built from the fully qualified class name; the log calls in this class use
     * LOG_TAG instead.
     */
    public static final String TAG = ShortPressSettingsFragment.class.getName();

    private static final Class<ShortPressSettingsFragment> LOG_TAG = ShortPressSettingsFragment.class;

    private ListView mVoiceEngines;

    private VoiceEngineAdapter mVoiceEngineAdapter;

    /**
     * Feature looked up in onCreateView; it supplies the engine list, the active engine and change
     * callbacks.
     */
    private VoiceEngineController mVoiceEngineController;

    private ShortcutController mShortcutController;

    private ListView mSingleCommands;

    private SingleCommandAdapter mSingleCommandAdapter;

    private TextView mSingleCommandsTitle;

    /**
     * Instance owned by this fragment; the listener registered on it is removed in onDestroyView.
     */
    private ShortPressSettings mShortPressSettings;


    /**
     * Only the two engine-set changes matter here; each rebuilds the list. reloadVoiceEngines
     * hands the rebuild to the UI thread, so it does not depend on the thread these callbacks
     * arrive on.
     */
    private final VoiceEngineListener mVoiceEngineListener = new VoiceEngineListener() {
        @Override
        public void onActiveVoiceEngineChanged(VoiceEngine oldVoiceEngine,
                                               VoiceEngine newVoiceEngine) {
            reloadVoiceEngines();
        }

        @Override
        public void onAvailableVoiceEnginesChanged() {
            reloadVoiceEngines();
        }

        @Override
        public void onVoiceInteractionStateChanged(boolean active) {
            // ignore
        }

        @Override
        public void onUserConfirmationStateChanged(boolean confirmed) {
            // ignore
        }

        @Override
        public void onSuspendStateChanged(boolean suspended) {
            // ignore
        }
    };

    /**
     * Nothing in either list changes; the rows are only redrawn because getView reads the radio
     * states from the settings each time.
     */
    private final ShortPressSettings.ShortPressSettingsListener mShortPressSettingsListener =
            new ShortPressSettings.ShortPressSettingsListener() {
                @Override
                public void onShortcutCommandChanged() {
                    mVoiceEngineAdapter.notifyDataSetChanged();
                    mSingleCommandAdapter.notifyDataSetChanged();
                }
            };

    /**
     * One listener serves both lists, and the parent view identifies which list was clicked.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (parent == mVoiceEngines) {
                        VoiceEngine voiceEngine = mVoiceEngineAdapter.getItem(position);
                        setCommandByVoiceEngine(voiceEngine);
                    } else if (parent == mSingleCommands) {
                        // A row click and a tap on its radio button (see
                        // mSingleCommandAdapterCallback) both end in setCommandBySingleCommand.
                        setCommandBySingleCommand(mSingleCommandAdapter.getItem(position));
                    }
                }
            };

    /**
     * A row shows as active when VoiceEngineUtils.isSame matches it to the controller's current
     * active engine.
     */
    private final VoiceEngineAdapter.Callback mVoiceEngineAdapterCallback =
            new VoiceEngineAdapter.Callback() {
                @Override
                public boolean isVoiceEngineActive(VoiceEngine voiceEngine) {
                    return VoiceEngineUtils.isSame(voiceEngine,
                            mVoiceEngineController.getActiveVoiceEngine());
                }
            };

    /**
     * Only changes to the short press key trigger a redraw of both lists; every other key is
     * ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener
            mSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
                    if (getString(R.string.short_press_pref_key).equals(key)) {
                        mVoiceEngineAdapter.notifyDataSetChanged();
                        mSingleCommandAdapter.notifyDataSetChanged();
                    }
                }
            };

    /**
     * Receives radio button taps from single-command rows and routes them to the same path as a
     * row click.
     */
    private final SingleCommandAdapterCallback mSingleCommandAdapterCallback =
            new SingleCommandAdapterCallback() {
                @Override
                public void onSelect(SingleCommandProvider.SingleCommand singleCommand) {
                    setCommandBySingleCommand(singleCommand);
                }

                @Override
                public void onEdit(View view, SingleCommandProvider.SingleCommand singleCommand) {
                    // no implementation
                }
            };

    /**
     * Order matters here: both adapters must exist before their listeners can fire, and
     * reloadVoiceEngines needs mVoiceEngineAdapter to be set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_short_press_settings,
                container, false);

        mShortcutController =
                (ShortcutController) Feature.get(
                        "hostapp_feature_shortcut", getActivity());

        //create ShortPressSettings
        mShortPressSettings = new ShortPressSettings(getActivity());

        mVoiceEngineController = (VoiceEngineController) Feature.get(
                "hostapp_feature_voice_engine", getActivity());

        mVoiceEngines = (ListView) view.findViewById(R.id.voice_engines);

        mVoiceEngineAdapter =
                new ShortPressVoiceEngineAdapter(getActivity(), mVoiceEngineAdapterCallback);
        mVoiceEngines.setAdapter(mVoiceEngineAdapter);
        mVoiceEngines.setOnItemClickListener(mOnItemClickListener);

        // Fills the engine list once at creation; after that, mVoiceEngineListener keeps it
        // current.
        reloadVoiceEngines();
        mVoiceEngineController.registerVoiceEngineListener(mVoiceEngineListener);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);

        mSingleCommands = (ListView) view.findViewById(R.id.single_commands);
        mSingleCommandAdapter = new SingleCommandAdapter(getActivity(), mSingleCommandAdapterCallback);
        // The Anytime Talk row is added only when the shortcut controller offers that command;
        // otherwise the single-command list stays empty.
        if (mShortcutController.getSingleCommands().contains(SingleCommandProvider.SingleCommand.ANYTIME_TALK)) {
            mSingleCommandAdapter.add(SingleCommandProvider.SingleCommand.ANYTIME_TALK);
        }

        mSingleCommandsTitle = (TextView) view.findViewById(R.id.single_commands_title);
        mSingleCommands.setAdapter(mSingleCommandAdapter);
        mSingleCommands.setOnItemClickListener(mOnItemClickListener);
        //add listener for ShortPressSettings
        mShortPressSettings.registerShortPressSettingsListener(mShortPressSettingsListener);
        //add listener for Single Commands
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);

        // Whether the single-command section is visible is decided once here, from the device's
        // country support.
        updateSingleCommandsVisibility();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The companion app refresh is run through AsyncTask.execute so it stays off the UI
        // thread. If the executor refuses the task, the exception is logged and rethrown, so
        // onResume fails.
        try {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    HostAppLog.d(LOG_TAG, "onResume() AsyncTask start");
                    // isDetached is true once the fragment has been detached from its activity; in
                    // that case the refresh is skipped.
                    if (!isDetached()) {
                        //refresh available companion apps
                        mVoiceEngineController.refreshAvailableCompanionApps();
                    }
                    HostAppLog.d(LOG_TAG, "onResume() AsyncTask end");
                }
            });
        } catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "onResume() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Removes each listener added in onCreateView, so no callback reaches adapters that belong to
     * a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //remove listener for Voice Engines
        mVoiceEngineController.unregisterVoiceEngineListener(mVoiceEngineListener);
        //remove listener for ShortPressSettings
        mShortPressSettings.unregisterShortPressSettingsListener(mShortPressSettingsListener);
        //removeListener for Single Commands
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    private void updateSingleCommandsVisibility() {
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(getActivity())) {
            mSingleCommandsTitle.setVisibility(View.GONE);
            mSingleCommands.setVisibility(View.GONE);
        } else {
            mSingleCommandsTitle.setVisibility(View.VISIBLE);
            mSingleCommands.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list contents in two steps on the UI thread: it clears the adapter, then adds
     * the controller's current engines.
     */
    private void reloadVoiceEngines() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoiceEngineAdapter.clear();
                mVoiceEngineAdapter.addAll(mVoiceEngineController.getAvailableVoiceEngines(true));
            }
        });
    }

    /**
     * Activity.runOnUiThread runs the task at once on the UI thread and posts it from any other
     * thread. With no attached activity, the task is dropped without notice.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Nothing happens without an activity. Otherwise the engine label is wrapped in the bold
     * format string, put into the message and parsed as HTML. The engine becomes active and the
     * shortcut commands are cleared only when OK is pressed. There is no cancel button, so any
     * other way of closing the dialog leaves the settings unchanged.
     */
    private void showShortPressConfirmationDialog(final VoiceEngine voiceEngine) {
        Activity activity = getActivity();
        if (activity != null) {
            MaterialAlertDialog.Builder dialogBuilder = new MaterialAlertDialog.Builder(activity);
            String boldVoiceEngineName =
                    getString(R.string.short_press_confirmation_dialog_bold_style_format, voiceEngine.getLabel());
            View view = View.inflate(activity, R.layout.layout_short_press_confirmation_dialog, null);
            TextView messageTextView = (TextView) view.findViewById(R.id.confirmation_message);
            messageTextView.setText(Html.fromHtml(
                    getString(R.string.host_strings_short_press_dialogue_txt,boldVoiceEngineName)));
            dialogBuilder.setTitle(R.string.host_strings_short_press_dialogue_title_txt)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mVoiceEngineController.setActiveVoiceEngine(voiceEngine);
                                    deactivateAllShortcutCommand();
                                }
                            })
                    .create()
                    .show();
        }
    }

    private void activateShortcutCommand(int command) {
        mShortPressSettings.activateShortcutCommand(command);
    }

    private void deactivateAllShortcutCommand() {
        mShortPressSettings.deactivateAllShortcutCommand();
    }

    /**
     * Companion engines wait for confirmation; every other type takes effect at once. Both paths
     * set the active engine first and then deactivate every shortcut command.
     */
    private void setCommandByVoiceEngine(VoiceEngine voiceEngine){
        if (voiceEngine.getType() == VoiceEngine.Type.COMPANION) {
            showShortPressConfirmationDialog(voiceEngine);
        } else {
            mVoiceEngineController.setActiveVoiceEngine(voiceEngine);
            deactivateAllShortcutCommand();
        }
    }

    /**
     * For ANYTIME_TALK the shortcut command is activated first, and then a new Anytime Talk engine
     * instance becomes the active engine. Any other value does nothing.
     */
    private void setCommandBySingleCommand(SingleCommandProvider.SingleCommand singleCommand){
        switch (singleCommand){
            case ANYTIME_TALK:
                activateShortcutCommand(ShortPressSettings.COMMAND_ANYTIME_TALK);
                VoiceEngine voiceEngine = VoiceEngineFactory.createAnytimeTalkInstance(getActivity());
                mVoiceEngineController.setActiveVoiceEngine(voiceEngine);
                break;
            default:
                break;
        }
    }

    /**
     * The enabled state is read from a new ShortPressSettings on every call, so it reflects what
     * is stored at that moment and is never cached.
     */
    private static class ShortPressVoiceEngineAdapter extends VoiceEngineAdapter {

        public ShortPressVoiceEngineAdapter(Context context, Callback callback) {
            super(context, callback);
        }

        @Override
        public boolean getEnabledSettings() {
            return new ShortPressSettings(getContext()).isShortPressEnabled();
        }
    }

    /**
     * Row adapter for single commands. Each row has a radio button, a label and an optional sub
     * label, and taps on the radio go to the callback.
     */
    private static class SingleCommandAdapter
            extends ArrayAdapter<SingleCommandProvider.SingleCommand> {

        /**
         * Created once in the constructor and read again on every getView, so notifyDataSetChanged
         * always shows the stored state.
         */
        private ShortPressSettings mShortPressSettings;

        private SingleCommandAdapterCallback mCallback;

        public SingleCommandAdapter(Context context, SingleCommandAdapterCallback controller) {
            // The layout passed to the superclass is not used for rows, because getView inflates
            // list_item_single_command itself.
            super(context, R.layout.list_item_single_command);
            // initialize storing short press settings
            mShortPressSettings = new ShortPressSettings(context);

            mCallback = controller;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a new row is inflated only when the list offers
            // none.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_single_command, parent, false);
            }

            final SingleCommandProvider.SingleCommand singleCommand = getItem(position);
            ShortPressSettings.ShortPressShortcutCommands shortcutCommands = mShortPressSettings
                    .getShortcutCommand();

            RadioButton radio = (RadioButton) convertView.findViewById(android.support.design.R.id.radio);
            TextView labelText = (TextView) convertView.findViewById(R.id.label);
            TextView subLabelText = (TextView) convertView.findViewById(R.id.sub_label);
            View subLabelContainer = convertView.findViewById(R.id.edit);

            // The click listener is set again on every bind, because a recycled row may still hold
            // the previous command.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onSelect(singleCommand);
                }
            });

            // Only ANYTIME_TALK sets the check state from its stored command and hides the edit
            // container; other values keep whatever the recycled row had.
            switch (singleCommand) {
                case ANYTIME_TALK:
                    radio.setChecked(shortcutCommands.mAnytimeTalkCommand.isActive());
                    subLabelContainer.setVisibility(View.GONE);
                    break;
            }

            // The radio color follows whether short press is enabled, not whether this row is
            // checked.
            ViewUtil.setCompoundButtonColor(getContext(), radio,
                    mShortPressSettings.isShortPressEnabled());

            labelText.setText(singleCommand.getLabelResId());

            // Resource ids are positive, so a sub label id of 0 or less means the command has no
            // sub label, and the view is hidden.
            if (singleCommand.getSubLabelResId() > 0) {
                subLabelText.setText(singleCommand.getSubLabelResId());
                subLabelText.setVisibility(View.VISIBLE);
            } else {
                subLabelText.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    private interface SingleCommandAdapterCallback {

        void onSelect(SingleCommandProvider.SingleCommand singleCommand);

        void onEdit(View view, SingleCommandProvider.SingleCommand singleCommand);

    }


}
