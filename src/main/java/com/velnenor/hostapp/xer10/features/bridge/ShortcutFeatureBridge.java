/*
 * Turns shortcut requests from the user action controller into concrete actions chosen from the
 * saved long-press and short-press settings, and keeps those settings valid. enable() registers a
 * user action listener, a voice engine listener and a contacts content observer, then runs
 * checkRemoved() once; disable() undoes those three registrations. When a
 * LONG_PRESS_SHORTCUT_COMMAND or SHORT_PRESS_SHORTCUT_COMMAND action arrives and that press kind
 * is enabled, the active command either posts a further user action back to the same controller or
 * toggles media playback. checkRemoved() runs on enable, on contact changes and on voice engine
 * availability changes; it clears contact shortcuts that yield no phone number and falls back to
 * the greeting command when the chosen third-party engine is unusable.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.shortcut.ShortcutUtil;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.util.AudioUtils;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineFactory;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;

public class ShortcutFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<?> LOG_TAG = ShortcutFeatureBridge.class;
    private UserActionController mUserActionController;
    private Context mContext;
    /**
     * Guards enable() and disable() so the listeners and observer are registered at most once and
     * unregistered only while registered.
     */
    private boolean mIsEnabled;
    private LongPressSettings mLongPressSettings;
    private ShortPressSettings mShortPressSettings;
    private VoiceEngineController mVoiceEngineController;

    public ShortcutFeatureBridge(UserActionController userActionController,
                                 VoiceEngineController voiceEngineController,
                                 Context context) {
        mContext = context;
        mUserActionController = userActionController;
        mVoiceEngineController = voiceEngineController;
        mLongPressSettings = new LongPressSettings(mContext);
        mShortPressSettings = new ShortPressSettings(mContext);
    }

    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "enable");
        // A second enable() without a disable() in between does nothing, so the same listener is
        // not handed to the controllers twice.
        if (!mIsEnabled) {
            mIsEnabled = true;
            mUserActionController.registerUserActionListener(mUserActionListener);
            mVoiceEngineController.registerVoiceEngineListener(mVoiceEngineListener);
            // Passing true also reports changes to rows below the contacts URI, so edits to a
            // single contact reach onChange as well.
            mContext.getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI, true, mContentObserver);
            // Runs once at once because no observer was active while disabled, so contact or
            // engine changes in that time would otherwise go unchecked.
            checkRemoved();
        }
    }

    @Override
    public void disable() {
        if (mIsEnabled) {
            mIsEnabled = false;
            mUserActionController.unregisterUserActionListener(mUserActionListener);
            mVoiceEngineController.unregisterVoiceEngineListener(mVoiceEngineListener);
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    /**
     * Commands are tested in a fixed order and only the first active one runs; for example, if
     * both the greeting and calendar commands report active, only WELCOME_MESSAGE_FORCE_READ is
     * sent. There is no branch for the other voice command, so when that one is active this method
     * sends nothing.
     */
    private void handleLongPressShortcutUserAction() {
        LongPressSettings.LongPressShortcutCommands commands = mLongPressSettings.getShortcutCommand();
        if (commands.mGreetingMessageCommand.isActive()) {
            mUserActionController.notifyUserActionEvent(UserActionController.UserAction.WELCOME_MESSAGE_FORCE_READ);
        } else if (commands.mNextCalendarEventCommand.isActive()) {
            mUserActionController.notifyUserActionEvent(UserActionController.UserAction.NEXT_CALENDAR_EVENT);
        } else if (commands.mPlayPauseMusicCommand.isActive()) {
            toggleMusicPlayingState();
        } else if (commands.mSendSmsToContactCommand.isActive()) {
            mUserActionController.notifyUserActionEvent(UserActionController.UserAction.SEND_SMS_TO_CONTACT);
        } else if (commands.mCallToContactCommand.isActive()) {
            mUserActionController.notifyUserActionEvent(UserActionController.UserAction.CALL_TO_CONTACT);
        } else if (commands.mReplyToMessageCommand.isActive()) {
            mUserActionController.notifyUserActionEvent(UserActionController.UserAction.REPLY_TO_MESSAGE);
        } else if (commands.mAnytimeTalkCommand.isActive()) {
            mUserActionController.notifyUserActionEvent(UserActionController.UserAction.ANYTIME_TALK_START_TALK_LONG_PRESS);
        }
    }

    /**
     * Only the anytime talk command is tested; any other short-press choice leads to no action
     * here.
     */
    private void handleShortPressShortcutUserAction() {
        ShortPressSettings.ShortPressShortcutCommands commands = mShortPressSettings.getShortcutCommand();
        if (commands.mAnytimeTalkCommand.isActive()) {
            mUserActionController.notifyUserActionEvent(UserActionController.UserAction.ANYTIME_TALK_START_TALK_SHORT_PRESS);
        }
    }

    /**
     * Picks pause or play from the current playback state, so repeated long presses alternate
     * between the two.
     */
    private void toggleMusicPlayingState() {
        if (AudioUtils.isMusicPlaying(mContext)) {
            AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_PAUSE);
        } else {
            AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_PLAY);
        }
    }

    private void checkRemoved() {
        LongPressSettings.SendSmsToContactCommand sendSms = mLongPressSettings.getShortcutCommand().mSendSmsToContactCommand;
        LongPressSettings.CallToContactCommand call = mLongPressSettings.getShortcutCommand().mCallToContactCommand;
        // A null number means the stored contact URI no longer yields a phone number, so the SMS
        // shortcut is cleared by setting it to null.
        if (ShortcutUtil.getPhoneNumber(mContext, sendSms.getUri()) == null) {
            mLongPressSettings.setSendSmsToContactCommand(null);
        }

        // Same test for the call shortcut, done independently, so either, both or neither may be
        // cleared in one pass.
        if (ShortcutUtil.getPhoneNumber(mContext, call.getUri()) == null) {
            mLongPressSettings.setCallToContactCommand(null);
        }

        LongPressSettings.OtherVoiceCommand other = mLongPressSettings.getShortcutCommand().mOtherVoiceCommand;
        // An active third-party voice command whose engine cannot be created or is not usable is
        // replaced by the greeting message command.
        if (other.isActive()) {
            // A new engine instance is built only to test whether the stored package and class
            // still give a usable engine.
            VoiceEngine engine = VoiceEngineFactory.createOtherInstance(mContext,
                    other.getPackageName(), other.getClassName());
            if (engine == null || !engine.isUsable()) {
                mLongPressSettings.activate(LongPressSettings.COMMAND_GREETING_MESSAGE);
            }
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs this bridge, so onChange
     * runs on that thread, and that thread must have a Looper.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            checkRemoved();
        }
    };

    /**
     * Only a change in the set of available engines matters here, since it can make the stored
     * third-party engine unusable; the other callbacks do nothing.
     */
    private final VoiceEngineListener mVoiceEngineListener = new VoiceEngineListener() {
        @Override
        public void onSuspendStateChanged(boolean isSuspend) {
        }

        @Override
        public void onActiveVoiceEngineChanged(VoiceEngine oldVoiceEngine, VoiceEngine newVoiceEngine) {
        }

        @Override
        public void onAvailableVoiceEnginesChanged() {
            checkRemoved();
        }

        @Override
        public void onVoiceInteractionStateChanged(boolean isStarted) {
        }

        @Override
        public void onUserConfirmationStateChanged(boolean isStarted) {
        }
    };

    private final UserActionController.UserActionListener mUserActionListener = new UserActionController.UserActionListener() {
        @Override
        public void onUserAction(UserActionController.UserAction action) {
            // Actions other than the two shortcut ones are ignored by this bridge.
            switch (action) {
                case SHORT_PRESS_SHORTCUT_COMMAND:
                    // If short press is disabled in settings, the shortcut request is dropped and
                    // nothing is sent.
                    if (mShortPressSettings.isShortPressEnabled()) {
                        handleShortPressShortcutUserAction();
                    }
                    break;
                case LONG_PRESS_SHORTCUT_COMMAND:
                    // Same gate for long press, read from the long-press settings at the time of
                    // each action.
                    if (mLongPressSettings.isLongPressEnabled()) {
                        handleLongPressShortcutUserAction();
                    }
                    break;
            }
        }
    };
}
