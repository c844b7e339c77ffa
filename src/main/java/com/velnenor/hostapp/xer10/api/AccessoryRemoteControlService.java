/*
 * Bound service that exposes a binder API letting one companion assistant app take remote control
 * of the accessory, request head-gesture detection, and receive wearing, gesture, short-press and
 * assistant-change events. The allowed app is the package configured in the short-press settings
 * with type COMPANION, and most binder calls check the caller against it. Events from the
 * controllers are posted as messages to a private HandlerThread, where CallbackHandler broadcasts
 * them to RemoteCallbackList listeners whose cookie is the registering package name. Control mode
 * lives in AccessoryRemoteController and is tied to a client token through linkToDeath.
 * stopAccessoryControlling undoes it on disconnect, new accessory, assistant change, stop request,
 * client death or destroy.
 */
package com.velnenor.hostapp.xer10.api;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xea10.api.IAccessoryRemoteControlService;
import com.velnenor.hostapp.xea10.api.IAccessoryStatusListener;
import com.velnenor.hostapp.xea10.api.IAssistantSettingsListener;
import com.velnenor.hostapp.xer10.gesture.GestureController;
import com.velnenor.hostapp.xer10.gesture.GestureListener;
import com.velnenor.hostapp.xer10.settings.HeadGestureSettings;
import com.velnenor.hostapp.xer10.settings.ShortPressSettings;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xer10.useraction.UserActionConstants;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineUtils;

import java.lang.ref.WeakReference;

/**
 * Service class used for registering Control client and start handling remote controlling for accessory.
 */
