package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;

import com.velnenor.hdl.features.anytimetalk.voice.SettingsProvider;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;

/**
 * Tells the talk feature which press keys and head gestures trigger talk, by reading the app's
 * long-press, short-press and head gesture settings. It recognizes two key codes, 10 for short
 * press and 13 for long press. Any other code is unsupported and never active. Assigning the talk
 * key always writes to the long-press settings, enabling long press and activating the talk
 * command there, and reports key 13.
 */
public class SettingsProviderImpl implements SettingsProvider {

    // Key codes handled by the short press and long press settings
    private static final int SHORT_PRESS_KEY = 10;
    private static final int LONG_PRESS_KEY = 13;

    private final HeadGestureSettings mHeadGestureSettings;

    private final LongPressSettings mLongPressSettings;

    private final ShortPressSettings mShortPressSettings;

    public SettingsProviderImpl(Context context) {
        mHeadGestureSettings = new HeadGestureSettings(context);
        mLongPressSettings = new LongPressSettings(context);
        mShortPressSettings = new ShortPressSettings(context);
    }

    /**
     * Writes to the stored long-press settings as a side effect. The returned 13 matches the
     * long-press branch of isTalkKeyAssignmentActive.
     */
    @Override
    public int setTalkKeyAssignment() {
        mLongPressSettings.setLongPressEnabled(true);
        mLongPressSettings.activate(LongPressSettings.COMMAND_ANYTIME_TALK);
        return LONG_PRESS_KEY;
    }

    @Override
    public boolean isTalkKeyAssignmentActive(int keyCode) {
        boolean isActive = false;
        switch (keyCode) {
            case LONG_PRESS_KEY:
                isActive = isLongPressSettingActive(mLongPressSettings);
                break;
            case SHORT_PRESS_KEY:
                isActive = isShortPressSettingActive(mShortPressSettings);
                break;
            default:
                break;
        }
        return isActive;
    }

    /**
     * True only when long press is enabled and its shortcut commands have the talk command active.
     * A null command set counts as inactive.
     */
    private boolean isLongPressSettingActive(LongPressSettings longPressSettings) {
        if (longPressSettings.isLongPressEnabled()) {
            LongPressSettings.LongPressShortcutCommands commands = longPressSettings.getShortcutCommand();
            if (commands != null && commands.mAnytimeTalkCommand.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same rule as the long-press check, using the short-press settings.
     */
    private boolean isShortPressSettingActive(ShortPressSettings shortPressSettings) {
        if (shortPressSettings.isShortPressEnabled()) {
            ShortPressSettings.ShortPressShortcutCommands commands = shortPressSettings.getShortcutCommand();
            if (commands != null && commands.mAnytimeTalkCommand.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHeadGestureResponseEnabled() {
        // Both the general head gesture switch and the talk-specific response preference must be
        // on.
        return mHeadGestureSettings.isHeadGestureEnabled()
                && mHeadGestureSettings.getResponseToAnytimeTalkPreference();
    }

    @Override
    public boolean isSupportedKey(int keyCode) {
        switch (keyCode) {
            case LONG_PRESS_KEY:
            case SHORT_PRESS_KEY:
                return true;
            default:
                return false;
        }
    }
}
