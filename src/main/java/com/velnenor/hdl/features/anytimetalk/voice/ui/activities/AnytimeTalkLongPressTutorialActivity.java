/*
 * Runs a setup or settings screen that teaches the talk key gesture and confirms when it is used.
 * onCreate shows or hides the step indicator based on an intent extra, fills the user list
 * adapter, picks the key hint, and registers a connection listener and a key press listener on the
 * voice controller; onDestroy unregisters both. Connection events are posted to a main-looper
 * Handler, which updates the adapter's users, talk states, online states and talk errors. The
 * first usable key press shows the check mark; tapping it, like the next button, moves forward,
 * while back returns to the voice stamp screen.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.KeyPressDetectionListener;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.SettingsProvider;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.LongPressTutorialUserListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.UserListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.view.StretchListView;

public class AnytimeTalkLongPressTutorialActivity extends AnytimeTalkSetupStepperBaseActivity {
    /**
     * Step indicator position, used only in setup mode; in settings mode the indicator is hidden
     * instead.
     */
    private static final int PAGE_NUMBER = 3;
    private StretchListView mUserList;
    private UserListAdapter mAdapter;
    private AnytimeTalkUtil mAnytimeTalkUtil;
    private ImageView mCheckMark;
    /**
     * Latch set by the first accepted key press so the check mark is shown once per instance;
     * onCreate resets it to false.
     */
    private boolean mDetected = false;
    /**
     * Read from the key_show_page_number extra, defaulting to true when absent. True selects the
     * setup path (step indicator, setup-finish screen, setup title) and false the settings path.
     */
    private boolean mSetupMode = true;

    /**
     * Created on the main looper in onCreate before mAdapter is assigned, so any callback that
     * passes the mAdapter null check finds the handler ready.
     */
    private Handler mHandler;
    /**
     * Each callback returns early until onCreate has built the adapter, then posts its adapter
     * update to mHandler, so the list changes on the main thread whatever thread delivers the
     * event.
     */
    private final ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        @Override
        public void onUserFound(@NonNull String groupId, @NonNull final UserInfo userInfo) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshUserInfo();
                }
            });
        }

        @Override
        public void onMyTalkStarted(@NonNull String groupId) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.clearTalkError();
                            mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController
                                    .TalkState.TALKING);
                        }
                    });
        }

        @Override
        public void onTalkStarted(@NonNull String groupId, @NonNull final UserInfo userInfo) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A talk start passes a null error type for that user to the adapter
                            // before marking the user as talking.
                            mAdapter.updateTalkError(null, userInfo);
                            mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.TALKING,
                                    userInfo);
                        }
                    });
        }

        @Override
        public void onMyTalkStopped(@NonNull String groupId) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.clearTalkError();
                            mAdapter.updateMyTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                        }
                    });
        }

        @Override
        public void onTalkStopped(@NonNull String groupId, @NonNull final UserInfo userInfo) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateUserTalkingStatus(AnytimeTalkVoiceController.TalkState.NOT_TALKING,
                                    userInfo);
                        }
                    });
        }

        @Override
        public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshUserInfo();
                        }
                    });
        }

        @Override
        public void onOnlineStateChanged(@NonNull String groupId, @NonNull final UserInfo userInfo) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateOtherOnlineStatus(userInfo.getOnlineState(), userInfo);
                        }
                    });
        }

        @Override
        public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull final OnlineState onlineState) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateMyOnlineStatus(onlineState);
                        }
                    });
        }

        @Override
        public void onTalkError(@NonNull String groupId, @NonNull final ConnectionEventListener.TalkErrorType talkErrorType, final UserInfo userInfo) {
            if (mAdapter == null) {
                return;
            }
            if (mAnytimeTalkVoiceController.getMyTalkState() != AnytimeTalkVoiceController.TalkState.TALKING) {
                // when my talk is not talking, talk error is not allowed to display in this activity.
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the two lost-target types reach the adapter. TARGET_USER_LOST is
                    // dropped when userInfo is null, and any other error type does nothing.
                    if (talkErrorType == ConnectionEventListener.TalkErrorType.TARGET_USER_LOST) {
                        if (userInfo != null) {
                            mAdapter.updateTalkError(talkErrorType, userInfo);
                        }
                    } else if (talkErrorType == ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST) {
                        mAdapter.updateTalkErrorAll(talkErrorType);
                    }
                }
            });
        }

        @Override
        public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String accessId, int guestId) {
            if (mAdapter == null) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshUserInfo();
                }
            });
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDetected = false;
        mSetupMode = getIntent().getBooleanExtra("key_show_page_number", true);
        setFullscreenContentView(R.layout.activity_anytime_talk_long_press_tutorial);
        if (mSetupMode) {
            setStepIndicatorPosition(PAGE_NUMBER);
            setStepIndicatorState(true);
        } else {
            setStepIndicatorState(false);
        }
        TextView title = (TextView) findViewById(R.id.header_text);
        title.setText(getString(R.string.strings_att_settings_main_how_to_start_talk_txt));

        mCheckMark = (ImageView) findViewById(R.id.check_mark);
        mAnytimeTalkUtil = new AnytimeTalkUtil(this);
        mHandler = new Handler(this.getMainLooper());
        mUserList = (StretchListView) findViewById(R.id.user_list);
        mAdapter = new LongPressTutorialUserListAdapter(this);
        mUserList.setAdapter(mAdapter);
        // Listeners are registered only after the adapter exists and are removed again in
        // onDestroy.
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
        mAnytimeTalkVoiceController.registerKeyPressDetectionListener(mKeyPressDetectionListener);

        // The key hint is chosen before the first user list fill. With no active talk key, this
        // shows a toast and lets the controller assign a key.
        setKeySetting();
        mAdapter.refreshUserInfo();
        setBackButtonState(true, true);
        setNextButtonState(true, true);
        // Marks the tutorial as open in the stored settings; onDestroy writes false back.
        setLongPressTutorialOpened(true);
        setCheckMarkClickEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
        mAnytimeTalkVoiceController.unregisterKeyPressDetectionListener(mKeyPressDetectionListener);
        mAnytimeTalkUtil.stopListen();
        setLongPressTutorialOpened(false);
    }

    /**
     * Chooses the talk key whose hint is shown. The active assignments are checked in a fixed
     * priority order: LEFT_LONG, RIGHT_LONG, RIGHT_SINGLE, RIGHT_DOUBLE, then RIGHT_TRIPLE. If
     * none is active, the user is told by toast and the controller assigns one. The returned code
     * drives the hint. This also runs from updateAllText, so the hint follows text refreshes.
     */
    private void setKeySetting() {
        boolean isLeftLongPressActive = mAnytimeTalkVoiceController.isTalkKeyAssignmentActive(SettingsProvider.KeyType.LEFT_LONG);
        boolean isLongPressActive = mAnytimeTalkVoiceController.isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_LONG);
        boolean isSingleTapActive = mAnytimeTalkVoiceController.isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_SINGLE);
        boolean isDoubleTapActive = mAnytimeTalkVoiceController.isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_DOUBLE);
        boolean isTripleTapActive = mAnytimeTalkVoiceController.isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_TRIPLE);
        if (!isLeftLongPressActive && !isLongPressActive && !isSingleTapActive && !isDoubleTapActive && !isTripleTapActive) {
            showToast(getAppString(R.string.strings_att_initial_setup_assigned_toast_txt),
                    Toast.LENGTH_LONG);
            setTexts(mAnytimeTalkVoiceController.setTalkKeyAssignment());
        } else {
            if (isLeftLongPressActive) {
                setTexts(SettingsProvider.KeyType.LEFT_LONG);
            } else if (isLongPressActive) {
                setTexts(SettingsProvider.KeyType.RIGHT_LONG);
            } else if (isSingleTapActive) {
                setTexts(SettingsProvider.KeyType.RIGHT_SINGLE);
            } else if (isDoubleTapActive) {
                setTexts(SettingsProvider.KeyType.RIGHT_DOUBLE);
            } else {
                setTexts(SettingsProvider.KeyType.RIGHT_TRIPLE);
            }
        }
    }

    /**
     * Maps a key code to the hint text. An unsupported key, or any code other than the five
     * handled here, leaves the hint empty. The three tap kinds share one format string, filled
     * with the single, double or triple tap label.
     */
    private void setTexts(int keyCode) {
        String hintStr = "";
        TextView hint = (TextView) findViewById(R.id.try_long_press);
        if (!mAnytimeTalkVoiceController.isSupportedKey(keyCode)) {
            hint.setText(hintStr);
            return;
        }
        if (keyCode == SettingsProvider.KeyType.LEFT_LONG) {
            hintStr = getAppString(R.string.strings_att_initial_setup_try_left_long_press_txt);
        } else if (keyCode == SettingsProvider.KeyType.RIGHT_LONG) {
            hintStr = getAppString(R.string.strings_att_initial_setup_try_long_press_txt);
        } else if (keyCode == SettingsProvider.KeyType.RIGHT_SINGLE) {
            hintStr = getAppString(R.string.strings_att_initial_setup_try_key_press_txt,
                    getAppString(R.string.strings_key_single_tap_txt));
        } else if (keyCode == SettingsProvider.KeyType.RIGHT_DOUBLE) {
            hintStr = getAppString(R.string.strings_att_initial_setup_try_key_press_txt,
                    getAppString(R.string.strings_key_double_tap_txt));
        } else if (keyCode == SettingsProvider.KeyType.RIGHT_TRIPLE) {
            hintStr = getAppString(R.string.strings_att_initial_setup_try_key_press_txt,
                    getAppString(R.string.strings_key_triple_tap_txt));
        }
        hint.setText(hintStr);
    }

    /**
     * Uses non-short-circuit &, so all four checks run every time. The result is true only when
     * AnytimeTalk is enabled, the device is worn, this user is online and at least one other user
     * is online; for example, zero others online gives false.
     */
    private boolean isFunctionAvailable() {
        return new AnytimeTalkSettings(this).isAnytimeTalkEnabled()
                & mAnytimeTalkVoiceController.isWearing()
                & mAnytimeTalkUtil.isMyOnline()
                & mAnytimeTalkUtil.getOtherOnlineCount() > 0;
    }

    private void setLongPressTutorialOpened(boolean isOpened) {
        new AnytimeTalkSettings(this).setLongPressTutorialOpened(isOpened);
    }

    /**
     * Called from the key press listener. A press while the feature is unavailable is ignored
     * without setting mDetected, so a later press can still succeed. After the first success,
     * further presses do nothing.
     */
    private void longPressDetected() {
        if (!isFunctionAvailable()) {
            return;
        }

        if (mDetected) {
            return;
        }
        mDetected = true;
        setCheckMarkVisibility(true);
    }

    enum KeyType {
        LONG_PRESS, SHORT_PRESS,
    }

    private KeyPressDetectionListener mKeyPressDetectionListener = new KeyPressDetectionListener() {
        @Override
        public void onKeyPressDetected() {
            longPressDetected();
        }
    };

    /**
     * Starts the voice stamp screen with the same mSetupMode and finishes this one, both inside
     * runOnUiThread.
     */
    private void gotoPreviousActivity() {
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnytimeTalkSetupBaseActivity.gotoVoiceStampActivity(activity, mSetupMode);
                finish();
            }
        });
    }

    /**
     * Key detection stops before leaving so a press during the transition cannot reach
     * longPressDetected. Setup mode goes to the setup-finish screen; settings mode returns to the
     * settings screen.
     */
    private void gotoNextActivity() {
        mAnytimeTalkVoiceController.unregisterKeyPressDetectionListener(mKeyPressDetectionListener);
        mAnytimeTalkUtil.stopListen();
        final Activity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSetupMode) {
                    AnytimeTalkSetupBaseActivity.gotoSetupFinishActivity(activity);
                } else {
                    AnytimeTalkSetupBaseActivity.gotoAnytimeTalkSettingsActivity(activity);
                }
                finish();
            }
        });
    }

    /**
     * Posted to the UI thread because it is reached from the key press callback.
     */
    private void setCheckMarkVisibility(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCheckMark.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackButtonClick(View view) {
        gotoPreviousActivity();
    }

    @Override
    public void onNextButtonClick(View view) {
        gotoNextActivity();
    }

    /**
     * The system back key takes the same path as the back button rather than only finishing.
     */
    @Override
    public void onBackPressed() {
        gotoPreviousActivity();
    }

    /**
     * onCreate always shows the settings title, but this chooses the title by mode. It also reruns
     * setKeySetting so the hint text is rebuilt.
     */
    @Override
    protected void updateAllText() {
        TextView title = (TextView) findViewById(R.id.header_text);
        if (title != null) {
            if (mSetupMode) {
                title.setText(getAppString(R.string.strings_att_initial_setup_start_talk_txt));
            } else {
                title.setText(getAppString(R.string.strings_att_settings_main_how_to_start_talk_txt));
            }
        }

        setKeySetting();
    }

    /**
     * Both images are looked up by string resource keys rather than drawable ids.
     */
    @Override
    protected void updateDrawables() {
        ImageView pressBg = (ImageView) findViewById(R.id.press_bg_img);
        setImageDrawable(pressBg, R.string.figure_talk_c_how_to);

        setImageDrawable(mCheckMark, R.string.icon_oobe_check);
    }

    /**
     * Tapping the check mark leads on like the next button; the listener is attached whether or
     * not the mark is visible yet.
     */
    private void setCheckMarkClickEvent() {
        mCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextActivity();
            }
        });
    }
}
