/*
 * Runs a firmware-over-the-air upgrade of a connected accessory for the host app's FotaController,
 * using the VM upgrade packet exchange carried in accessory Commands. startFota opens a VMU
 * session, and once the accessory confirms, the next pending image is taken from the controller
 * and the bridge registers for VMU packet events. It then walks through sync, start, chunked data
 * transfer, validation, transfer-complete and completion, each step triggered by the previous
 * response or event. Small static handler classes receive Commands from the accessory and forward
 * each expected type to the bridge's private handle methods. Session data (current image, cached
 * firmware bytes, offset, resume point and reboot flags) is shared by all steps and reset by
 * clearData. A main-thread abort timer is restarted by every send and cancelled by most responses.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calterex.gaia.library.Gaia;
import com.calterex.vmupgradelibrary.VMUPacket;
import com.calterex.vmupgradelibrary.codes.ResumePoints;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.OnFotaNeededListener;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.FotaProvider;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateTransferring;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hdl.features.fota.storage.FotaImage;
import com.velnenor.hdl.features.fota.storage.FotaImageException;
import com.velnenor.hostapp.xer10.accessory.util.Xer10Util;
import com.velnenor.hostapp.xer10.commands.BatteryLevelRequest;
import com.velnenor.hostapp.xer10.commands.BatteryLevelResponse;
import com.velnenor.hostapp.xer10.commands.CancelEventRequest;
import com.velnenor.hostapp.xer10.commands.CancelEventResponse;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.EventRegistrationRequest;
import com.velnenor.hostapp.xer10.commands.EventRegistrationResponse;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionRequest;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionResponse;
import com.velnenor.hostapp.xer10.commands.VmuConnectRequest;
import com.velnenor.hostapp.xer10.commands.VmuConnectResponse;
import com.velnenor.hostapp.xer10.commands.VmuControlRequest;
import com.velnenor.hostapp.xer10.commands.VmuControlResponse;
import com.velnenor.hostapp.xer10.commands.VmuDisconnectRequest;
import com.velnenor.hostapp.xer10.commands.VmuDisconnectResponse;
import com.velnenor.hostapp.xer10.commands.VmuPacketEvent;
import com.velnenor.hostapp.xer10.content.Xer10FotaImage;
import com.velnenor.hostapp.xer10.features.fota.state.Xea10FotaStateFactory;
import com.velnenor.hostapp.xer10.features.fota.ui.FotaResAllocator;
import com.velnenor.hostapp.xer10.features.fota.util.FotaDetailLog;
import com.velnenor.hostapp.xer10.notification.NotificationController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bridge works with one accessory at a time. onNewAccessory swaps mAccessory and moves every
 * handler recorded in mRegisteredMessageListeners to the new accessory, so handler registration
 * must go through registerMessageHandler to survive an accessory change.
 */
public class FotaFeatureBridge implements AccessoryFeatureBridge, FotaProvider, AccessoryConnectionStateListener {

    /**
     * Upper bound on the length accepted by extractIntField: four bytes already fill a 32-bit int,
     * so a longer field could not be held in the result.
     */
    public static final int BYTES_IN_INT = 4;

    private static final Class<FotaFeatureBridge> LOG_TAG = FotaFeatureBridge.class;

    /** Low battery level and timeout values. */
    private static final int FOTA_MIN_REQUIRED_DEVICE_BATTERY = 30;
    /**
     * Reported through getMinRequiredPhoneBatteryLevel; no comparison against this value is made
     * in this class.
     */
    private static final int FOTA_MIN_REQUIRED_PHONE_BATTERY = 15;
    /**
     * 120 * 1000 = 120000 ms, the delay of the abort timer set by resetFotaTimeout. The
     * interaction timeouts below are derived from it.
     */
    private static final long FOTA_ABORT_TIMEOUT_MS = 120 * 1000;
    /**
     * These values are handed to FotaController.startCommandInteraction at the matching protocol
     * step; all except the transfer value equal 120000.
     */
    private static final long COMPLETE_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS;
    private static final long PREPARE_START_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS;
    private static final long PREPARE_TRANSFER_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS;
    /**
     * 10 * 120000 = 1200000 ms. It is started once in receiveStartCfm before the first data
     * request and must cover the whole chunked transfer, not a single chunk.
     */
    private static final long TRANSFER_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS * 10;
    private static final long TRANSFER_COMPLETE_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS;
    private static final long VALIDATE_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS;
    private static final long REBOOT_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS;
    private static final long RECONNECT_INTERACTION_TIMEOUT_COUNT = FOTA_ABORT_TIMEOUT_MS;

    private static final int BITS_IN_BYTE = 0x8;

    private final Context mContext;

    private final FotaController mFotaController;

    private final AccessoryController mAccessoryController;

    /**
     * Registered in enable and kept for the bridge's lifetime (clearData does not remove it),
     * because every VMU connect, disconnect, control response and packet event goes through it.
     */
    private final FotaMessageHandler mFotaMessageHandler;

    /**
     * One-shot handler: registered only while a firmware version request is outstanding and
     * unregistered as soon as the response arrives.
     */
    private final VersionMessageHandler mVersionMessageHandler;

    /**
     * One-shot handler for the accessory battery level request made by requestBatteryCheck.
     */
    private final BattreyMessageHandler mBattreyMessageHandler;

    /**
     * Registered only around an event registration or cancel request, and reacts only to event ids
     * that were added to its target list beforehand.
     */
    private final EventRegistrationHandler mEventRegistrationHandler;

    /**
     * Set only when the battery level has to be fetched from the accessory; it is called back from
     * handleGetBatteryLevelResp and is not cleared afterwards.
     */
    private OnFotaBatteryCheckListener mBatteryListener;

    /**
     * Set in enable and replaced in onNewAccessory. registerMessageHandler and
     * unregisterMessageHandler skip a null accessory instead of throwing.
     */
    private Accessory mAccessory;

    /**
     * Mirror of the handlers registered on mAccessory. Because it is a CopyOnWriteArrayList, the
     * loops in onNewAccessory and disable iterate a snapshot, so unregisterMessageHandler can
     * remove entries while they run without a ConcurrentModificationException.
     */
    private List<AccessoryMessageListener> mRegisteredMessageListeners;

    /**
     * Bound to the main looper, so mAbortRunnable always runs on the main thread regardless of
     * which thread sent the command.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fires FOTA_ABORT_TIMEOUT_MS after the most recent sendToAccessory unless a response handler
     * cancels it first.
     */
    private final Runnable mAbortRunnable = new Runnable() {
        @Override
        public void run() {
            HostAppLog.d(LOG_TAG, "mAbortRunnable#run");
            // If the upgrade already ended, a late timer must not send an abort or clear data, so
            // it is ignored when the state is FOTA_NOT_RUNNING.
            if (mFotaController.getFotaState().getType() != FotaStateType.FOTA_NOT_RUNNING) {
                abortFotaWithClear();
            }
        }
    };

    /**
     * Reacts to a replacement accessory by moving the connection state listener and all recorded
     * message handlers from the old accessory to the new one.
     */
    private final AccessoryListener mAccessoryListener = new AccessoryListener() {
        @Override
        public void onNewAccessory(Accessory accessory) {
            HostAppLog.d(LOG_TAG, "onNewAccessory");
            if(mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(FotaFeatureBridge.this);
            }
            // For each recorded handler the old registration is dropped and a new one made on the
            // new accessory. When the old accessory is null, the unregister call only logs and
            // leaves the list untouched, and the register call does not add a second entry.
            for (AccessoryMessageListener listener : mRegisteredMessageListeners) {
                unregisterMessageHandler(mAccessory, listener);
                registerMessageHandler(accessory, listener);
            }
            // Assigned only after the loop, because the loop still needs mAccessory as the old
            // accessory to unregister from.
            mAccessory = accessory;
            mAccessory.registerConnectionStateListener(FotaFeatureBridge.this);
        }

    };

    /**
     * Handed to the controller as its resource provider in enable.
     */
    private FotaResAllocator mResAllocator;

    /**
     * Application version last reported by the accessory and accepted by checkFwVersionFormat.
     * requestFotaUpdateNeededCheck compares images against it, and clearData resets it.
     */
    private String mVersion = "";

    /**
     * buildSendData caps each chunk at MAX_DATA_SIZE - 1 = 250 bytes, and sendData prepends one
     * flag byte, so a data payload is at most 251 bytes.
     */
    private final int MAX_DATA_SIZE = 251;

