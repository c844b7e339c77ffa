/*
 * Stores what a long press does: a boolean that enables long press, and a set of nine commands.
 * Each command has an active flag, and some also have a target. Gson writes the set as one JSON
 * string in default shared preferences. The constructor seeds both keys or loads the JSON into the
 * mLongPressShortcutCommands cache, then registers a preference listener. Whenever the JSON key
 * changes, that listener reloads the cache and notifies every LongPressSettingsListener. Mutators
 * edit the cached object in place and write it back through setShortcutCommand.
 * getLongPressPreferenceSummary turns the active command into display text, and close() detaches
 * the preference listener.
 */
package com.velnenor.hostapp.xer10.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.voice.VoiceEngineFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class handles long press settings
 */
public class LongPressSettings implements AutoCloseable {

    /**
     * These ids come back from getCommandId and are what activate() compares against. They are not
     * stored in the JSON, which is keyed by field names.
     */
    public static final int COMMAND_GREETING_MESSAGE = 1;
    public static final int COMMAND_NEXT_CALENDAR_EVENT = 2;
    public static final int COMMAND_PLAY_PAUSE_MUSIC = 3;
    public static final int COMMAND_SEND_SMS_TO_CONTACT = 4;
    public static final int COMMAND_CALL_TO_CONTACT = 5;
    public static final int COMMAND_SAGENT_VOICE_COMMAND = 6;
    public static final int COMMAND_OTHER_VOICE_COMMAND = 7;
    public static final int COMMAND_REPLY_TO_MESSAGE = 8;
    public static final int COMMAND_ANYTIME_TALK = 9;

    /**
     * Base class of the long press commands.
     */
    public abstract static class AbstractCommand {
        private boolean mIsActive;

        public boolean isActive() {
            return mIsActive;
        }

        public void setIsActive(boolean mIsActive) {
            this.mIsActive = mIsActive;
        }

        /**
         * Ties each subclass to one COMMAND_ constant; activate() uses it to decide which command
         * to switch on.
         */
        public abstract int getCommandId();
    }

    /**
     * Command for anytime talk
     */
    public static class AnytimeTalkCommand extends AbstractCommand {
        @Override
        public int getCommandId() {
            return COMMAND_ANYTIME_TALK;
        }
    }

    /**
     * Command for greeting message
     */
    public static class GreetingMessageCommand extends AbstractCommand {
        @Override
        public int getCommandId() {
            return COMMAND_GREETING_MESSAGE;
        }
    }

    /**
     * Command for reading next calendar event
     */
    public static class NextCalendarEventCommand extends AbstractCommand {
        @Override
        public int getCommandId() {
            return COMMAND_NEXT_CALENDAR_EVENT;
        }
    }

    /**
     * Command for play pause music
     */
    public static class PlayPauseMusicCommand extends AbstractCommand {
        @Override
        public int getCommandId() {
            return COMMAND_PLAY_PAUSE_MUSIC;
        }
    }

    /**
     * Command for Sending Sms
     */
    public static class SendSmsToContactCommand extends AbstractCommand {
        /**
         * Stored as "uri"; set from the contactId given to setSendSmsToContactCommand.
         */
        @SerializedName("uri")
        private String mUri;

        public String getUri() {
            return mUri;
        }

        public void setUri(String mUri) {
            this.mUri = mUri;
        }

        @Override
        public int getCommandId() {
            return COMMAND_SEND_SMS_TO_CONTACT;
        }
    }

    /**
     * Command for calling someone
     */
    public static class CallToContactCommand extends AbstractCommand {
        /**
         * Stored as "uri"; set from the contactId given to setCallToContactCommand.
         */
        @SerializedName("uri")
        private String mUri;

        public String getUri() {
            return mUri;
        }

        public void setUri(String mUri) {
            this.mUri = mUri;
        }

        @Override
        public int getCommandId() {
            return COMMAND_CALL_TO_CONTACT;
        }
    }

    /**
     * Command for open default SAgent voice command. No information required.
     */
    public static class SagentVoiceCommand extends AbstractCommand {
        @Override
        public int getCommandId() {
            return COMMAND_SAGENT_VOICE_COMMAND;
        }
    }