public class AccessoryRemoteControlService extends Service implements UserActionController.WearingStateListener,
        GestureListener, InterruptKeyEventListener, AccessoryListener, AssistantSettingsChangeListener,
        RemoteControlRequestListener, IBinder.DeathRecipient {

    /**
     * The class object itself serves as the log tag passed to HostAppLog.
     */
    private static final Class<AccessoryRemoteControlService> LOG_TAG = AccessoryRemoteControlService.class;

    /**
     * Message codes posted by the listener callbacks and dispatched in
     * CallbackHandler.handleMessage; each value must stay distinct.
     */
    private static final int MESSAGE_WEARING_STATE_CHANGED = 1;

    private static final int MESSAGE_HEAD_GESTURE_DETECTED = 2;

    private static final int MESSAGE_KEY_EVENT_INTERRUPTED = 3;

    private static final int MESSAGE_ASSISTANT_SETTINGS_CHANGED = 4;

    /**
     * Bundle keys for the assistant-change message. A key is written only when that side's engine
     * is COMPANION, so getString returns null for a missing side.
     */
    private static final String KEY_OLD_ASSISTANT_PACKAGE_NAME = "keyOldAssistantPackageName";

    private static final String KEY_NEW_ASSISTANT_PACKAGE_NAME = "keyNewAssistantPackageName";

    /**
     * Guards replacing and clearing the token, which happen on binder threads in
     * startAccessoryControl and on callback threads in stopAccessoryControlling.
     */
    private final Object mTokenLock = new Object();

    /**
     * Token of the client that started control. It is linked to death so that binderDied ends
     * control if that client's process goes away.
     */
    private IBinder mAccessoryControlToken;

    private VoiceEngineController mVoiceEngineController;

    private AccessoryController mAccessoryController;

    /**
     * Accessory whose connection-state listener is currently registered. It is kept so the same
     * object can be unregistered in onNewAccessory and onDestroy.
     */
    private Accessory mCurrentAccessory;

    private AccessoryRemoteController mAccessoryRemoteController;

    private UserActionController mUserActionController;

    private GestureController mGestureController;

    private HeadGestureSettings mGestureSettings;

    private ShortPressSettings mShortPressSettings;


    /**
     * Runs on mCallbackThread, so calls out to client listeners never run on the thread that
     * reported the event.
     */
    private CallbackHandler mHandler;

    private HandlerThread mCallbackThread;


    /**
     * Encoding of the wearing flag in Message.arg1; the handler treats only WEARING as true.
     */
    private static final int WEARING = 1;

    private static final int UN_WEARING = 0;

    private static final int SWING = 0;

    private static final int NOD = 1;

    /**
     * Each listener is registered with the caller's package name as its cookie, which the
     * broadcasts later compare against the configured assistant package.
     */
    private RemoteCallbackList<IAccessoryStatusListener> mAccessoryStatusListeners;

    private RemoteCallbackList<IAssistantSettingsListener> mAssistantSettingsListeners;

    /**
     * Binder interface handed to clients. Its methods run on binder threads and use getCallingUid
     * to identify the calling app.
     */
    private final IAccessoryRemoteControlService.Stub mService = new IAccessoryRemoteControlService.Stub() {

        @Override
        public void registerAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException {
            HostAppLog.d(LOG_TAG, "registerAccessoryStatusListener " + listener);
            // Registration is not restricted to the configured assistant; filtering happens per
            // event in the notify methods instead.
            mAccessoryStatusListeners.register(listener, getCallingPackageNameForUid(getCallingUid()));
        }

        @Override
        public void unregisterAccessoryStatusListener(IAccessoryStatusListener listener) throws RemoteException {
            HostAppLog.d(LOG_TAG, "unregisterAccessoryStatusListener " + listener);
            mAccessoryStatusListeners.unregister(listener);
        }

        @Override
        public void registerAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException {
            HostAppLog.d(LOG_TAG, "registerAssistantSettingsListener " + listener);
            mAssistantSettingsListeners.register(listener, getCallingPackageNameForUid(getCallingUid()));
        }

        @Override
        public void unregisterAssistantSettingsListener(IAssistantSettingsListener listener) throws RemoteException {
            HostAppLog.d(LOG_TAG, "unregisterAssistantSettingsListener " + listener);
            mAssistantSettingsListeners.unregister(listener);
        }

        @Override
        public String getApiVersion() throws RemoteException {
            // The API version string comes from an app resource, not from code.
            return getString(R.string.api_version);
        }

        @Override
        public boolean isAccessoryWearing() throws RemoteException {
            return mUserActionController.isWearing();
        }

        @Override
        public boolean isAssistantSettingActive() throws RemoteException {
            // True only if the calling app is the configured companion short-press assistant.
            return checkAssistantSettingActiveForPackage(getCallingPackageNameForUid(getCallingUid()));
        }

        // Checks run in order and the first failure returns false: tutorial completed, caller is
        // the assistant, last accessory connected, no head-gesture training. If control mode is
        // already on, it returns true without replacing the token, so the existing holder's death
        // still ends control.
        @Override
        public boolean startAccessoryControl(IBinder token) throws RemoteException {
            TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(getApplicationContext());
            if (!tutorialSettingsManager.isTutorialProgressCompleted()) {
                HostAppLog.d(LOG_TAG, "startAccessoryControl tutorial not completed.");
                return false;
            }

            String packageName = getCallingPackageNameForUid(getCallingUid());
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                HostAppLog.d(LOG_TAG, "startAccessoryControl calling package does not match short/long press "
                        + "settings package.");
                return false;
            }

            if (!mAccessoryController.getLastAccessory().isConnected()) {
                HostAppLog.d(LOG_TAG, "startAccessoryControl accessory not connected.");
                return false;
            }

            if (mAccessoryRemoteController.getHeadGestureTrainingState()) {
                HostAppLog.d(LOG_TAG, "startAccessoryControl head gesture training now.");
                return false;
            }

            if (mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
                HostAppLog.d(LOG_TAG, "startAccessoryControl already started.");
            } else {
                // Registering token and client.
                synchronized (mTokenLock) {
                    // A stale token is unlinked before it is replaced, so its death callback
                    // cannot later stop the new session.
                    if (mAccessoryControlToken != null) {
                        mAccessoryControlToken.unlinkToDeath(AccessoryRemoteControlService.this, 0);
                    }
                    mAccessoryControlToken = token;
                    // linkToDeath throws RemoteException if the token's process is already dead;
                    // it propagates to the caller before control mode is set.
                    mAccessoryControlToken.linkToDeath(AccessoryRemoteControlService.this, 0);
                }
                // Mode is set only after the token is linked; while control is held the voice
                // engine is told false, and stopAccessoryControlling later passes the real wearing
                // state.
                mAccessoryRemoteController.setAccessoryRemoteControlMode(true);
                mVoiceEngineController.requestSAgentAccessoryStatusReady(false);
            }
            return true;
        }

        @Override
        public boolean stopAccessoryControl() throws RemoteException {
            String packageName = getCallingPackageNameForUid(getCallingUid());
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                HostAppLog.d(LOG_TAG, "stopAccessoryControl calling package does not match short press settings "
                        + "package.");
                return false;
            }
            return stopAccessoryControlling();
        }

        @Override
        public boolean startGestureDetection() throws RemoteException {
            String packageName = getCallingPackageNameForUid(getCallingUid());
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                HostAppLog.d(LOG_TAG, "startGestureDetection calling package does not match short press settings "
                        + "package.");
                return false;
            }

            if (!mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
                HostAppLog.d(LOG_TAG, "startGestureDetection not ready for remote control.");
                return false;
            }

            if (!mAccessoryController.getLastAccessory().isConnected()) {
                HostAppLog.d(LOG_TAG, "startGestureDetection accessory not connected.");
                return false;
            }

            if (!mGestureSettings.isHeadGestureEnabled()) {
                HostAppLog.d(LOG_TAG, "startGestureDetection head gesture settings is disabled.");
                return false;
            }

            // EXTERNAL_API is the type that onGestureDetected forwards, so gestures from this
            // request reach clients while other detection types are ignored.
            mGestureController.requestGestureDetect(true, GestureController.OperationType.EXTERNAL_API);

            return true;
        }

        @Override
        public boolean stopGestureDetection() throws RemoteException {
            String packageName = getCallingPackageNameForUid(getCallingUid());
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                return false;
            }
            mGestureController.requestGestureDetect(false, GestureController.OperationType.EXTERNAL_API);
            return true;
        }
    };

    /**
     * A disconnect of the current accessory ends any active control session.
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener =
            new AccessoryConnectionStateListener() {

        @Override
        public void onAccessoryDisconnected() {
            HostAppLog.d(LOG_TAG, "onAccessoryDisconnected stop accessory controlling.");
            stopAccessoryControlling();
        }

        @Override
        public void onAccessoryConnected() {
            // nothing todo.
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return mService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The thread must be started before its Looper is taken for the handler, and the handler
        // must exist before any listener below can post to it.
        mCallbackThread = new HandlerThread("RemoteControlService");
        mCallbackThread.start();
        mHandler = new CallbackHandler(this, mCallbackThread.getLooper());

        // Both callback lists are created before the controllers register this service, so no
        // event or binder call finds them unset.
        mAccessoryStatusListeners = new RemoteCallbackList<>();
        mAssistantSettingsListeners = new RemoteCallbackList<>();

        mShortPressSettings = new ShortPressSettings(this);
        mGestureSettings = new HeadGestureSettings(this);

        // Each controller is looked up by a string key from Feature and cast; these lookups must
        // succeed before the listener registrations below.
        mVoiceEngineController = (VoiceEngineController) Feature.get("hostapp_feature_voice_engine", this);
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", this);
        mGestureController = (GestureController) Feature.get("hostapp_feature_gesture", this);
        mAccessoryRemoteController = (AccessoryRemoteController) Feature.get("hostapp_feature_remote_control", this);
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", this);
        // The last accessory is remembered so its connection listener can be swapped when
        // onNewAccessory reports a different one.
        mCurrentAccessory = mAccessoryController.getLastAccessory();

        mCurrentAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        mAccessoryController.registerAccessoryListener(this);
        mAccessoryRemoteController.registerAssistantSettingsChangeListener(this);
        mAccessoryRemoteController.registerKeyEventListener(this);
        mAccessoryRemoteController.registerRemoteControlRequestListener(this);
        mUserActionController.registerWearingStateListener(this);
        mGestureController.registerGestureListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HostAppLog.w(LOG_TAG, "startService does not supported.");
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HostAppLog.d(LOG_TAG, "finishing AccessoryRemoteControlService.");

        // Quitting the thread drops messages not yet handled, so events still queued are not
        // delivered after destroy.
        mCallbackThread.quit();

        // kill unregisters all remaining client callbacks so they are released with the service.
        mAccessoryStatusListeners.kill();
        mAssistantSettingsListeners.kill();

        mAccessoryController.unregisterAccessoryListener(this);
        mCurrentAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);

        mAccessoryRemoteController.unregisterAssistantSettingsChangeListener(this);
        mAccessoryRemoteController.unregisterKeyEventListener(this);
        mAccessoryRemoteController.unregisterRemoteControlRequestListener(this);

        mUserActionController.unregisterWearingStateListener(this);
        mGestureController.unregisterGestureListener(this);

        // Control is stopped last, after all listeners are removed, so no new event can re-enter
        // during teardown.
        stopAccessoryControlling();
    }

    @Override
    public void onWearingStateChanged(boolean isWearing) {
        Message msg = mHandler.obtainMessage(MESSAGE_WEARING_STATE_CHANGED);
        msg.arg1 = isWearing ? WEARING : UN_WEARING;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onGestureDetectionStateChanged(GestureController.OperationType type) {
        // nothing to do.
    }

    @Override
    public void onGestureDetected(GestureController.OperationType type, GestureController.GestureType gestureType,
            GestureController.GestureType testGestureType) {
        if (!mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
            HostAppLog.d(LOG_TAG, "onGestureDetected dropped gesture event.");
            return;
        }
        // Only gestures requested through the external API are forwarded.
        if (type != GestureController.OperationType.EXTERNAL_API) {
            return;
        }
        Message message = mHandler.obtainMessage(MESSAGE_HEAD_GESTURE_DETECTED);
        message.obj = gestureType;
        mHandler.sendMessage(message);
    }

    @Override
    public void onKeyEvent(int keyCode) {
        Message message = mHandler.obtainMessage(MESSAGE_KEY_EVENT_INTERRUPTED);
        message.arg1 = keyCode;
        mHandler.sendMessage(message);
    }


    @Override
    public void onNewAccessory(Accessory accessory) {
        HostAppLog.d(LOG_TAG, "onNewAccessory stop accessory controlling.");
        mCurrentAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
        mCurrentAccessory = accessory;
        mCurrentAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        stopAccessoryControlling();
    }

    @Override
    public void onAssistantSettingsChanged(VoiceEngine oldEngine, VoiceEngine newEngine) {
        HostAppLog.d(LOG_TAG, "onAssistantSettingsChanged " + oldEngine + " to " + newEngine);
        if (VoiceEngineUtils.isSame(oldEngine, newEngine)) {
            HostAppLog.d(LOG_TAG, "Selected same voice engine.");
            return;
        }

        if (oldEngine.getType() == VoiceEngine.Type.COMPANION
                || newEngine.getType() == VoiceEngine.Type.COMPANION) {
            // The message carries only the companion side(s); for a non-companion engine to
            // companion B, only the new key is set and the old value arrives as null.
            Message message = mHandler.obtainMessage(MESSAGE_ASSISTANT_SETTINGS_CHANGED);
            Bundle bundle = new Bundle();
            if (oldEngine.getType() == VoiceEngine.Type.COMPANION) {
                String oldPackage = oldEngine.getPackageName();
                bundle.putString(KEY_OLD_ASSISTANT_PACKAGE_NAME, oldPackage);
            }
            if (newEngine.getType() == VoiceEngine.Type.COMPANION) {
                String newPackage = newEngine.getPackageName();
                bundle.putString(KEY_NEW_ASSISTANT_PACKAGE_NAME, newPackage);
            }
            message.setData(bundle);

            mHandler.sendMessage(message);

            // Control is stopped right after posting, so the stop does not wait for the handler to
            // notify clients.
            stopAccessoryControlling();
        } else {
            HostAppLog.d(LOG_TAG, "No companion apps has changed.");
        }
    }

    @Override
    public void onStopAccessoryControlRequest() {
        HostAppLog.d(LOG_TAG, "onStopAccessoryControlRequest");
        stopAccessoryControlling();
    }

    @Override
    public void binderDied() {
        HostAppLog.d(LOG_TAG, "Handle binderDied.");
        stopAccessoryControlling();
    }

    /**
     * Does work only when control mode is on, so repeated calls are harmless; the result is always
     * true. It clears the token first, turns mode off, reports the current wearing state to the
     * voice engine and stops external gesture detection.
     */
    private boolean stopAccessoryControlling() {
        if (mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
            synchronized (mTokenLock) {
                if (mAccessoryControlToken != null) {
                    mAccessoryControlToken.unlinkToDeath(this, 0);
                    mAccessoryControlToken = null;
                }
            }
            mAccessoryRemoteController.setAccessoryRemoteControlMode(false);
            mVoiceEngineController.requestSAgentAccessoryStatusReady(mUserActionController.isWearing());

            mGestureController.requestGestureDetect(false, GestureController.OperationType.EXTERNAL_API);
        } else {
            HostAppLog.d(LOG_TAG, "stopAccessoryControlling already stopped.");
        }
        return true;
    }

    /**
     * Runs on the handler thread. Listeners registered by the old package get false, by the new
     * package true, and all others are skipped.
     */
    private void notifyAssistantSettingsChanged(String oldPackage, String newPackage) {
        HostAppLog.d(LOG_TAG, "notifyAssistantSettingsChanged oldPkg :" + oldPackage + ", newPkg :" + newPackage);
        int count = mAssistantSettingsListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            // The cookie is turned into a String; a null cookie becomes "null" and so matches
            // neither package.
            String assistantPackage = String.valueOf(mAssistantSettingsListeners.getBroadcastCookie(i));
            HostAppLog.d(LOG_TAG, "notifyAssistantSettingsChanged broadcast pkg " + assistantPackage);
            try {
                if (TextUtils.equals(assistantPackage, oldPackage)) {
                    mAssistantSettingsListeners.getBroadcastItem(i).onAssistantChanged(false);
                } else if (TextUtils.equals(assistantPackage, newPackage)) {
                    mAssistantSettingsListeners.getBroadcastItem(i).onAssistantChanged(true);
                }
            } catch (RemoteException e) {
                HostAppLog.e(LOG_TAG, "notifyAssistantSettingsChanged an error occurred.", e);
            }
        }
        // finishBroadcast must pair with beginBroadcast even after errors, or the next broadcast
        // cannot begin.
        mAssistantSettingsListeners.finishBroadcast();
        HostAppLog.d(LOG_TAG, "notifyAssistantSettingsChanged finished.");
    }

    /**
     * Unlike gesture and key events, wearing changes go to every registered status listener
     * without a package check.
     */
    private void notifyWearingStateChanged(boolean isWearing) {
        HostAppLog.d(LOG_TAG, "notifyWearingStateChanged isWearing :" + isWearing);
        int count = mAccessoryStatusListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                if (isWearing) {
                    mAccessoryStatusListeners.getBroadcastItem(i).onWear();
                } else {
                    mAccessoryStatusListeners.getBroadcastItem(i).onUnWear();
                }
            } catch (RemoteException e) {
                HostAppLog.e(LOG_TAG, "notifyWearingStateChanged an error occurred.", e);
            }
        }
        mAccessoryStatusListeners.finishBroadcast();
        HostAppLog.d(LOG_TAG, "notifyWearingStateChanged finished.");
    }

    /**
     * Only listeners from the current assistant package are notified; SWING maps to onSwing and
     * any other gesture type to onNodding.
     */
    private void notifyHeadGestureDetected(GestureController.GestureType gestureType) {
        HostAppLog.d(LOG_TAG, "notifyHeadGestureDetected gestureType :" + gestureType);
        int count = mAccessoryStatusListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            String packageName = String.valueOf(mAccessoryStatusListeners.getBroadcastCookie(i));
            // The assistant setting is read again for each listener, so a settings change made
            // after the event was posted decides delivery.
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                continue;
            }
            try {
                if (gestureType == GestureController.GestureType.SWING) {
                    mAccessoryStatusListeners.getBroadcastItem(i).onSwing();
                } else {
                    mAccessoryStatusListeners.getBroadcastItem(i).onNodding();
                }
            } catch (RemoteException e) {
                HostAppLog.e(LOG_TAG, "notifyHeadGestureDetected an error occurred.", e);
            }
        }
        mAccessoryStatusListeners.finishBroadcast();
        HostAppLog.d(LOG_TAG, "notifyHeadGestureDetected finished.");
    }

    /**
     * Only the short-press code is forwarded, and only to listeners from the current assistant
     * package; other codes are logged once per matching listener.
     */
    private void notifyKeyEvent(int keyCode) {
        HostAppLog.d(LOG_TAG, "notifyKeyEvent event :" + keyCode);
        int count = mAccessoryStatusListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            String packageName = String.valueOf(mAccessoryStatusListeners.getBroadcastCookie(i));
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                continue;
            }
            try {
                switch (keyCode) {
                    // Short press key event.
                    case UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS:
                        mAccessoryStatusListeners.getBroadcastItem(i).onShortPress();
                        break;
                    default:
                        HostAppLog.w(LOG_TAG, "notifyKeyEvent unhandled event :" + keyCode);
                        break;
                }
            } catch (RemoteException e) {
                HostAppLog.e(LOG_TAG, "notifyKeyEvent an error occurred.", e);
            }
        }
        mAccessoryStatusListeners.finishBroadcast();
        HostAppLog.d(LOG_TAG, "notifyKeyEvent finished.");
    }

    /**
     * Requires both the COMPANION short-press type and an exact package match; a null package
     * matches only when the stored package is also null.
     */
    private boolean checkAssistantSettingActiveForPackage(String packageName) {
        return (mShortPressSettings.getShortPressType() == VoiceEngine.Type.COMPANION
                && TextUtils.equals(packageName, mShortPressSettings.getShortPressPackage()));
    }

    private String getCallingPackageNameForUid(int callingUid) {
        PackageManager pm = getPackageManager();
        // PackageManager.getNameForUid returns the package name for the UID, or the shared user
        // name if the UID uses one.
        return pm.getNameForUid(callingUid);
    }

    /**
     * Static nested class holding only a weak reference, so queued messages do not keep a
     * destroyed service alive; messages that arrive after collection are dropped.
     */
    private static class CallbackHandler extends Handler {

        private final WeakReference<AccessoryRemoteControlService> mService;

        public CallbackHandler(AccessoryRemoteControlService service, Looper handleOnLooper) {
            super(handleOnLooper);
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            HostAppLog.d(LOG_TAG, "handleMessage: " + msg.what + " arg1: " + msg.arg1);
            AccessoryRemoteControlService service = mService.get();
            if (service == null) {
                HostAppLog.w(LOG_TAG, "Required reference is null.");
                return;
            }
            // Each case unpacks the fields set by the posting callback: arg1 for wearing and key
            // code, obj for gesture type, the Bundle for package names.
            switch (msg.what) {
                case MESSAGE_WEARING_STATE_CHANGED:
                    service.notifyWearingStateChanged(msg.arg1 == WEARING);
                    break;

                case MESSAGE_HEAD_GESTURE_DETECTED:
                    service.notifyHeadGestureDetected((GestureController.GestureType) msg.obj);
                    break;

                case MESSAGE_KEY_EVENT_INTERRUPTED:
                    service.notifyKeyEvent(msg.arg1);
                    break;

                case MESSAGE_ASSISTANT_SETTINGS_CHANGED:
                    service.notifyAssistantSettingsChanged(msg.getData()
                            .getString(KEY_OLD_ASSISTANT_PACKAGE_NAME),
                            msg.getData().getString(KEY_NEW_ASSISTANT_PACKAGE_NAME));
                    break;

                default:
                    break;
            }
        }
    }

}
