package com.velnenor.hostapp.xer10.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.api.AccessoryRemoteController;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Contains and allows to save settings concerning short press.
 */
public class ShortPressSettings implements AutoCloseable {
    /**
     * The id returned by AnytimeTalkCommand.getCommandId and matched by activateShortcutCommand.
     */
    public static final int COMMAND_ANYTIME_TALK = 2;

    private static final boolean DEFAULT_IS_SHORT_PRESS_ENABLED = true;

    private Context mContext;

    private AccessoryRemoteController mAccessoryRemoteController;

    private SharedPreferences mPreferences;

    private Gson mGson;

    private List<ShortPressSettingsListener> mListeners;

    private ShortPressShortcutCommands mShortPressShortcutCommands;

    /**
     * Constructor.
     *
     * @param context
     *            Application context.
     */
    public ShortPressSettings(Context context) {
        mContext = context;
        mAccessoryRemoteController = (AccessoryRemoteController) Feature
                .get("hostapp_feature_remote_control", mContext);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mGson = new Gson();
        mListeners = new CopyOnWriteArrayList<>();

        // Initialize the preferences to defaults when they have not been set yet.
        if (!mPreferences.contains(mContext.getString(R.string.short_press_pref_key))) {
            mPreferences.edit().putBoolean(mContext.getString(R.string.short_press_pref_key),
                    DEFAULT_IS_SHORT_PRESS_ENABLED).apply();
        }
        // Both branches set mShortPressShortcutCommands before the listener is registered. With
        // nothing stored, a fresh container is written. Otherwise the stored JSON is parsed.
        if (!mPreferences.contains(mContext.getString(R.string.short_press_command_pref_key))) {
            ShortPressShortcutCommands shortPressSettings = new ShortPressShortcutCommands();
            // Stored as explicitly inactive, so a first launch has no shortcut taking over short
            // press.
            shortPressSettings.mAnytimeTalkCommand.setIsActive(false);
            setShortcutCommand(shortPressSettings);
        } else {
            reloadShortcutCommand();
        }
        // Unregistered in close(), which finalize also calls.
        mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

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
     * Registers a new listener.
     *
     * @param listener
     *            Listener to be invoked.
     */
    public void registerShortPressSettingsListener(ShortPressSettingsListener listener) {
        // Duplicates are ignored, so each listener is notified at most once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Unregisters a listener.
     *
     * @param listener
     *            Listener to be unregistered.
     */
    public void unregisterShortPressSettingsListener(ShortPressSettingsListener listener) {
        // Unregistering a listener that was never registered does nothing.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Indicates whether short press is enabled, returns this from preferences.
     *
     * @return True if short press is enabled.
     */
    public boolean isShortPressEnabled() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.short_press_pref_key),
                DEFAULT_IS_SHORT_PRESS_ENABLED);
    }

    /**
     * Gets the short press settings type, returns this from preferences.
     *
     * @return The assistant type to the settings for short press.
     */
    public VoiceEngine.Type getShortPressType() {
        // SONY is used when the key is absent. valueOf throws IllegalArgumentException if the
        // stored string is not a Type constant name.
        return VoiceEngine.Type.valueOf(mPreferences.getString(
                mContext.getString(R.string.short_press_type_pref_key),
                VoiceEngine.Type.SONY.name()));
    }

    /**
     * Gets the short press settings package name, returns this from preferences.
     *
     * @return The package name associated with the short press settings.
     */
    public String getShortPressPackage() {
        // Null until setShortPressSettings has stored an engine.
        return mPreferences.getString(
                mContext.getString(R.string.short_press_package_pref_key),
                null);
    }

    /**
     * Gets the short press settings class name, returns this from preferences.
     *
     * @return The class name associated with the short press settings.
     */
    public String getShortPressClassName() {
        // Null until setShortPressSettings has stored an engine.
        return mPreferences.getString(
                mContext.getString(R.string.short_press_name_pref_key),
                null);
    }

    /**
     * Updates the short press settings, set the preferences.
     *
     * @param previous
     *            The previously used engine, or null if none.
     * @param next
     *            The new engine.
     */
    public void setShortPressSettings(VoiceEngine previous, VoiceEngine next) {
        // One edit, so the type, package and class name keys change together. apply() writes
        // asynchronously, and the remote controller is notified without waiting for it.
        mPreferences.edit()
                .putString(mContext.getString(R.string.short_press_type_pref_key),
                        next.getType().name())
                .putString(mContext.getString(R.string.short_press_package_pref_key),
                        next.getPackageName())
                .putString(mContext.getString(R.string.short_press_name_pref_key),
                        next.getClassName())
                .apply();
        // Only the remote controller is told. ShortPressSettingsListener is not called for engine
        // changes.
        notifyShortPressSettingsChanged(previous, next);
    }

    /**
     * Produce a preference summary for the short press settings. If short press is enabled but
     * there is neither an active shortcut nor an engine, the summary is "on".
     *
     * @param engine
     *              The current enabled engine or null.
     * @return The summary, appropriate to display in a preference.
     */
    public String getShortPressPreferenceSummary(VoiceEngine engine) {
        // Stays "off" whenever short press is disabled, whatever the shortcut or engine.
        String summary = mContext.getString(R.string.host_strings_off_txt);
        if (isShortPressEnabled()) {
            // An active shortcut command is shown instead of the assistant name.
            AbstractCommand command = mShortPressShortcutCommands.getActiveShortcutCommand();
            if (command != null) {
                summary = command.getSummary(mContext);
            } else if (engine != null) {
                summary = engine.getLabel().toString();
            } else {
                summary = mContext.getString(R.string.host_strings_on_txt);
            }
        }
        return summary;
    }