    /**
     * Command for open other voice command.
     */
    public static class OtherVoiceCommand extends AbstractCommand {
        /**
         * package_name and class_name are passed to VoiceEngineFactory.createOtherInstance when
         * the summary text is built.
         */
        @SerializedName("package_name")
        private String mPackageName;

        @SerializedName("class_name")
        private String mClassName;

        public String getPackageName() {
            return mPackageName;
        }

        public void setPackageName(String mPackageName) {
            this.mPackageName = mPackageName;
        }

        public String getClassName() {
            return mClassName;
        }

        public void setClassName(String mClassName) {
            this.mClassName = mClassName;
        }

        @Override
        public int getCommandId() {
            return COMMAND_OTHER_VOICE_COMMAND;
        }
    }

    /**
     * Command for replying to a message. No information required.
     */
    public static class ReplyToMessageCommand extends AbstractCommand {
        @Override
        public int getCommandId() {
            return COMMAND_REPLY_TO_MESSAGE;
        }
    }

    /**
     * This class holds long press command settings
     */
    public static class LongPressShortcutCommands {
        @SerializedName("anytime_talk_command")
        public final AnytimeTalkCommand mAnytimeTalkCommand;

        @SerializedName("greeting_message_command")
        public final GreetingMessageCommand mGreetingMessageCommand;

        @SerializedName("next_calendar_event_command")
        public final NextCalendarEventCommand mNextCalendarEventCommand;

        @SerializedName("play_pause_music_command")
        public final PlayPauseMusicCommand mPlayPauseMusicCommand;

        @SerializedName("send_sms_to_contact_command")
        public final SendSmsToContactCommand mSendSmsToContactCommand;

        @SerializedName("call_to_contact_command")
        public final CallToContactCommand mCallToContactCommand;

        @SerializedName("sagent_voice_command")
        public final SagentVoiceCommand mSagentVoiceCommand;

        @SerializedName("other_voice_command")
        public final OtherVoiceCommand mOtherVoiceCommand;

        @SerializedName("reply_to_message_command")
        public final ReplyToMessageCommand mReplyToMessageCommand;

        /**
         * Private, so only this class builds a fresh set, and Gson builds one through it when
         * loading. Every command starts inactive with null targets, and a command missing from
         * stored JSON keeps that fresh instance.
         */
        private LongPressShortcutCommands() {
            mAnytimeTalkCommand = new AnytimeTalkCommand();
            mGreetingMessageCommand = new GreetingMessageCommand();
            mNextCalendarEventCommand = new NextCalendarEventCommand();
            mPlayPauseMusicCommand = new PlayPauseMusicCommand();
            mSendSmsToContactCommand = new SendSmsToContactCommand();
            mCallToContactCommand = new CallToContactCommand();
            mSagentVoiceCommand = new SagentVoiceCommand();
            mOtherVoiceCommand = new OtherVoiceCommand();
            mReplyToMessageCommand = new ReplyToMessageCommand();
        }
        /**
         * The list is unmodifiable, but its elements are the live command objects, so calling
         * setIsActive on them changes this holder.
         */
        public List<AbstractCommand> getAsList() {
            return Collections.unmodifiableList(Arrays.<AbstractCommand>asList(
                    mAnytimeTalkCommand,
                    mGreetingMessageCommand,
                    mNextCalendarEventCommand,
                    mPlayPauseMusicCommand,
                    mSendSmsToContactCommand,
                    mCallToContactCommand,
                    mSagentVoiceCommand,
                    mOtherVoiceCommand,
                    mReplyToMessageCommand));
        }
    }

    /**
     * Called after the cache has been reloaded, so getShortcutCommand() inside the callback
     * already returns the new commands.
     */
    public interface LongPressSettingsListener {
        void onShortcutCommandChanged();
    }

    /** Default value for long_press_pref_key */
    private static final boolean DEFAULT_IS_LONG_PRESS_ENABLED = false;

    private Context mContext;

    private SharedPreferences mPreferences;

    /**
     * One Gson instance serves both writing and parsing the JSON.
     */
    private Gson mGson;