    /**
     * Size of the image in bytes, read from mCurrentImage when the image is first loaded into
     * memory in buildSendData.
     */
    private int mFirmwareSize;

    /**
     * Image being transferred, taken from the controller's pending list in commandFotaReady.
     * sendSyncReq, buildSendData and the progress calculation read it.
     */
    private Xer10FotaImage mCurrentImage;

    /**
     * The whole image held in memory, loaded on the first data request and released after the last
     * chunk or by clearData.
     */
    private byte[] mFirmwareData;

    /**
     * Where the accessory says the upgrade stands. It is set from the sync confirmation and
     * chooses the branch taken in receiveStartCfm.
     */
    private ResumePoints mResumePoints;

    /**
     * Number of image bytes already sent. Each chunk starts here; receiveDataByteReq advances it
     * and uses it for the progress percentage.
     */
    private int mStartOffset;

    /**
     * Set by buildSendData when the chunk reaches the end of the image. sendData writes it as the
     * leading flag byte, and handleVmuControlResp uses it to move on to validation.
     */
    private boolean mIsLastPacket = false;

    /**
     * Set by abortFotaWithClear so the following abort confirmation ends the session (cancel VMU
     * events, then disconnect) instead of starting a new sync.
     */
    private boolean mIsNeedAbortWithDisconnect;

    /**
     * Set by sendTransferCompleteResp(false). The next successful control response then cancels
     * the VMU packet event registration.
     */
    private boolean mIsNeedPendingReboot;

    /**
     * Checked in receiveStartCfm when resuming at TRANSFER_COMPLETE to pick which
     * transfer-complete response to send.
     */
    private boolean mIsPendingRebootFine;

    /**
     * Chunk buffer reused across data requests while the requested length stays the same.
     * buildSendData returns this same array, so it is only valid until the next call.
     */
    private byte[] mSendData;

    public FotaFeatureBridge(Context context, FotaController fotaController,
            AccessoryController accessoryController) {
        // No accessory is touched here; handlers are created unregistered, and registration with
        // the accessory starts in enable.
        mContext = context;
        mFotaController = fotaController;
        mAccessoryController = accessoryController;
        // Starts at DATA_TRANSFER, the same value clearData restores, so a fresh bridge and a
        // cleared session look alike to receiveStartCfm.
        setResumePoint(ResumePoints.DATA_TRANSFER);
        // Each handler gets only a weak reference to this bridge, so handlers kept by the
        // accessory do not keep the bridge alive.
        mFotaMessageHandler = new FotaMessageHandler(this);
        mVersionMessageHandler = new VersionMessageHandler(this);
        mBattreyMessageHandler = new BattreyMessageHandler(this);
        mEventRegistrationHandler = new EventRegistrationHandler(this);
        mResAllocator = new FotaResAllocator(context);
        mRegisteredMessageListeners = new CopyOnWriteArrayList<>();
        FotaDetailLog.setEnabled(true);
    }