    private void notifyShortPressSettingsChanged(VoiceEngine previous, VoiceEngine next) {
        mAccessoryRemoteController.notifyAssistantSettingsChanged(previous, next);
    }

    /**
     * Gets available shortcut commands.
     *
     * @return The available shortcuts for short press.
     */
    public ShortPressShortcutCommands getShortcutCommand() {
        return mShortPressShortcutCommands;
    }

    /**
     * Sets active shortcut command.
     *
     * @param activeCommandId
     *              The command to be activated.
     */
    public void activateShortcutCommand(int activeCommandId) {
        // Mutates the shared container in place, then persists it. At most one command ends
        // active, and none if no id matches.
        ShortPressShortcutCommands shortcutCommand = getShortcutCommand();
        for (AbstractCommand command : shortcutCommand.getAsList()) {
            command.setIsActive(command.getCommandId() == activeCommandId);
        }
        // Writing the JSON fires the preference listener, which reloads the commands and notifies
        // listeners.
        setShortcutCommand(shortcutCommand);
    }

    /**
     * Deactivates all shortcut command.
     */
    public void deactivateAllShortcutCommand() {
        ShortPressShortcutCommands shortcutCommand = getShortcutCommand();
        for (AbstractCommand command : shortcutCommand.getAsList()) {
            command.setIsActive(false);
        }
        setShortcutCommand(shortcutCommand);
    }

    /**
     * The field is updated at once. The stored JSON follows through apply(), and the change
     * listener then replaces the field with a freshly parsed copy.
     */
    private void setShortcutCommand(ShortPressShortcutCommands command) {
        mShortPressShortcutCommands = command;
        mPreferences.edit().putString(mContext.getString(R.string.short_press_command_pref_key),
                mGson.toJson(command)).apply();
    }

    private void reloadShortcutCommand() {
        // Gson returns null for a null string, so with the key absent the field becomes null. The
        // constructor calls this only when the key exists.
        mShortPressShortcutCommands = mGson.fromJson(mPreferences.getString(
                mContext.getString(R.string.short_press_command_pref_key), null),
                ShortPressShortcutCommands.class);
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                    // Only the command key triggers a reload and notification. On-off, type and
                    // engine keys are ignored here.
                    if (mContext.getString(R.string.short_press_command_pref_key).equals(key)) {
                        reloadShortcutCommand();
                        for (ShortPressSettingsListener listener : mListeners) {
                            listener.onShortcutCommandChanged();
                        }
                    }
                }
            };

    /**
     * Interface for listener to be invoked when the settings change.
     */
    public interface ShortPressSettingsListener {
        /**
         * Triggered when the shortcut command is changed. Not triggered for on-off events or when
         * the assistant app is changed.
         */
        void onShortcutCommandChanged();
    }

    /**
     * Container for shortcut commands.
     */
    public static class ShortPressShortcutCommands {
        /**
         * The stored JSON name is fixed here, so renaming the Java field does not orphan saved
         * settings.
         */
        @SerializedName("short_press_anytime_talk_command")
        public final AnytimeTalkCommand mAnytimeTalkCommand = new AnytimeTalkCommand();

        /**
         * Private, but Gson can still use this no-arg constructor when parsing. The field
         * initializer then runs before the stored values are applied.
         */
        private ShortPressShortcutCommands() {
        }

        /**
         * Returns a list of all shortcut commands.
         *
         * @return The shortcuts as an unmodifiable list.
         */
        public List<AbstractCommand> getAsList() {
            // A new list on each call. Callers cannot add or remove entries, but the commands in
            // it stay mutable and are the container's own objects.
            List<AbstractCommand> list = new ArrayList<AbstractCommand>();
            list.add(mAnytimeTalkCommand);
            return Collections.unmodifiableList(list);
        }

        /**
         * Determine if there is an active short press.
         */
        public boolean isShortcutActive() {
            // Checks only anytime talk, which is the single command in getAsList.
            return mAnytimeTalkCommand.isActive();
        }

        /**
         * Get the active command.
         */
        public AbstractCommand getActiveShortcutCommand() {
            // Returns the first active command in list order, or null when none is active.
            for (AbstractCommand command : getAsList()) {
                if (command.isActive()) {
                    return command;
                }
            }
            return null;
        }
    }

    /**
     * Abstract class for commands.
     */
    public abstract static class AbstractCommand {
        /**
         * Serialized by Gson as part of the stored shortcut JSON.
         */
        private boolean mIsActive;

        /**
         * Checks if command is active.
         */
        public boolean isActive() {
            return mIsActive;
        }

        /**
         * Sets if command is active or not.
         */
        public void setIsActive(boolean isActive) {
            mIsActive = isActive;
        }

        /**
         * Unique id for the command.
         */
        public abstract int getCommandId();

        /**
         * A summary of the command, to be shown on the settings ui.
         */
        public abstract String getSummary(Context context);
    }

    /**
     * The anytime talk command.
     */
    public static class AnytimeTalkCommand extends AbstractCommand {
        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.anytime_talk_strings_anytime_talk_title_txt);
        }

        @Override
        public int getCommandId() {
            return COMMAND_ANYTIME_TALK;
        }
    }
}
