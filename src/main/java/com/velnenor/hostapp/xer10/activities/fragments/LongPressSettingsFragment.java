/*
 * Lets the user choose which command a long press triggers, from two lists: voice engines and
 * single commands. Each list selection goes through setCommandByVoiceEngine or
 * setCommandBySingleCommand into activate, which writes the choice to LongPressSettings and may
 * show a confirmation toast. The SMS and call commands need a phone row picked from the contacts
 * app first. That pick comes back through onActivityResult, which stores the row URI and then
 * activates the command. Both adapters read the stored settings on every redraw, so the settings,
 * voice engine and preference listeners only reload or invalidate the lists, and onDestroyView
 * removes what onCreateView registers.
 */
package com.velnenor.hostapp.xer10.activities.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.shortcut.ShortcutController;
import com.velnenor.hostapp.xer10.shortcut.ShortcutUtil;
import com.velnenor.hostapp.xer10.shortcut.SingleCommandProvider.SingleCommand;
import com.velnenor.hostapp.xer10.util.ViewUtil;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;
import com.velnenor.hostapp.xer10.voice.ui.VoiceEngineAdapter;

import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class LongPressSettingsFragment extends Fragment {

    public static final String TAG = LongPressSettingsFragment.class.getName();

    /**
     * Request codes for the contact picker; onActivityResult uses them to tell whether the picked
     * number belongs to the SMS command or the call command.
     */
    private static final int REQUEST_PHONE_NUMBER_SMS = 1;

    private static final int REQUEST_PHONE_NUMBER_CALL = 2;

    private ShortcutController mShortcutController;

    private SingleCommandAdapter mSingleCommandAdapter;

    private VoiceEngineAdapter mVoiceEngineAdapter;

    private LongPressSettings mLongPressSettings;

    private VoiceEngineController mVoiceEngineController;

    private ListView mSingleCommands;

    private ListView mVoiceEngines;

    /**
     * Last toast shown by showSingleCommandSetToast, kept so that a later confirmation can cancel
     * it.
     */
    private Toast mToast;

    /**
     * Rebuilds the voice engine list when the active or the available engines change; the other
     * events don't change what this screen shows.
     */
    private final VoiceEngineListener mVoiceEngineListener = new VoiceEngineListener() {
        @Override
        public void onActiveVoiceEngineChanged(VoiceEngine prev, VoiceEngine current) {
            reloadVoiceEngines();
        }

        @Override
        public void onVoiceInteractionStateChanged(boolean active) {
            // do nothing
        }

        @Override
        public void onUserConfirmationStateChanged(boolean enabled) {
            // do nothing
        }

        @Override
        public void onSuspendStateChanged(boolean suspend) {
            // do nothing
        }

        @Override
        public void onAvailableVoiceEnginesChanged() {
            reloadVoiceEngines();
        }
    };

    /**
     * Shared by both lists; comparing the parent view tells which adapter the position belongs to.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mVoiceEngines) {
                setCommandByVoiceEngine(mVoiceEngineAdapter.getItem(position));
            } else if (parent == mSingleCommands) {
                setCommandBySingleCommand(mSingleCommandAdapter.getItem(position));
            }
        }
    };

    /**
     * Decides which voice engine row looks selected. Engines of the type tested first count as
     * active whenever the sagent voice command is active. Otherwise an engine matches only if the
     * other voice command is active and both its package and class name equal the stored ones. For
     * example, with stored package p and class c, an engine with p and class d is not active, and
     * Objects.equals treats two null names as equal.
     */
    private final VoiceEngineAdapter.Callback mVoiceEngineAdapterCallback =
            new VoiceEngineAdapter.Callback() {
                @Override
                public boolean isVoiceEngineActive(VoiceEngine voiceEngine) {
                    LongPressSettings.LongPressShortcutCommands command = mLongPressSettings
                            .getShortcutCommand();
                    if (command.mSagentVoiceCommand.isActive() &&
                            voiceEngine.getType() == VoiceEngine.Type.SONY) {
                        return true;
                    }
                    if (command.mOtherVoiceCommand.isActive()) {
                        String packageName = command.mOtherVoiceCommand.getPackageName();
                        String className = command.mOtherVoiceCommand.getClassName();
                        return Objects.equals(packageName, voiceEngine.getPackageName())
                                && Objects.equals(className, voiceEngine.getClassName());
                    }
                    return false;
                }
            };

    /**
     * A settings change only needs a redraw, because both adapters read the stored commands inside
     * getView.
     */
    private final LongPressSettings.LongPressSettingsListener mLongPressSettingsListener =
            new LongPressSettings.LongPressSettingsListener() {
                @Override
                public void onShortcutCommandChanged() {
                    mVoiceEngineAdapter.notifyDataSetChanged();
                    mSingleCommandAdapter.notifyDataSetChanged();
                }
            };

    /**
     * Receives the row controls from SingleCommandAdapter: the radio button selects just as a row
     * click does, and the edit button opens a menu for the two contact commands.
     */
    private final SingleCommandAdapterCallback mSingleCommandAdapterCallback =
            new SingleCommandAdapterCallback() {
                @Override
                public void onSelect(SingleCommand singleCommand) {
                    setCommandBySingleCommand(singleCommand);
                }

                @Override
                public void onEdit(View v, SingleCommand singleCommand) {
                    // The menu is anchored to the row's edit button that was tapped.
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.shortcut_menu,
                            popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Edit opens the contact picker again; the result replaces the
                                // stored URI and activates the command in onActivityResult.
                                case R.id.edit:
                                    if (singleCommand == SingleCommand.SEND_SMS_TO_CONTACT) {
                                        chooseContact(REQUEST_PHONE_NUMBER_SMS);
                                    } else if (singleCommand == SingleCommand.CALL_TO_CONTACT) {
                                        chooseContact(REQUEST_PHONE_NUMBER_CALL);
                                    }
                                    break;
                                // Clear stores a null URI. That hides the row's edit button in
                                // getView and makes the next selection of that row open the picker
                                // first.
                                case R.id.clear:
                                    if (singleCommand == SingleCommand.SEND_SMS_TO_CONTACT) {
                                        mLongPressSettings.setSendSmsToContactCommand(null);
                                    } else if (singleCommand == SingleCommand.CALL_TO_CONTACT) {
                                        mLongPressSettings.setCallToContactCommand(null);
                                    }
                                    break;
                            }
                            // Returns true for every item, so the click always counts as handled.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            };

    /**
     * Redraws both lists when the long press preference key changes; changes to any other key are
     * ignored.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                    if (getString(R.string.long_press_pref_key).equals(key)) {
                        mVoiceEngineAdapter.notifyDataSetChanged();
                        mSingleCommandAdapter.notifyDataSetChanged();
                    }
                }
            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_long_press_settings, container, false);
        // Feature.get looks up the controllers by string key; the casts assume those keys map to
        // these types.
        mShortcutController = (ShortcutController) Feature.get("hostapp_feature_shortcut",
                getActivity());
        mVoiceEngineController = (VoiceEngineController) Feature.get(
                "hostapp_feature_voice_engine", getActivity());
        mLongPressSettings = new LongPressSettings(getActivity());
        mSingleCommands = (ListView) view.findViewById(R.id.single_commands);
        mSingleCommandAdapter = new SingleCommandAdapter(getActivity(),
                mSingleCommandAdapterCallback);
        // Fills the list from the shortcut controller, then drops the ANYTIME_TALK entry when
        // PhoneUtil's country check fails.
        mSingleCommandAdapter.addAll(mShortcutController.getSingleCommands());
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(getActivity())) {
            mSingleCommandAdapter.remove(SingleCommand.ANYTIME_TALK);
        }
        mSingleCommands.setAdapter(mSingleCommandAdapter);
        mSingleCommands.setOnItemClickListener(mOnItemClickListener);
        mVoiceEngines = (ListView) view.findViewById(R.id.overall_commands);
        mVoiceEngineAdapter = new LongPressVoiceEngineAdapter(getActivity(),
                mVoiceEngineAdapterCallback);
        mVoiceEngines.setAdapter(mVoiceEngineAdapter);
        mVoiceEngines.setOnItemClickListener(mOnItemClickListener);
        // Both adapters exist before this load and before the listeners below are registered,
        // because every one of those callbacks touches them.
        reloadVoiceEngines();
        // Each of these three registrations is undone in onDestroyView.
        mVoiceEngineController.registerVoiceEngineListener(mVoiceEngineListener);
        mLongPressSettings.registerLongPressSettingsListener(mLongPressSettingsListener);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is one of the two codes that chooseContact passes; any other code is
        // ignored.
        switch (requestCode) {
            case REQUEST_PHONE_NUMBER_SMS :
                if (resultCode == Activity.RESULT_OK) {
                    // Stores the picked phone row's URI string, then activates the command. A
                    // cancelled pick leaves the settings unchanged.
                    mLongPressSettings.setSendSmsToContactCommand(data.getDataString());
                    activate(LongPressSettings.COMMAND_SEND_SMS_TO_CONTACT);
                }
                break;
            case REQUEST_PHONE_NUMBER_CALL :
                if (resultCode == Activity.RESULT_OK) {
                    // Same as the SMS case, with the call command.
                    mLongPressSettings.setCallToContactCommand(data.getDataString());
                    activate(LongPressSettings.COMMAND_CALL_TO_CONTACT);
                }
                break;
            default :
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the three listeners added in onCreateView, so they stop redrawing the adapters
        // of a destroyed view.
        mVoiceEngineController.unregisterVoiceEngineListener(mVoiceEngineListener);
        mLongPressSettings.unregisterLongPressSettingsListener(mLongPressSettingsListener);
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
    }

    /**
     * Engines of the first type only switch on the sagent voice command. OTHERS engines first
     * store their package and class, so that isVoiceEngineActive can match the row afterwards. A
     * type not listed leaves the settings unchanged.
     */
    private void setCommandByVoiceEngine(VoiceEngine ve) {
        switch (ve.getType()) {
            case SONY:
                activate(LongPressSettings.COMMAND_SAGENT_VOICE_COMMAND);
                break;
            case OTHERS:
                mLongPressSettings.setOtherVoiceCommand(ve.getPackageName(), ve.getClassName());
                activate(LongPressSettings.COMMAND_OTHER_VOICE_COMMAND);
                break;
        }
    }

    /**
     * Commands without a contact activate at once. SMS and call activate only when a contact URI
     * is already stored; otherwise the picker opens and activation waits for onActivityResult, so
     * a cancelled pick changes nothing.
     */
    private void setCommandBySingleCommand(SingleCommand singleCommand) {
        switch (singleCommand) {
            case ANYTIME_TALK :
                activate(LongPressSettings.COMMAND_ANYTIME_TALK);
                break;
            case GREETING_MESSAGE :
                activate(LongPressSettings.COMMAND_GREETING_MESSAGE);
                break;
            case NEXT_CALENDAR_EVENT :
                activate(LongPressSettings.COMMAND_NEXT_CALENDAR_EVENT);
                break;
            case PLAY_PAUSE_MUSIC :
                activate(LongPressSettings.COMMAND_PLAY_PAUSE_MUSIC);
                break;
            case SEND_SMS_TO_CONTACT:
                if (mLongPressSettings.getShortcutCommand()
                        .mSendSmsToContactCommand.getUri() != null) {
                    activate(LongPressSettings.COMMAND_SEND_SMS_TO_CONTACT);
                } else {
                    chooseContact(REQUEST_PHONE_NUMBER_SMS);
                }
                break;
            case CALL_TO_CONTACT :
                if (mLongPressSettings.getShortcutCommand()
                        .mCallToContactCommand.getUri() != null) {
                    activate(LongPressSettings.COMMAND_CALL_TO_CONTACT);
                } else {
                    chooseContact(REQUEST_PHONE_NUMBER_CALL);
                }
                break;
            case REPLY_TO_MESSAGE :
                activate(LongPressSettings.COMMAND_REPLY_TO_MESSAGE);
                break;
        }
    }

    /**
     * Picks one row from the phone number table; the result's data string is that row's content
     * URI.
     */
    private void chooseContact(int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The clear and refill are posted to the UI thread, so this can be called from any thread the
     * listener callbacks use.
     */
    private void reloadVoiceEngines() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoiceEngineAdapter.clear();
                mVoiceEngineAdapter.addAll(mVoiceEngineController.getAvailableVoiceEngines(false));
            }
        });
    }

    /**
     * Stores the choice right away, then posts the confirmation to the UI thread. The two voice
     * commands are the voice engine choices from setCommandByVoiceEngine and never show a toast.
     * Of the other commands, only SMS and call produce one (see showSingleCommandSetToast).
     */
    private void activate(final int commandId) {
        // This write happens even when the fragment is detached; in that case only the toast is
        // skipped, because runOnUiThread drops the task when there is no activity.
        mLongPressSettings.activate(commandId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (commandId) {
                    case LongPressSettings.COMMAND_SAGENT_VOICE_COMMAND :
                    case LongPressSettings.COMMAND_OTHER_VOICE_COMMAND :
                        break;
                    default :
                        showSingleCommandSetToast(commandId);
                        break;
                }
            }
        });
    }

    /**
     * Only the SMS and call commands set a message. The toast appears only if the contact's
     * display name also resolves; otherwise nothing is shown.
     */
    private void showSingleCommandSetToast(int commandId) {
        // Example: for COMMAND_SEND_SMS_TO_CONTACT whose stored URI resolves to the name N, the
        // text is the SMS toast string formatted with N. For COMMAND_GREETING_MESSAGE resId stays
        // 0, so nothing is shown.
        String name = null;
        int resId = 0;
        switch (commandId) {
            case LongPressSettings.COMMAND_SEND_SMS_TO_CONTACT :
                resId = R.string.host_strings_long_press_send_sms_toast_txt;
                name = ShortcutUtil.getDisplayName(getActivity(),
                        mLongPressSettings.getShortcutCommand()
                                .mSendSmsToContactCommand.getUri());
                break;
            case LongPressSettings.COMMAND_CALL_TO_CONTACT :
                resId = R.string.host_strings_long_press_call_toast_txt;
                name = ShortcutUtil.getDisplayName(getActivity(),
                        mLongPressSettings.getShortcutCommand()
                                .mCallToContactCommand.getUri());
                break;
        }
        if (resId > 0 && name != null) {
            // Cancelling the earlier toast keeps quick repeated choices from piling up on screen.
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(getActivity(), getString(resId, name),
                    Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /**
     * Posts to the activity's UI thread, or silently drops the task when the fragment has no
     * activity.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Row actions that the static SingleCommandAdapter hands back to the fragment, since the
     * adapter holds no reference to it.
     */
    private interface SingleCommandAdapterCallback {
        void onSelect(SingleCommand singleCommand);

        void onEdit(View v, SingleCommand singleCommand);
    }

    /**
     * Shows each single command with a radio button, labels and, for contact commands with a
     * stored URI, an edit button. It keeps its own LongPressSettings and reads the shortcut
     * commands again on every getView, so notifyDataSetChanged is enough to show new settings.
     */
    private static class SingleCommandAdapter extends ArrayAdapter<SingleCommand> {

        private LongPressSettings mLongPressSettings;

        private SingleCommandAdapterCallback mCallback;

        public SingleCommandAdapter(Context context, SingleCommandAdapterCallback callback) {
            super(context, R.layout.list_item_single_command);
            mLongPressSettings = new LongPressSettings(context);
            mCallback = callback;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, which is why the listeners and
            // visibilities below are set again on every call.
            View view = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.list_item_single_command, parent, false);
            } else {
                view = convertView;
            }

            final SingleCommand singleCommand = getItem(position);
            final LongPressSettings.LongPressShortcutCommands longPressShortcutCommands = mLongPressSettings
                    .getShortcutCommand();

            // The radio id comes from the design support library's R, not from the app's R.
            final RadioButton radio = (RadioButton) view.findViewById(
                    android.support.design.R.id.radio);
            final TextView label = (TextView) view.findViewById(R.id.label);
            final TextView subLabel = (TextView) view.findViewById(R.id.sub_label);
            final View edit = view.findViewById(R.id.edit);

            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onSelect(singleCommand);
                }
            });

            // uri stays null for every command except SMS or call with a stored contact, and that
            // decides which label branch runs below.
            Uri uri = null;
            switch (singleCommand) {
                case ANYTIME_TALK :
                    radio.setChecked(longPressShortcutCommands.mAnytimeTalkCommand.isActive());
                    edit.setVisibility(View.GONE);
                    break;
                case GREETING_MESSAGE :
                    radio.setChecked(longPressShortcutCommands.mGreetingMessageCommand.isActive());
                    edit.setVisibility(View.GONE);
                    break;
                case NEXT_CALENDAR_EVENT :
                    radio.setChecked(longPressShortcutCommands.mNextCalendarEventCommand.isActive());
                    edit.setVisibility(View.GONE);
                    break;
                case PLAY_PAUSE_MUSIC :
                    radio.setChecked(longPressShortcutCommands.mPlayPauseMusicCommand.isActive());
                    edit.setVisibility(View.GONE);
                    break;
                case SEND_SMS_TO_CONTACT :
                    radio.setChecked(longPressShortcutCommands.mSendSmsToContactCommand.isActive());
                    if (longPressShortcutCommands.mSendSmsToContactCommand.getUri() != null) {
                        uri = Uri.parse(longPressShortcutCommands.mSendSmsToContactCommand
                                .getUri());
                        edit.setVisibility(View.VISIBLE);
                        edit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mCallback.onEdit(view, singleCommand);
                                }
                            });
                    } else {
                        edit.setVisibility(View.GONE);
                    }
                    break;
                case CALL_TO_CONTACT :
                    radio.setChecked(longPressShortcutCommands.mCallToContactCommand.isActive());
                    if (longPressShortcutCommands.mCallToContactCommand.getUri() != null) {
                        uri = Uri.parse(longPressShortcutCommands.mCallToContactCommand
                                .getUri());
                        edit.setVisibility(View.VISIBLE);
                        edit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mCallback.onEdit(view, singleCommand);
                                }
                            });
                    } else {
                        edit.setVisibility(View.GONE);
                    }
                    break;
                case REPLY_TO_MESSAGE:
                    radio.setChecked(longPressShortcutCommands.mReplyToMessageCommand.isActive());
                    edit.setVisibility(View.GONE);
                    break;
            }
            // The radio tint follows whether long press is enabled overall.
            ViewUtil.setCompoundButtonColor(getContext(), radio,
                    mLongPressSettings.isLongPressEnabled());

            if (uri == null) {
                // Not contact command
                label.setText(singleCommand.getLabelResId());
                // A sub label id of 0 or less means the command has no sub label.
                if (singleCommand.getSubLabelResId() > 0) {
                    subLabel.setText(singleCommand.getSubLabelResId());
                    subLabel.setVisibility(View.VISIBLE);
                } else {
                    subLabel.setVisibility(View.GONE);
                }
            } else {
                // Contact command
                boolean hasName = false;
                String name = null;
                String type = null;
                String number = null;
                Cursor cursor = null;
                try {
                    // The stored URI names one phone row; its first row gives the raw contact id,
                    // the display name, the type and the number.
                    cursor = getContext().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        long rawContactId = cursor.getLong(
                                cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                        // The display name is used only when ShortcutUtil.hasName reports one for
                        // the raw contact; otherwise the plain label is shown.
                        hasName = ShortcutUtil.hasName(getContext(), rawContactId);
                        if (hasName) {
                            name = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.Contacts.DISPLAY_NAME));
                        }

                        // For phone rows DATA2 holds the phone type and DATA1 the number;
                        // getTypeLabel turns the type into a localized label, with an empty string
                        // as the custom label.
                        type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                getContext().getResources(),
                                cursor.getInt(cursor.getColumnIndex(
                                        ContactsContract.Data.DATA2)), "").toString();
                        number = cursor.getString(cursor.getColumnIndex(
                                ContactsContract.Data.DATA1));
                    }
                } finally {
                    // Closes the cursor even if a read throws; closeQuietly also accepts a null
                    // cursor.
                    IOUtils.closeQuietly(cursor);
                }
                if(hasName) {
                    label.setText(getContext().getString(singleCommand.getOptLabelResId(), name));
                } else {
                    label.setText(singleCommand.getLabelResId());
                }
                // When the query yields no row, type and number stay null and are passed into the
                // format as they are.
                subLabel.setText(getContext().getString(singleCommand.getOptSubLabelResId(),
                        type, number));
                subLabel.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Voice engine list whose enabled state comes from a new LongPressSettings on each call, so it
     * follows the current long press switch.
     */
    private static class LongPressVoiceEngineAdapter extends VoiceEngineAdapter {
        public LongPressVoiceEngineAdapter(Context context, Callback callback) {
            super(context, callback);
        }

        @Override
        public boolean getEnabledSettings() {
            return new LongPressSettings(getContext()).isLongPressEnabled();
        }
    }
}