    /**
     * Must run before an upgrade can start: it picks the current accessory, installs this bridge
     * and its helpers into the controller, and starts watching for replacement accessories.
     */
    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "Enabling bridge");
        mAccessory = mAccessoryController.getLastAccessory();
        // Skipped with a log line when getLastAccessory returned null; the handler is then not
        // recorded and is not moved by onNewAccessory.
        registerMessageHandler(mAccessory, mFotaMessageHandler);
        mFotaController.setFotaProvider(this);
        mFotaController.setFotaResProvider(mResAllocator);
        mFotaController.setFotaStateFactory(new Xea10FotaStateFactory(mContext));
        if (mAccessory != null) {
            mAccessory.registerConnectionStateListener(this);
        }
        mAccessoryController.registerAccessoryListener(mAccessoryListener);
    }

    /**
     * Undoes enable and drops every handler, including one-shot ones that may still be waiting for
     * a response.
     */
    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "Disabling bridge");
        unregisterMessageHandler(mAccessory, mFotaMessageHandler);
        unregisterMessageHandler(mAccessory, mVersionMessageHandler);
        unregisterMessageHandler(mAccessory, mBattreyMessageHandler);
        // Target events are cleared before the handler is unregistered, so a late registration or
        // cancel response can no longer match.
        mEventRegistrationHandler.clearTargetEvent();
        unregisterMessageHandler(mAccessory, mEventRegistrationHandler);
        mFotaController.removeFotaResProvider();
        mFotaController.removeFotaProvider();
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
        // The explicit calls above have already removed those handlers from the list, so this loop
        // only reaches handlers still recorded. With a null accessory nothing is removed.
        for (AccessoryMessageListener listener : mRegisteredMessageListeners) {
            unregisterMessageHandler(mAccessory, listener);
        }
     }

    @Override
    public void startFota(FotaImage fotaImage) {
        HostAppLog.d(LOG_TAG, "startFota");
        // mAccessory is dereferenced without a null check, so enable must have found an accessory.
        if (!mAccessory.isConnected()) {
            HostAppLog.d(LOG_TAG, "skip startFota because accessory is disconnected");
            return;
        }
        // Both branches send the same VMU connect request. The state set here tells the later
        // steps which path to take; for example, commandFotaReady keeps FOTA_REBOOTING instead of
        // switching to preparing. The image is not taken from the argument: commandFotaReady
        // fetches the next pending update once the connect succeeds.
        FotaStateType type = mFotaController.getFotaState().getType();
        if (type == FotaStateType.FOTA_TRANSFER_COMPLETE) {
            mFotaController.setFotaState(FotaStateType.FOTA_REBOOTING);
            mFotaController.startCommandInteraction(REBOOT_INTERACTION_TIMEOUT_COUNT, true);
        } else {
            mFotaController.setFotaState(FotaStateType.FOTA_PREPARING_TO_TRANSFER);
            mFotaController.startCommandInteraction(PREPARE_TRANSFER_INTERACTION_TIMEOUT_COUNT, true);
        }
        sendVmuConnectReq();
    }

    @Override
    public void requestBatteryCheck(OnFotaBatteryCheckListener listener) {
        FotaDetailLog.d(LOG_TAG, "requestBatteryCheck");
        final BatteryController batteryFeature = (BatteryController)
                 Feature.get("hostapp_feature_battery", mContext);
        int level = batteryFeature.getBatteryLevel();
        // If the level is unknown on the phone side, ask the accessory
        if (level == BatteryController.BATTERY_LEVEL_UNKNOWN) {
            // When the level is unknown and the accessory is disconnected, no request is sent and
            // the listener is never called.
            if (mAccessory.isConnected()) {
                mBatteryListener = listener;
                // The one-shot battery handler is registered before the request is posted so the
                // response cannot arrive unrouted.
                registerMessageHandler(mAccessory, mBattreyMessageHandler);
                mFotaController.startCommandInteraction(RECONNECT_INTERACTION_TIMEOUT_COUNT, false);
                final BatteryLevelRequest request = new BatteryLevelRequest();
                sendToAccessory(request);
            }
        } else {
            // A known level is answered synchronously: for example, level 45 gives OK and level 20
            // gives DEVICE_TOO_LOW.
            final FotaBatteryStatus status = createFotaBatteryStatus(level);
            listener.onChange(status);
        }
    }

    @Override
    public void requestFotaUpdateNeededCheck(List<FotaImage> imageList,
             OnFotaNeededListener listener) {
        // Collects images whose version differs from the accessory's current version. Images of
        // any other FotaImage type are silently left out.
        final List<FotaImage> fotanedImages = new ArrayList<>();
        for (FotaImage image : imageList) {
            Xer10FotaImage xer10FotaImage = null;
            if (image instanceof Xer10FotaImage) {
                xer10FotaImage = (Xer10FotaImage) image;
                // compareFirmwareVersion is case-insensitive: with mVersion "1.2.3", images
                // "1.2.3" and "1.2.4" yield a list holding only "1.2.4".
                if (!compareFirmwareVersion(xer10FotaImage, mVersion)) {
                    fotanedImages.add(xer10FotaImage);
                }
            }
        }
        // Called synchronously and possibly with an empty list.
        listener.onChange(fotanedImages);
    }

    @Override
    public void requestNotificationUpdate() {
        // Looks up the notification feature by its registered key and forwards the request to it.
        final NotificationController notificationFeature =
                (NotificationController) Feature.get("hostapp_feature_notification", mContext);
        notificationFeature.requestNotificationUpdate();
    }

    @Override
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryDisconnected");
        // The outcome depends on the stage the upgrade reached when the link dropped.
        FotaState state = mFotaController.getFotaState();
        switch (state.getType()) {
            case FOTA_PREPARING_TO_TRANSFER:
            case FOTA_TRANSFERRING:
            case FOTA_VALIDATING_IMAGE:
                // A drop during transfer or validation fails the upgrade. Session data is cleared
                // and bonding, disabled in commandFotaReady, is enabled again.
                clearData();
                mAccessoryController.setBondDisabled(false);
                mFotaController.setFotaState(FotaStateType.FOTA_FAILED);
                mFotaController.finishCommandInteraction();
                break;
            case FOTA_TRANSFER_COMPLETE:
                clearData();
                // After a completed transfer, a drop counts as failure too. A foreground state
                // also has its pending-reboot marker reset.
                if (!state.isBackground()) {
                    setPendingRebootFine(false);
                }
                mAccessoryController.setBondDisabled(false);
                mFotaController.setFotaState(FotaStateType.FOTA_FAILED);
                mFotaController.finishCommandInteraction();
                break;
            case FOTA_REBOOTING:
                // During FOTA_REBOOTING a disconnect is part of the flow, so the bridge starts a
                // reconnect with its own timeout instead of failing.
                mFotaController.startCommandInteraction(RECONNECT_INTERACTION_TIMEOUT_COUNT,
                        true);
                mAccessory.connect();
                break;
            default:
                // Any other state simply returns to FOTA_NOT_RUNNING with session data cleared.
                mFotaController.setFotaState(FotaStateType.FOTA_NOT_RUNNING);
                mFotaController.finishCommandInteraction();
                clearData();
                break;
        }
    }

    @Override
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected");
        // On reconnection, an interrupted transfer is put back to preparing. A reboot continues
        // with a new VMU connect, and an idle or failed controller refreshes the firmware version.
        FotaStateType type = mFotaController.getFotaState().getType();
        switch (type) {
            case FOTA_TRANSFERRING:
            case FOTA_VALIDATING_IMAGE:
                 mFotaController.setFotaState(FotaStateType.FOTA_PREPARING_TO_TRANSFER);
                 break;
            case FOTA_REBOOTING:
                 sendVmuConnectReq();
                 break;
            case FOTA_NOT_RUNNING:
            case FOTA_FAILED:
                 // The one-shot version handler is registered before the request so that
                 // handleGetAppVersionResp can store the version and trigger the update-needed
                 // check.
                 registerMessageHandler(mAccessory, mVersionMessageHandler);
                 final FirmwareVersionRequest request = new FirmwareVersionRequest();
                 sendToAccessory(request);
                 break;
            default:
                 break;
        }
    }

    /*--------------------------------------------------------------------------------------------
     * Communication
     *--------------------------------------------------------------------------------------------
     */
    private void registerMessageHandler(Accessory accessory,
            AccessoryMessageListener<Command> handler) {
        // Registers the handler with the accessory and records it once in
        // mRegisteredMessageListeners, so onNewAccessory and disable can find it later. A null
        // accessory or handler is only logged.
        FotaDetailLog.d(LOG_TAG, "registerMessageHandler");
        if (handler == null || accessory == null) {
            HostAppLog.d(LOG_TAG, "null is set as listener");
        } else {
            accessory.registerMessageListener(handler);
            if (!mRegisteredMessageListeners.contains(handler)) {
                mRegisteredMessageListeners.add(handler);
            }
            FotaDetailLog.d(LOG_TAG, handler.getClass().getSimpleName() + " is registered as listener");
        }
    }

    private void unregisterMessageHandler(Accessory accessory,
            AccessoryMessageListener<Command> handler) {
        // Removes the handler from the accessory and from the recorded list. With a null accessory
        // nothing is removed, so the handler stays recorded and is moved along by onNewAccessory.
        FotaDetailLog.d(LOG_TAG, "unregisterMessageHandler");
        if (handler == null || accessory == null) {
            HostAppLog.d(LOG_TAG, "nothing is unregistered");
        } else {
            accessory.unregisterMessageListener(handler);
            if (mRegisteredMessageListeners.contains(handler)) {
                mRegisteredMessageListeners.remove(handler);
            }
            FotaDetailLog.d(LOG_TAG, handler.getClass().getSimpleName() + " is unregistered");
        }
    }

    private void sendToAccessory(Command command) {
        // Every outgoing command restarts the abort timer before it is posted. The response
        // handlers cancel the timer, so a missing response leads to abortFotaWithClear after
        // 120000 ms.
        resetFotaTimeout();
        mAccessory.post(command);
    }

    private void resetFotaTimeout() {
        FotaDetailLog.d(LOG_TAG, "resetFotaTimeout");
        // The pending runnable is removed first so repeated sends leave a single abort, due 120000
        // ms after the latest send.
        mMainHandler.removeCallbacks(mAbortRunnable);
        mMainHandler.postDelayed(mAbortRunnable, FOTA_ABORT_TIMEOUT_MS);
    }

    private void cleanUpFotaTimeout() {
        FotaDetailLog.d(LOG_TAG, "cleanUpFotaTimeout");
        mMainHandler.removeCallbacks(mAbortRunnable);
    }

    /**
     * Routes the four VMU command types to the bridge; other types belong to the other handlers
     * and are ignored here. Each branch checks that the bridge still exists and that the command
     * has the expected class before casting.
     */
    private static class FotaMessageHandler implements AccessoryMessageListener<Command> {

        private final Class<FotaMessageHandler> LOG_TAG = FotaMessageHandler.class;

        private WeakReference<FotaFeatureBridge> mBridge;

        FotaMessageHandler(FotaFeatureBridge bridge) {
            mBridge = new WeakReference<FotaFeatureBridge>(bridge);
        }

        @Override
        public void onMessageReceived(Command command) {
            FotaDetailLog.d(LOG_TAG, "onMessageReceived");
            FotaDetailLog.d(LOG_TAG, "command type: " + command.getType().name());
            switch(command.getType()) {
                case VMU_CONNECT_RESPONSE:
                     handleVmuConnectResponse(command);
                     break;
                case VMU_DISCONNECT_RESPONSE:
                     handleVmuDisconnectResponse(command);
                     break;
                case VMU_CONTROL_RESPONSE:
                     handleVmuControlResponse(command);
                     break;
                case VMU_PACKET_EVENT:
                     handleVmuPacketEvent(command);
                     break;
                default:
                     break;
            }
        }

        /**
         * A command whose type says connect response but whose class differs is logged and dropped
         * without aborting the upgrade.
         */
        private void handleVmuConnectResponse(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                if (command instanceof VmuConnectResponse) {
                    final VmuConnectResponse res = (VmuConnectResponse) command;
                    bridge.handleVmuConnectResp(res);
                } else {
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                }
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }
        }

        private void handleVmuDisconnectResponse(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                if (command instanceof VmuDisconnectResponse) {
                    final VmuDisconnectResponse res = (VmuDisconnectResponse) command;
                    bridge.handleVmuDisconnectResp(res);
                } else {
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                }
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }
        }

        private void handleVmuControlResponse(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                if (command instanceof VmuControlResponse) {
                    final VmuControlResponse res = (VmuControlResponse) command;
                    bridge.handleVmuControlResp(res);
                } else {
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                }
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }
        }

        /**
         * Only the packet inside the event is passed on; the bridge handles a null packet itself.
         */
        private void handleVmuPacketEvent(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                if (command instanceof VmuPacketEvent) {
                    final VmuPacketEvent res = (VmuPacketEvent) command;
                    final VMUPacket event = res.getVMUPacket();
                    bridge.handleVmuPacketEvent(event);
                } else {
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                }
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }
        }
    }

    /**
     * One-shot handler: after an application version response it unregisters itself, even when the
     * command class did not match, so a later response is not handled twice.
     */
    private static class VersionMessageHandler implements AccessoryMessageListener<Command> {

        private final Class<VersionMessageHandler> LOG_TAG = VersionMessageHandler.class;

        private WeakReference<FotaFeatureBridge> mBridge;

        VersionMessageHandler(FotaFeatureBridge bridge) {
            mBridge = new WeakReference<FotaFeatureBridge>(bridge);
        }

        @Override
        public void onMessageReceived(Command command) {
            FotaDetailLog.d(LOG_TAG, "onMessageReceived");
            FotaDetailLog.d(LOG_TAG, "command type: " + command.getType().name());
            switch(command.getType()) {
                case APPLICATION_VERSION_RESPONSE:
                     handleApplicationVersionResponse(command);
                     break;
                default:
                     break;
            }

        }

        private void handleApplicationVersionResponse(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                if (command instanceof FirmwareVersionResponse) {
                    final FirmwareVersionResponse res = (FirmwareVersionResponse) command;
                    bridge.handleGetAppVersionResp(res);
                } else {
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                }
                bridge.unregisterMessageHandler(bridge.mAccessory, bridge.mVersionMessageHandler);
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }
        }

    }

    /**
     * One-shot handler that unregisters itself before forwarding, so the bridge's follow-up work
     * runs with the handler already gone.
     */
    private static class BattreyMessageHandler implements AccessoryMessageListener<Command> {

        private final Class<BattreyMessageHandler> LOG_TAG = BattreyMessageHandler.class;

        private WeakReference<FotaFeatureBridge> mBridge;

        BattreyMessageHandler(FotaFeatureBridge bridge) {
            mBridge = new WeakReference<FotaFeatureBridge>(bridge);
        }
        @Override
        public void onMessageReceived(Command command) {
            FotaDetailLog.d(LOG_TAG, "onMessageReceived");
            FotaDetailLog.d(LOG_TAG, "command type: " + command.getType().name());
            switch(command.getType()) {
                case BATTERY_LEVEL_RESPONSE:
                     handleBatteryLevelResponse(command);
                     break;
                default:
                     break;
            }

        }

        private void handleBatteryLevelResponse(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                bridge.unregisterMessageHandler(bridge.mAccessory, bridge.mBattreyMessageHandler);
                if (command instanceof BatteryLevelResponse) {
                    final BatteryLevelResponse res = (BatteryLevelResponse) command;
                    bridge.handleGetBatteryLevelResp(res);
                } else {
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                }
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }
        }

    }

    /**
     * Handles acknowledgements for event registration and cancellation. Only event ids placed in
     * mTargetEvents by the caller are acted on; a response for any other id is ignored and the
     * handler stays registered.
     */
    private static class EventRegistrationHandler implements AccessoryMessageListener<Command> {

        private final Class<EventRegistrationHandler> LOG_TAG = EventRegistrationHandler.class;

        private WeakReference<FotaFeatureBridge> mBridge;

        /**
         * Event ids whose registration or cancel response is awaited; addTargetEvent keeps each id
         * at most once.
         */
        private ArrayList<Gaia.EventId> mTargetEvents;

        EventRegistrationHandler(FotaFeatureBridge bridge) {
            mBridge = new WeakReference<FotaFeatureBridge>(bridge);
            mTargetEvents = new ArrayList<Gaia.EventId>();
        }

        private void addTargetEvent(Gaia.EventId eventId) {
            if (!mTargetEvents.contains(eventId)) {
                mTargetEvents.add(eventId);
            }
        }

        private void removeTargetEvent(Gaia.EventId eventId) {
            if (mTargetEvents.contains(eventId)) {
                mTargetEvents.remove(eventId);
            }
        }

        private boolean containsTargetEvent(Gaia.EventId eventId) {
            return mTargetEvents.contains(eventId);
        }

        private void clearTargetEvent() {
            mTargetEvents.clear();
        }

        @Override
        public void onMessageReceived(Command command) {
            FotaDetailLog.d(LOG_TAG, "onMessageReceived");
            FotaDetailLog.d(LOG_TAG, "command type: " + command.getType().name());
            switch(command.getType()) {
                case EVENT_REGISTRATION_RESPONSE:
                     handleRegistrationResponse(command);
                     break;
                case CANCEL_EVENT_RESPONSE:
                     handleCancelEventResponse(command);
                     break;
                default:
                     break;
            }
        }

        private void handleRegistrationResponse(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                if (command instanceof EventRegistrationResponse) {
                    final EventRegistrationResponse res = (EventRegistrationResponse) command;
                    Gaia.EventId eventId = res.getEventId();
                    // On a match the handler is unregistered and the id removed before the bridge
                    // continues, so the bridge's next request starts from a clean handler state.
                    if (mTargetEvents.contains(eventId)) {
                        bridge.unregisterMessageHandler(bridge.mAccessory, bridge.mEventRegistrationHandler);
                        removeTargetEvent(eventId);
                        bridge.handleEventRegistrationResp(res);
                    }
                } else {
                    // A command of the wrong class still ends the wait by unregistering the
                    // handler; the target list is left as it was.
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                    bridge.unregisterMessageHandler(bridge.mAccessory, bridge.mEventRegistrationHandler);
                }
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }
        }

        private void handleCancelEventResponse(Command command) {
            final FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                if (command instanceof CancelEventResponse) {
                    final CancelEventResponse res = (CancelEventResponse) command;
                    Gaia.EventId eventId = res.getEventId();
                    // Same matching rule as for registration: only an awaited id triggers the
                    // bridge's cancel handling.
                    if (containsTargetEvent(eventId)) {
                        bridge.unregisterMessageHandler(bridge.mAccessory, bridge.mEventRegistrationHandler);
                        removeTargetEvent(eventId);
                        bridge.handleEventCancelResp(res);
                    }
                } else {
                    HostAppLog.d(LOG_TAG, "command type is mismatch");
                    bridge.unregisterMessageHandler(bridge.mAccessory, bridge.mEventRegistrationHandler);
                }
            } else {
                HostAppLog.d(LOG_TAG, "can not access to bridge via WeakReference");
            }

        }

    }

    private void handleGetBatteryLevelResp(BatteryLevelResponse response) {
        FotaDetailLog.d(LOG_TAG, "handleGetBatteryLevelResp");
        FotaDetailLog.d(LOG_TAG, "Receive COMMAND_GET_CURRENT_BATTERY_LEVEL");
        // The response arrived, so the timer started by the request is cancelled.
        cleanUpFotaTimeout();
        if (mBatteryListener != null) {
            // The raw accessory value is converted with Xer10Util before applying the 30 percent
            // device threshold.
            FotaBatteryStatus status =
                    createFotaBatteryStatus(Xer10Util.convertBatteryLevel(mContext,
                                            response.getBatteryLevel()));
            // A low level ends the interaction opened in requestBatteryCheck. On OK it stays open
            // for the caller's next step.
            if (status != FotaBatteryStatus.OK) {
                mFotaController.finishCommandInteraction();
            }
            mBatteryListener.onChange(status);
        }
    }

    private void handleGetAppVersionResp(FirmwareVersionResponse response) {
        FotaDetailLog.d(LOG_TAG, "handleGetAppVersionResp");
        FotaDetailLog.d(LOG_TAG, "Receive COMMAND_GET_APPLICATION_VERSION");
        cleanUpFotaTimeout();
        final String fotaVersionStr = response.getApplicationVersion();
        // A version not in the form of three numeric dot-separated parts is discarded, and the
        // previous mVersion is kept.
        if (!checkFwVersionFormat(fotaVersionStr)) {
            return;
        }
        mVersion = response.getApplicationVersion();
        FotaStateType type = mFotaController.getFotaState().getType();
        // Only an idle or failed controller reruns the needed check, so a version reply that
        // arrives mid-upgrade does not change the pending list.
        if (type == FotaStateType.FOTA_NOT_RUNNING || type == FotaStateType.FOTA_FAILED) {
            mFotaController.requestFotaNeededCheck(new OnFotaNeededListener() {
                @Override
                public void onChange(List<FotaImage> images) {
                    // A non-empty result becomes the pending update list. An empty one clears the
                    // list and drops any current image.
                    if (!images.isEmpty()) {
                        mFotaController.setPendingFotaUpdates(images, true);
                    } else {
                        mFotaController.clearPendingFotaUpdates();
                        mCurrentImage = null;
                    }
                }
            });
        }
    }

    private void handleEventRegistrationResp(EventRegistrationResponse response) {
        FotaDetailLog.d(LOG_TAG, "handleEventRegistrationResp");
        FotaDetailLog.d(LOG_TAG, "Receive COMMAND_REGISTER_NOTIFICATION ACK");
        final Gaia.EventId eventId = response.getEventId();
        FotaDetailLog.d(LOG_TAG, "Event id: " + eventId.name());
        // Only the VMU_PACKET registration matters here: success starts the upgrade exchange with
        // a sync request, and failure aborts and clears the session.
        switch (eventId) {
            case VMU_PACKET:
                 if (response.isSucceed()) {
                     sendSyncReq();
                 } else {
                     HostAppLog.d(LOG_TAG, "COMMAND_REGISTER_NOTIFICATION is failed");
                     abortFotaWithClear();
                 }
                 break;
            default:
                 break;
        }
    }

    private void handleEventCancelResp(CancelEventResponse response) {
        FotaDetailLog.d(LOG_TAG, "handleEventCancelResp");
        FotaDetailLog.d(LOG_TAG, "Receive COMMAND_CANCEL_NOTIFICATION ACK");
        final Gaia.EventId eventId = response.getEventId();
        FotaDetailLog.d(LOG_TAG, "Event id: " + eventId.name());
        // A successful VMU_PACKET cancellation leads to the VMU disconnect, the last teardown
        // step. A failed one is only logged, so the interaction stays open until the controller's
        // timeout.
        switch (eventId) {
            case VMU_PACKET:
                 if (response.isSucceed()) {
                     sendVmuDisconnectReq();
                 } else {
                     HostAppLog.d(LOG_TAG, "COMMAND_CANCEL_NOTIFICATION is failed");
                 }
                 break;
            default:
                 break;
        }
    }

    private void handleVmuConnectResp(VmuConnectResponse response) {
        FotaDetailLog.d(LOG_TAG, "handleVmuConnectResp");
        FotaDetailLog.d(LOG_TAG, "Receive COMMAND_VM_UPGRADE_CONNECT");
        // Most handle methods cancel the abort timer on arrival; the next send restarts it.
        cleanUpFotaTimeout();
        if (response.isSucceed()) {
            // commandFotaReady loads the next pending image and aborts by itself when there is
            // none, so a null image here means the abort is already under way.
            commandFotaReady();
            if (mCurrentImage == null) {
                return;
            }
            // The target event and handler must be set before the registration request, or its
            // acknowledgement would not reach handleEventRegistrationResp.
            mEventRegistrationHandler.addTargetEvent(Gaia.EventId.VMU_PACKET);
            registerMessageHandler(mAccessory, mEventRegistrationHandler);
            registerVmuPacketEvent();
        } else {
            HostAppLog.d(LOG_TAG, "COMMAND_VM_UPGRADE_CONNECT is failed");
            abortFotaWithClear();
        }
    }

    private void handleVmuDisconnectResp(VmuDisconnectResponse response) {
        FotaDetailLog.d(LOG_TAG, "handleVmuDisconnectResp");
        FotaDetailLog.d(LOG_TAG, "Receive COMMAND_VM_UPGRADE_DISCONNECT");
        cleanUpFotaTimeout();
        // A successful disconnect closes the command interaction. A failure is only logged.
        if (response.isSucceed()) {
            mFotaController.finishCommandInteraction();
        } else {
            HostAppLog.d(LOG_TAG, "COMMAND_VM_UPGRADE_DISCONNECT is failed");
        }
    }

    /**
     * Every VmuControlRequest is acknowledged here. Flags set when the request was sent decide
     * whether the ack moves the protocol on; acks for ordinary data chunks change nothing.
     */
    private void handleVmuControlResp(VmuControlResponse response) {
        FotaDetailLog.d(LOG_TAG, "handleVmuControlResp");
        FotaDetailLog.d(LOG_TAG, "Receive COMMAND_VM_UPGRADE_CONTROL");
        cleanUpFotaTimeout();
        if (response.isSucceed()) {
            // The ack for the chunk sent with the last-packet flag starts validation.
            if (mIsLastPacket) {
                mFotaController.startCommandInteraction(VALIDATE_INTERACTION_TIMEOUT_COUNT, true);
                // The flag is cleared before sending so that the ack for the validation request
                // itself does not start validation again.
                setLastPacket(false);
                setResumePoint(ResumePoints.VALIDATION);
                mFotaController.setFotaState(FotaStateType.FOTA_VALIDATING_IMAGE);
                sendValidationDoneReq();
            }
            // The ack for a transfer-complete response sent by sendTransferCompleteResp(false)
            // cancels the VMU packet events, which then leads to the VMU disconnect.
            if (mIsNeedPendingReboot) {
                setNeedPendingReboot(false);
                mEventRegistrationHandler.addTargetEvent(Gaia.EventId.VMU_PACKET);
                registerMessageHandler(mAccessory, mEventRegistrationHandler);
                unregisterVmuPacketEvent();
            }
        } else {
            HostAppLog.d(LOG_TAG, "COMMAND_VM_UPGRADE_CONTROL s failed");
            abortFotaWithClear();
        }
    }

    private void handleVmuPacketEvent(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "handleVmuPacketEvent");
        // A packet event without a packet is ignored, and the timer keeps running.
        if (event == null) {
            HostAppLog.d(LOG_TAG, "packet is null");
            return;
        }
        int opCode = event.getOpCode();
        FotaDetailLog.d(LOG_TAG, String.format("OpCode: 0x%02X", opCode));
        // Opcodes are matched as plain numbers with their names beside them; unknown opcodes are
        // logged and otherwise ignored.
        switch (opCode) {
            case 2: // UPDATE_START_CFM
                 receiveStartCfm(event);
                 break;
            case 3: // UPDATE_DATA_BYTES_REQ
                 receiveDataByteReq(event);
                 break;
            case 11: // UPDATE_TRANSFER_COMPLETE_IND
                 receiveTransferCompleteInd(event);
                 break;
            case 15: // UPDATE_COMMIT_REQ
                 receiveCommitReq(event);
                 break;
            case 18: // UPDATE_COMPLETE_IND
                 receiveCompleteInd(event);
                 break;
            case 8: // UPDATE_ABORT_CFM
                 receiveAbortCfm(event);
                 break;
            case 20: // UPDATE_SYNC_CFM
                 receiveSyncCfm(event);
                 break;
            case 17: // UPDATE_ERROR_WARN_IND
                 receiveErrorWarnInd(event);
                 break;
            default:
                 HostAppLog.d(LOG_TAG, "receive unsupported OpCode");
                 break;
        }

    }

    /**
     * The acknowledgement goes through EventRegistrationHandler, so callers first add VMU_PACKET
     * as a target and register that handler.
     */
    private void registerVmuPacketEvent() {
        FotaDetailLog.d(LOG_TAG, "registerVmuPacketEvent");
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_REGISTER_NOTIFICATION - VMU_PACKET");
        sendToAccessory(new EventRegistrationRequest(Gaia.EventId.VMU_PACKET));
    }

    /**
     * Like registration, the cancel acknowledgement is only acted on if VMU_PACKET was added as a
     * target and the handler registered first.
     */
    private void unregisterVmuPacketEvent() {
        FotaDetailLog.d(LOG_TAG, "unregisterVmuPacketEvent");
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_CANCEL_NOTIFICATION - VMU_PACKET");
        sendToAccessory(new CancelEventRequest(Gaia.EventId.VMU_PACKET));
    }

    /**
     * The response is routed by FotaMessageHandler, which enable registers.
     */
    private void sendVmuConnectReq() {
        FotaDetailLog.d(LOG_TAG, "sendVmuConnectReq");
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONNECT");
        sendToAccessory(new VmuConnectRequest());
    }

    private void sendVmuDisconnectReq() {
        FotaDetailLog.d(LOG_TAG, "sendVmuDisconnectReq");
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_DISCONNECT");
        sendToAccessory(new VmuDisconnectRequest());
    }

    private void receiveSyncCfm(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveSyncCfm");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_SYNC_CFM");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        cleanUpFotaTimeout();
        // The first data byte is mapped to ResumePoints and stored before the start request, so
        // receiveStartCfm can branch on it.
        ResumePoints resumePoints = ResumePoints.valueOf(event.getFirstData());
        setResumePoint(resumePoints);
        sendStartReq();
    }

    private void receiveStartCfm(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveStartCfm");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_START_CFM");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        cleanUpFotaTimeout();
        // Status 0 lets the upgrade continue from the stored resume point. The value 9 is logged
        // as the device not being ready, and any other value is a failed start; both abort.
        if (event.getFirstData() == 0) {
            FotaDetailLog.d(LOG_TAG, "current resume point: " + mResumePoints.name());
            switch (mResumePoints) {
                // If the accessory reports the upgrade already in progress, the bridge answers
                // with the in-progress response.
                case IN_PROGRESS:
                     sendInProgressResp();
                     break;
                case TRANSFER_COMPLETE:
                     // When resuming at TRANSFER_COMPLETE, the pendingRebootFine flag picks the
                     // response. If it is unset, a payload of 1 is sent and the state becomes
                     // FOTA_TRANSFER_COMPLETE; otherwise a payload of 0 is sent under the reboot
                     // timeout.
                     if (!mIsPendingRebootFine) {
                         sendTransferCompleteResp(false);
                         mFotaController.setFotaState(FotaStateType.FOTA_TRANSFER_COMPLETE);
                     } else {
                         setPendingRebootFine(true);
                         sendTransferCompleteResp(true);
                     }
                     break;
                case VALIDATION:
                // No request is sent from here for these resume points.
                case COMMIT:
                     break;
                default:
                     // Any other resume point restarts the data phase under the long transfer
                     // timeout.
                     setResumePoint(ResumePoints.DATA_TRANSFER);
                     mFotaController.startCommandInteraction(TRANSFER_INTERACTION_TIMEOUT_COUNT,
                             true);
                     sendStartDataReq();
                     break;
            }
        } else if (event.getFirstData() == 9) {
            HostAppLog.d(LOG_TAG, "device is not ready yet.");
            abortFotaWithClear();
        } else {
            HostAppLog.d(LOG_TAG, "update start failed");
            abortFotaWithClear();
        }
    }

    private void receiveDataByteReq(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveDataByteReq");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_DATA_BYTES_REQ");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        cleanUpFotaTimeout();
        // 4 bytes of requested length followed by 4 bytes of offset
        if (event.getData().length != 8) {
            HostAppLog.d(LOG_TAG, "packet format error");
            abortFotaWithClear();
        } else {
            // buildSendData clamps the requested length, applies any requested offset and marks
            // the last chunk. A null result means the image could not be read.
            byte[] sendData = buildSendData(event);
            if (sendData != null) {
                sendData(sendData);
                // Progress uses integer division after scaling by 100: with a 1000-byte image and
                // 250 bytes sent, the state reports 25 percent.
                mStartOffset += sendData.length;
                int per = (mStartOffset * 100) / mCurrentImage.getFirmwareSize();
                mFotaController.setFotaState(FotaStateType.FOTA_TRANSFERRING,
                        FotaStateTransferring.createParam(per));
            } else {
                HostAppLog.d(LOG_TAG, "send data build failed");
                abortFotaWithClear();
            }
        }
    }

    private void receiveTransferCompleteInd(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveTransferCompleteInd");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_TRANSFER_COMPLETE_IND");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        cleanUpFotaTimeout();
        // The transfer is done, so the state, the resume point and the interaction timeout move on
        // before answering.
        mFotaController.startCommandInteraction(TRANSFER_COMPLETE_INTERACTION_TIMEOUT_COUNT,
                true);
        mFotaController.setFotaState(FotaStateType.FOTA_TRANSFER_COMPLETE);
        setResumePoint(ResumePoints.TRANSFER_COMPLETE);
        // A background state answers with payload 0 under the reboot timeout. A foreground state
        // answers with payload 1, which also arms the pending-reboot flags.
        if (mFotaController.getFotaState().isBackground()) {
            sendTransferCompleteResp(true);
        } else {
            sendTransferCompleteResp(false);
        }
    }

    private void receiveCommitReq(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveCommitReq");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_COMMIT_REQ");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        // Only cancels the timer; no reply is sent for a commit request here.
        cleanUpFotaTimeout();
    }

    private void receiveCompleteInd(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveCompleteInd");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_COMPLETE_IND");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        cleanUpFotaTimeout();
        // The pending update is marked done and the session cleared before the VMU events are
        // cancelled. The cancel ack then leads to the VMU disconnect.
        mFotaController.startCommandInteraction(COMPLETE_INTERACTION_TIMEOUT_COUNT, true);
        mFotaController.completeCurrentPendingFotaUpdate();
        resetFota();
        mEventRegistrationHandler.addTargetEvent(Gaia.EventId.VMU_PACKET);
        registerMessageHandler(mAccessory, mEventRegistrationHandler);
        unregisterVmuPacketEvent();
    }

    private void receiveErrorWarnInd(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveErrorWarnInd");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_ERROR_WARN_IND");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        byte[] data = event.getData();
        // The first two data bytes are read big-endian: bytes 0x00 0x81 give 129.
        int errorcode = extractIntField(data, 0, 2, false);
        FotaDetailLog.d(LOG_TAG, String.format("Error code: 0x%02X", errorcode));
        cleanUpFotaTimeout();
        // Error code 129 goes through abortFota, which keeps session data, so the abort
        // confirmation normally starts a new sync. Every other code is handled as fatal.
        if (errorcode == 129) {
            abortFota();
        } else {
            fatalError(data);
        }
    }

    private void receiveAbortCfm(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "receiveAbortCfm");
        FotaDetailLog.d(LOG_TAG, "Receive EVENT_NOTIFICATION - VMU_PACKET: UPDATE_ABORT_CFM");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(event.getBytes()));
        cleanUpFotaTimeout();
        // Without the disconnect flag, an abort confirmation starts a new sync using the
        // still-loaded image. With the flag set, it clears the flag and cancels the VMU events to
        // end the session.
        if (!mIsNeedAbortWithDisconnect) {
            sendSyncReq();
        } else {
            mIsNeedAbortWithDisconnect = false;
            mEventRegistrationHandler.addTargetEvent(Gaia.EventId.VMU_PACKET);
            registerMessageHandler(mAccessory, mEventRegistrationHandler);
            unregisterVmuPacketEvent();
        }
    }

    private void sendSyncReq() {
        FotaDetailLog.d(LOG_TAG, "sendStartReq");
        byte[] val = null;
        try {
            // The MD5 digest covers the whole image stream; a digest failure is turned into an
            // IOException so both failure paths abort the same way.
            InputStream in = mCurrentImage.getInputStream();
            val = getMd5FromFile(in);
            in.close();
            if (val == null) {
                throw new IOException("md5 digest is not available");
            }
            // last 4 bytes of the MD5 digest identify the image
            int size = val.length - 4;
            byte[] data = new byte[4];
            putArrayField(val, size, data, 0, data.length, false);
            VMUPacket packet = new VMUPacket(19, data.length, data);
            FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_SYNC_REQ");
            FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
            sendToAccessory(new VmuControlRequest(packet));
        } catch (FotaImageException e) {
            HostAppLog.d(LOG_TAG, "get md5 failed", e);
            abortFotaWithClear();
        } catch (IOException e) {
            HostAppLog.d(LOG_TAG, "get md5 failed", e);
            abortFotaWithClear();
        }
    }

    private void sendStartReq() {
        FotaDetailLog.d(LOG_TAG, "sendStartReq");
        // The start request carries no payload; its confirmation is handled by receiveStartCfm.
        VMUPacket packet = new VMUPacket(1, 0, null);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_START_REQ");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
        sendToAccessory(new VmuControlRequest(packet));
    }

    private void sendStartDataReq() {
        FotaDetailLog.d(LOG_TAG, "sendStartDataReq");
        // Sent once when the data phase starts; the accessory then requests chunks with data byte
        // requests.
        VMUPacket packet = new VMUPacket(21, 0, null);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_START_DATA_REQ");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
        sendToAccessory(new VmuControlRequest(packet));
    }

    private void sendData(byte[] data) {
        FotaDetailLog.d(LOG_TAG, "sendData");
        // first byte is the last-packet flag
        byte[] dats = new byte[data.length + 1];
        // A 250-byte chunk becomes a 251-byte payload, with the flag set to 1 only for the chunk
        // that reaches the end of the image.
        if (mIsLastPacket) {
            dats[0] = 1;
        } else {
            dats[0] = 0;
        }
        putArrayField(data, 0, dats, 1, data.length, false);
        VMUPacket packet = new VMUPacket(4, dats.length, dats);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_DATA");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
        sendToAccessory(new VmuControlRequest(packet));
    }

    private void sendValidationDoneReq() {
        FotaDetailLog.d(LOG_TAG, "sendValidationDoneReq");
        // Sent after the last chunk is acknowledged; the accessory's answer is not handled as a
        // separate step here.
        VMUPacket packet = new VMUPacket(22, 0, null);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - IS_VALIDATION_DONE_REQ");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
        sendToAccessory(new VmuControlRequest(packet));
    }

    private void sendTransferCompleteResp(boolean isPendingReboot) {
        FotaDetailLog.d(LOG_TAG, "sendTransferCompleteResp");
        byte[] data = new byte[1];
        // The argument picks the one-byte payload. True sends 0 and starts the reboot interaction
        // timeout. False sends 1 and arms both pending-reboot flags, so the ack for this response
        // cancels VMU events and a later resume at TRANSFER_COMPLETE takes the other branch.
        if (isPendingReboot) {
            data[0] = 0;
            mFotaController.startCommandInteraction(REBOOT_INTERACTION_TIMEOUT_COUNT, true);
        } else {
            data[0] = 1;
            setNeedPendingReboot(true);
            setPendingRebootFine(true);
        }
        VMUPacket packet = new VMUPacket(12, data.length,
                data);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_TRANSFER_COMPLETE_RES");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
        sendToAccessory(new VmuControlRequest(packet));
    }

    private void sendInProgressResp() {
        FotaDetailLog.d(LOG_TAG, "sendInProgressResp");
        // The payload is a single zero byte.
        byte[] data = new byte[1];
        data[0] = 0;
        VMUPacket packet = new VMUPacket(14, data.length, data);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_IN_PROGRESS_RES");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
        sendToAccessory(new VmuControlRequest(packet));
    }

    private void sendAbortReq() {
        FotaDetailLog.d(LOG_TAG, "sendAbortReq");
        // Sent without a payload; its confirmation is handled by receiveAbortCfm according to
        // mIsNeedAbortWithDisconnect.
        VMUPacket packet = new VMUPacket(7, 0, null);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_ABORT_REQ");
        sendToAccessory(new VmuControlRequest(packet));
    }

    private void sendErrorWarnResp(byte[] data) {
        FotaDetailLog.d(LOG_TAG, "sendErrorWarnResp");
        // The received error data is echoed back with a declared length of 2, matching the
        // two-byte error field read in receiveErrorWarnInd.
        VMUPacket packet = new VMUPacket(31,
                                         2,
                                         data);
        FotaDetailLog.d(LOG_TAG, "Send COMMAND_VM_UPGRADE_CONTROL - UPDATE_ERROR_WARN_RES");
        FotaDetailLog.d(LOG_TAG, "VMUPacket: " + getStringFromBytes(packet.getBytes()));
        sendToAccessory(new VmuControlRequest(packet));
    }

    private byte[] buildSendData(VMUPacket event) {
        FotaDetailLog.d(LOG_TAG, "buildSendData");
        InputStream in = null;
        try {
            // The image is read into memory only on the first request of a transfer, or again
            // after the last chunk released it. Each load resets mStartOffset to 0.
            if (mFirmwareData == null) {
                mFirmwareSize = mCurrentImage.getFirmwareSize();
                in = mCurrentImage.getInputStream();
                mFirmwareData = new byte[mFirmwareSize];
                int readSize = 0;
                // The loop repeats reads until the buffer is full or the stream ends. If the
                // stream ends early, the rest of the buffer stays zero.
                while (readSize < mFirmwareSize) {
                    int count = in.read(mFirmwareData, readSize, mFirmwareSize - readSize);
                    if (count < 0) {
                        break;
                    }
                    readSize += count;
                }
                mStartOffset = 0;
            }
            // Both fields are 4-byte big-endian values. A length that reads as negative (top bit
            // set) or above 250 is clamped to 250, so a request for 512 bytes yields 250.
            int rLength = extractIntField(event.getData(), 0, 4, false);
            if (rLength < 0 || rLength > MAX_DATA_SIZE - 1) {
                FotaDetailLog.d(LOG_TAG, "requested length is adjusted to " + (MAX_DATA_SIZE - 1));
                rLength = MAX_DATA_SIZE - 1;
            }
            FotaDetailLog.d(LOG_TAG, "requested length: " + rLength);
            int rOffset = extractIntField(event.getData(), 4,
                                          4, false);
            FotaDetailLog.d(LOG_TAG, "requested offset: " + rOffset);
            // A positive offset is treated as a skip added to the current position, and only while
            // the result stays inside the image: start 500, offset 100, size 1000 gives 600.
            if (rOffset > 0 && (mStartOffset + rOffset < mFirmwareSize)) {
                FotaDetailLog.d(LOG_TAG, "startOffset is adjusted");
                mStartOffset += rOffset;
            }
            // The chunk is the last one when the remaining bytes fit: with size 1000, start 900
            // and length 250, the last-packet flag is set and the length becomes 100.
            if (mFirmwareSize - mStartOffset <= rLength) {
                setLastPacket(true);
                rLength = mFirmwareSize - mStartOffset;
            } else {
                setLastPacket(false);
            }
            // The buffer is reallocated only when the length changes, which usually happens only
            // for the final, shorter chunk.
            if (mSendData == null || mSendData.length != rLength) {
                mSendData = new byte[rLength];
            }
            // mStartOffset is not advanced here; receiveDataByteReq adds the chunk length after
            // sending.
            putArrayField(mFirmwareData, mStartOffset, mSendData, 0, rLength, false);
        } catch (FotaImageException e) {
            HostAppLog.e(LOG_TAG, "image data read error", e);
            // A read failure returns null, and the caller aborts the upgrade.
            mSendData = null;
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "image data read error", e);
            mSendData = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    HostAppLog.e(LOG_TAG, "close stream error", e);
                }
            }
            // After the last chunk the in-memory image is released; another data request would
            // reload it from the start.
            if (mIsLastPacket) {
                mFirmwareData = null;
            }
        }
        return mSendData;
    }

    private void clearData() {
        // Resets the session fields to their constructor values and drops the one-shot handlers
        // and event targets. FotaMessageHandler stays registered, and the abort timer and
        // controller state are left to the caller.
        HostAppLog.d(LOG_TAG, "clearData");
        mFirmwareData = null;
        mFirmwareSize = 0;
        setResumePoint(ResumePoints.DATA_TRANSFER);
        mCurrentImage = null;
        mVersion = "";
        mStartOffset = 0;
        mIsLastPacket = false;
        mIsNeedAbortWithDisconnect = false;
        setNeedPendingReboot(false);
        setPendingRebootFine(false);
        mSendData = null;
        unregisterMessageHandler(mAccessory, mVersionMessageHandler);
        unregisterMessageHandler(mAccessory, mBattreyMessageHandler);
        mEventRegistrationHandler.clearTargetEvent();
        unregisterMessageHandler(mAccessory, mEventRegistrationHandler);
    }

    private void resetFota() {
        // Used after a successful upgrade: the session is cleared and bonding, disabled in
        // commandFotaReady, is enabled again.
        HostAppLog.d(LOG_TAG, "resetFota");
        clearData();
        mAccessoryController.setBondDisabled(false);
    }

    private void abortFotaWithClear() {
        HostAppLog.d(LOG_TAG, "abortFotaWithClear");
        // clearData resets mIsNeedAbortWithDisconnect, so the flag must be set after it for the
        // abort confirmation to end the session.
        clearData();
        mIsNeedAbortWithDisconnect = true;
        // With the accessory gone no confirmation can arrive, so the command interaction is
        // finished here.
        if (!mAccessory.isConnected()) {
            mFotaController.finishCommandInteraction();
        }
        abortFota();
    }

    private void abortFota() {
        // Fails the upgrade and asks the accessory to abort, but keeps session data so the abort
        // confirmation can resync with the same image.
        HostAppLog.d(LOG_TAG, "abortFota");
        mAccessoryController.setBondDisabled(false);
        mFotaController.setFotaState(FotaStateType.FOTA_FAILED);
        sendAbortReq();
    }

    private void fatalError(byte[] errorcode) {
        HostAppLog.d(LOG_TAG, "fatalError");
        // The session is cleared and the error echoed back before the state is checked.
        clearData();
        mAccessoryController.setBondDisabled(false);
        sendErrorWarnResp(errorcode);
        FotaStateType type = mFotaController.getFotaState().getType();
        // During a reboot the resume point and pending-reboot marker are reset and an abort is
        // sent. In any other state the VMU packet events are cancelled, which leads to the
        // disconnect.
        if (type == FotaStateType.FOTA_REBOOTING) {
            mFotaController.setFotaState(FotaStateType.FOTA_FAILED);
            setResumePoint(ResumePoints.DATA_TRANSFER);
            setPendingRebootFine(false);
            sendAbortReq();
        } else {
            mFotaController.setFotaState(FotaStateType.FOTA_FAILED);
            mEventRegistrationHandler.addTargetEvent(Gaia.EventId.VMU_PACKET);
            registerMessageHandler(mAccessory, mEventRegistrationHandler);
            unregisterVmuPacketEvent();
        }
    }

    private void setResumePoint(ResumePoints resumePoints) {
        FotaDetailLog.d(LOG_TAG, "setResumePoint");
        // The null branch only covers the first call, made from the constructor before any resume
        // point exists.
        if (mResumePoints == null) {
            HostAppLog.d(LOG_TAG, "update resume point: "
                    + "null" + " -> " + resumePoints.name());
        } else {
            HostAppLog.d(LOG_TAG, "update resume point: "
                    + mResumePoints.name() + " -> " + resumePoints.name());
        }
        mResumePoints = resumePoints;
    }

    private void setLastPacket(boolean isLast) {
        FotaDetailLog.d(LOG_TAG, "setLastPacket");
        FotaDetailLog.d(LOG_TAG, "mIsLastPacket update: " + mIsLastPacket + "->" +  isLast);
        // Cleared by handleVmuControlResp once validation starts, and by clearData.
        mIsLastPacket = isLast;
    }

    private void setNeedPendingReboot(boolean pendingReboot) {
        FotaDetailLog.d(LOG_TAG, "setNeedPendingReboot");
        FotaDetailLog.d(LOG_TAG, "mIsNeedPendingReboot update: "
                      + mIsNeedPendingReboot + "->" +  pendingReboot);
        mIsNeedPendingReboot = pendingReboot;
    }

    private void setPendingRebootFine(boolean fine) {
        FotaDetailLog.d(LOG_TAG, "setPendingRebootFine");
        FotaDetailLog.d(LOG_TAG, "mIsPendingRebootFine update: "
                      + mIsPendingRebootFine + "->" +  fine);
        mIsPendingRebootFine = fine;
    }

    private boolean compareFirmwareVersion(Xer10FotaImage image, String name) {
        FotaDetailLog.d(LOG_TAG, "compareFirmwareVersion");
        // Returns true when the image version equals the accessory's version, ignoring case,
        // meaning no update is needed for that image.
        String xmlName = image.getVersion();
        HostAppLog.d(LOG_TAG, "current version: " + name + ", image version: " + xmlName);
        return xmlName.equalsIgnoreCase(name);
    }

    private boolean checkFwVersionFormat(String fotaVersionStr) {
        FotaDetailLog.d(LOG_TAG, "checkFwVersionFormat");
        HostAppLog.d(LOG_TAG, "current firmware version: " + fotaVersionStr);
        boolean adjustedfotaVersionStr = true;
        // Accepts exactly three dot-separated parts that Integer.parseInt can read. For example,
        // "1.2.3" passes, "1.2" fails on size and "1.2.x" fails on characters, while "1.2.3."
        // passes because split drops trailing empty strings.
        String[] fotaVersions = fotaVersionStr.split("\\.");
        if (fotaVersions.length == 3) {
            for (String str:fotaVersions) {
                try {
                    Integer.parseInt(str);
                } catch(NumberFormatException e) {
                    HostAppLog.e(LOG_TAG, "firmware version format error(char)");
                    adjustedfotaVersionStr = false;
                    break;
                }
            }
        } else {
            HostAppLog.e(LOG_TAG, "firmware version format error(size)");
            adjustedfotaVersionStr = false;
        }
        return adjustedfotaVersionStr;
    }

    private FotaBatteryStatus createFotaBatteryStatus(int batteryLevel) {
        FotaDetailLog.d(LOG_TAG, "createFotaBatteryStatus");
        HostAppLog.d(LOG_TAG, "batteryLevel: " + batteryLevel);
        // A level of 30 gives OK and 29 gives DEVICE_TOO_LOW.
        return (batteryLevel >= FOTA_MIN_REQUIRED_DEVICE_BATTERY) ? FotaBatteryStatus.OK
                : FotaBatteryStatus.DEVICE_TOO_LOW;
    }

    private void commandFotaReady() {
        // Bonding is disabled for the length of the session; every failure and completion path
        // enables it again.
        mAccessoryController.setBondDisabled(true);
        mAccessory.registerConnectionStateListener(this);
        // The image to send is the controller's next pending update, which is cast to the Xer10
        // image type.
        mCurrentImage = (Xer10FotaImage)mFotaController.getNextPendingFotaUpdate();
        if (mCurrentImage != null) {
            FotaStateType type = mFotaController.getFotaState().getType();
            // An upgrade resuming after a reboot keeps its FOTA_REBOOTING state; every other start
            // moves to preparing.
            if (type != FotaStateType.FOTA_REBOOTING) {
                mFotaController.setFotaState(FotaStateType.FOTA_PREPARING_TO_TRANSFER);
            }
        } else {
            HostAppLog.d(LOG_TAG, "get current image failed");
            abortFotaWithClear();
        }
    }

    /**
     * Get value of integer data.
     * @param data target data
     * @param srcstart start point
     * @param len specified length
     * @param isLittleEndian endian flag(big=false, little=true)
     * @return result of conversion
     */
    public static int extractIntField(byte[] data, int srcstart, int len, boolean isLittleEndian) {
        // A length of 0 returns 0. Indexes past the end of data throw
        // ArrayIndexOutOfBoundsException.
        if (len < 0 || len > BYTES_IN_INT) {
            throw new IndexOutOfBoundsException("Length must be between 0 and " + BYTES_IN_INT);
        }
        int result = 0;
        // The shift starts at the position of the most significant byte: for len 4 it is 24, then
        // it drops by 8 each step.
        int offset = (len - 1) * Byte.SIZE;
        if (isLittleEndian) {
            for(int i = (len + srcstart - 1); i >= srcstart; i--) {
                result = result | ((data[i] & 0xff) << offset);
                offset -= Byte.SIZE;
            }
        } else {
            // Big-endian: bytes 0x00 0x00 0x01 0x02 give 258. In the little-endian loop above the
            // last byte is most significant, so 0x01 0x02 with length 2 gives 513.
            for(int i = srcstart; i < (srcstart + len); i++) {
                result = result | ((data[i] & 0xff) << offset);
                offset -= Byte.SIZE;
            }
        }
        return result;
    }

    /**
     * Array data copied to specified point.
     * @param src target data
     * @param srcstart start point of copy source
     * @param dst target data
     * @param dststart start point of copy destination
     * @param len specified length
     * @param isLittleEndian endian flag(big=false, little=true)
     */
    public static void putArrayField(byte[] src, int srcstart, byte[] dst,
                                     int dststart, int len, boolean isLittleEndian) {
        // Little-endian copies reverse the byte order: 01 02 03 becomes 03 02 01. Big-endian
        // copies keep the order.
        if (isLittleEndian) {
            // little endian
            int srcPos = srcstart + len - 1;
            for (int dstPos = dststart; dstPos < dststart + len; dstPos++) {
                dst[dstPos] = src[srcPos];
                srcPos--;
            }
        } else {
            // big endian
            System.arraycopy(src, srcstart, dst, dststart, len);
        }
    }

    /**
     * Reads the stream in 1024-byte blocks until read returns -1 and digests every byte read. Any
     * exception returns null instead of a digest, and the stream is left open for the caller to
     * close.
     */
    private byte[] getMd5FromFile(InputStream in) {
        byte[] buffer = new byte[1024];
        int dataSize = 0;
        MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                while (dataSize != -1) {
                    dataSize = in.read(buffer);
                    if (dataSize > 0) {
                        digest.update(buffer, 0, dataSize);
                    }
                }
                return digest.digest();
            } catch (Exception e) {
                return null;
            }
    }

    /**
     * Formats each byte as two lowercase hex digits with a trailing space, for debug logs: {1, -1}
     * gives "0x01 0xff ".
     */
    private String getStringFromBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        String str = "";
        int length = bytes.length;
        for(int i = 0; i < length; i++) {
            str += String.format("0x%02x ", bytes[i]);
        }
        return str;
    }

    @Override
    public int getMinRequiredDeviceBatteryLevel() {
        // Same 30 percent threshold that createFotaBatteryStatus applies.
        return FOTA_MIN_REQUIRED_DEVICE_BATTERY;
    }

    @Override
    public int getMinRequiredPhoneBatteryLevel() {
        return FOTA_MIN_REQUIRED_PHONE_BATTERY;
    }

}