    /**
     * getShortcutCommand returns this very object, not a copy. After a write, the change listener
     * replaces it with a newly parsed object, so a reference a caller kept from before no longer
     * tracks later changes.
     */
    private LongPressShortcutCommands mLongPressShortcutCommands;

    /**
     * A CopyOnWriteArrayList lets a callback add or remove listeners while the notify loop
     * iterates.
     */
    private List<LongPressSettingsListener> mListeners;

    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only the JSON command key triggers a reload; toggling long_press_pref_key
                    // notifies no one.
                    if (mContext.getString(R.string.long_press_command_pref_key).equals(key)) {
                        reloadShortcutCommand();
                        for (LongPressSettingsListener listener : mListeners) {
                            listener.onShortcutCommandChanged();
                        }
                    }
                }
            };

    public LongPressSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mGson = new Gson();
        mListeners = new CopyOnWriteArrayList<LongPressSettingsListener>();
        // Seeds long press as disabled on first use.
        if (!mPreferences.contains(mContext.getString(R.string.long_press_pref_key))) {
            mPreferences.edit().putBoolean(mContext.getString(R.string.long_press_pref_key),
                    DEFAULT_IS_LONG_PRESS_ENABLED).apply();
        }
        // On first use, builds the default set with only the greeting message active.
        // setShortcutCommand both caches and stores it. Otherwise the cache is parsed from the
        // stored JSON.
        if (!mPreferences.contains(mContext.getString(R.string.long_press_command_pref_key))) {
            // force a save to pref.
            LongPressShortcutCommands longPressShortcutCommands = new LongPressShortcutCommands();
            longPressShortcutCommands.mGreetingMessageCommand.setIsActive(true);
            setShortcutCommand(longPressShortcutCommands);
        } else {
            reloadShortcutCommand();
        }

        // Registered only after the cache is filled, and stays registered until close(), whatever
        // the listener count.
        mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * A fallback that detaches the preference listener when the instance is collected without an
     * explicit close().
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void close() throws Exception {
        mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Adding a listener that is already present does nothing.
     */
    public void registerLongPressSettingsListener(LongPressSettingsListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
    public void unregisterLongPressSettingsListener(LongPressSettingsListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Returns true if long press is enabled.
     */
    public boolean isLongPressEnabled() {
        return mPreferences.getBoolean(mContext.getString(R.string.long_press_pref_key),
                DEFAULT_IS_LONG_PRESS_ENABLED);
    }

    /**
     * Set value that long press is enabled or not.
     */
    public void setLongPressEnabled(boolean isLongPressEnabled) {
        // Writes only when the value actually changes.
        if (isLongPressEnabled() != isLongPressEnabled) {
            mPreferences.edit().putBoolean(mContext.getString(R.string.long_press_pref_key),
                    isLongPressEnabled).apply();
        }
    }

    /**
     * Get the current long press shortcut commands
     */
    public LongPressShortcutCommands getShortcutCommand() {
        return mLongPressShortcutCommands;
    }

    /**
     * Set the long press command mode to preference
    */
    public void setShortcutCommand(LongPressShortcutCommands longPressShortcutCommands) {
        // The cache is updated before the asynchronous apply(), so getShortcutCommand reflects the
        // new commands at once.
        mLongPressShortcutCommands = longPressShortcutCommands;
        mPreferences.edit().putString(mContext.getString(R.string.long_press_command_pref_key),
                mGson.toJson(longPressShortcutCommands)).apply();
    }
    /**
     * Helper method to activate one longpress command, and deactivate others.
     */
    public void activate(int commandId) {
        // Example: activate(3) sets PlayPauseMusicCommand active and the other eight inactive. An
        // id that matches no command, such as 0, leaves all nine inactive, and the summary then
        // shows the "none" text.
        LongPressShortcutCommands settings = getShortcutCommand();

        for (AbstractCommand command : settings.getAsList()) {
            command.setIsActive(command.getCommandId() == commandId);
        }

        setShortcutCommand(settings);
    }

    /**
     * Changes only the target app; which command is active is left as it was.
     */
    public void setOtherVoiceCommand(String packageName, String className) {
        LongPressShortcutCommands settings = getShortcutCommand();
        settings.mOtherVoiceCommand.setPackageName(packageName);
        settings.mOtherVoiceCommand.setClassName(className);
        setShortcutCommand(settings);
    }

    /**
     * Updates the contact URI. If the SMS command was active, the greeting message becomes the
     * active command instead; any other active command stays as it is.
     */
    public void setSendSmsToContactCommand(String contactId) {
        LongPressShortcutCommands settings = getShortcutCommand();
        settings.mSendSmsToContactCommand.setUri(contactId);
        if(settings.mSendSmsToContactCommand.isActive()) {
            settings.mSendSmsToContactCommand.setIsActive(false);
            settings.mGreetingMessageCommand.setIsActive(true);
        }
        setShortcutCommand(settings);
    }

    /**
     * Same rule as the SMS setter: an active call command hands the active flag to the greeting
     * message.
     */
    public void setCallToContactCommand(String contactId) {
        LongPressShortcutCommands settings = getShortcutCommand();
        settings.mCallToContactCommand.setUri(contactId);
        if(settings.mCallToContactCommand.isActive()) {
            settings.mCallToContactCommand.setIsActive(false);
            settings.mGreetingMessageCommand.setIsActive(true);
        }
        setShortcutCommand(settings);
    }

    private void reloadShortcutCommand() {
        // If the key is absent, the value is null and Gson returns null, which then becomes the
        // cache.
        String value = mPreferences.getString(mContext.getString(R.string.long_press_command_pref_key), null);
        mLongPressShortcutCommands = mGson.fromJson(value, LongPressShortcutCommands.class);
    }

    /**
     * Get Long Press summary in setting mode preference
     */
    public String getLongPressPreferenceSummary() {
        // Shows the "off" text when long press is disabled; otherwise shows the active command's
        // label.
        String summary;
        if (!isLongPressEnabled()) {
            summary = mContext.getString(R.string.host_strings_off_txt);
        } else {
            summary = getCommandText();
        }
        return summary;
    }

    private String getCommandText() {
        LongPressShortcutCommands settings = getShortcutCommand();
        final String summary;
        // The first active command found wins, checked in this order: SAgent voice, other voice,
        // anytime talk, greeting, call, calendar, play/pause, SMS, reply. For example, if both
        // greeting and call were active, the greeting text would be shown.
        if (settings.mSagentVoiceCommand.isActive()) {
            summary = mContext.getString(R.string.host_strings_long_press_command_sony_voice_command_txt);

        } else if (settings.mOtherVoiceCommand.isActive()) {
            final String packageName = settings.mOtherVoiceCommand.getPackageName();
            final String className = settings.mOtherVoiceCommand.getClassName();
            // The label comes from a voice engine built from the stored package and class names.
            summary = VoiceEngineFactory
                    .createOtherInstance(mContext, packageName, className).getLabel().toString();
        } else {
            // Stays the "none" text when no command in this group is active.
            int commandText = R.string.host_strings_long_press_command_none_txt;
			if (settings.mAnytimeTalkCommand.isActive()) {
                commandText = R.string.anytime_talk_strings_anytime_talk_title_txt;
            } else if (settings.mGreetingMessageCommand.isActive()) {
                commandText = R.string.host_strings_long_press_command_greeting_voice_message_txt;
            } else if (settings.mCallToContactCommand.isActive()) {
                commandText = R.string.host_strings_long_press_command_btn_call_to_contact_txt;
            } else if (settings.mNextCalendarEventCommand.isActive()) {
                commandText = R.string.host_strings_long_press_command_new_calendar_event_txt;
            } else if (settings.mPlayPauseMusicCommand.isActive()) {
                commandText = R.string.host_strings_long_press_command_play_pause_music_txt;
            } else if (settings.mSendSmsToContactCommand.isActive()) {
                commandText = R.string.host_strings_long_press_command_btn_send_sms_to_contact_txt;
            } else if (settings.mReplyToMessageCommand.isActive()) {
                commandText = R.string.host_strings_long_press_command_message_reply_txt;
            }
            summary = mContext.getString(commandText);
        }
        return summary;
    }
}
