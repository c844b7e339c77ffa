/*
 * Keeps the latest Bluetooth headset and A2DP control states, the connected device type, the
 * mic/speaker selection, the audio focus and the wearing status, and derives one availability flag
 * from the device type and wearing status. Bluetooth updates arrive through the inner listener,
 * which getBtManagerStatesListener hands out to whoever reports them; wearing status arrives
 * separately through setAccessoryStatus. Each accepted change posts a matching AccessoryEvent on
 * the model event bus and then rechecks availability, which posts AVAILABLE_STATUS_CHANGED only
 * when the flag flips. Changes are detected by reference identity, so a new but equal state object
 * still counts as a change.
 */
package jp.co.draratro.agent.client.model.Accessory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.co.draratro.agent.BtDeviceSupportInfo;
import jp.co.draratro.agent.client.audio.AudioFocusChange;
import jp.co.draratro.agent.client.audio.bt.BtA2dpControlStates;
import jp.co.draratro.agent.client.audio.bt.BtA2dpStates;
import jp.co.draratro.agent.client.audio.bt.BtConnectionState;
import jp.co.draratro.agent.client.audio.bt.BtController;
import jp.co.draratro.agent.client.audio.bt.BtDeviceType;
import jp.co.draratro.agent.client.audio.bt.BtHeadsetAudioState;
import jp.co.draratro.agent.client.audio.bt.BtHeadsetControlAudioConnectionRequestState;
import jp.co.draratro.agent.client.audio.bt.BtHeadsetControlStates;
import jp.co.draratro.agent.client.audio.bt.BtHeadsetStates;
import jp.co.draratro.agent.client.audio.bt.BtManagerStatesListener;
import jp.co.draratro.agent.client.model.BaseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model of the Accessory(Headset) connects via Bluetooth
 */
public class AccessoryModel extends BaseModel {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    // listener
    private final BtManagerStatesListener mBtManagerStatesListener = new BtManagerStatesListenerImpl();
    // BtManager States
    private BtHeadsetControlStates mHeadsetControlStates;
    private BtA2dpControlStates mA2dpControlStates;
    /**
     * Stays null until the first onDeviceChanged callback; checkAvailable treats null as no
     * device.
     */
    private BtDeviceType mDeviceType;
    /**
     * Cleared to false whenever the device type changes, so a selection never carries over to a
     * different headset.
     */
    private boolean mIsPhoneMicSpeakerSelected;
    /**
     * Cached result of checkAvailable; only updateAvailableStatus writes it, which is what lets it
     * post an event on flips only.
     */
    private boolean mAvailableStatus;

    private AccessoryWearingStatus mWearingStatus;
    private AudioFocusChange mAudioFocusChange;

    /**
     * ctor.
     *
     * @param context
     *         the Context
     */
    public AccessoryModel(@NonNull final Context context) {
        super(context);
        // Seeds both control states as disconnected, so the @NonNull getters return a value before
        // any Bluetooth callback arrives.
        this.mHeadsetControlStates = new BtHeadsetControlStates(new BtHeadsetStates(null, null, null, BtConnectionState.DISCONNECTED, BtHeadsetAudioState.DISCONNECTED), BtHeadsetControlAudioConnectionRequestState.DISCONNECTED);
        this.mA2dpControlStates = new BtA2dpControlStates(new BtA2dpStates(null, null, null, BtConnectionState.DISCONNECTED));
        this.mWearingStatus = new AccessoryWearingStatus(false);
        this.mAudioFocusChange = AudioFocusChange.LOSS;
        // Computes the initial flag from a null device type and a not-worn status; because the
        // field starts false, an event is posted here only if that first check comes out true.
        updateAvailableStatus();
    }

    /**
     * get {@link BtManagerStatesListener}
     *
     * @return a {@link BtManagerStatesListener} instance
     */
    @NonNull
    public BtManagerStatesListener getBtManagerStatesListener() {
        return this.mBtManagerStatesListener;
    }

    @NonNull
    public BtHeadsetControlStates getHeadsetControlStates() {
        return this.mHeadsetControlStates;
    }

    @NonNull
    public BtA2dpControlStates getA2dpControlStates() {
        return this.mA2dpControlStates;
    }

    @Nullable
    public BtDeviceType getDeviceType() {
        return this.mDeviceType;
    }

    public boolean isPhoneMicSpeakerSelected() {
        return this.mIsPhoneMicSpeakerSelected;
    }

    /**
     * Only AccessoryWearingStatus instances are taken; null and other AccessoryStatus types fail
     * isInstance and are ignored. Passing the same object again does nothing, while a new object
     * with the same worn value replaces the old one and rechecks availability without flipping it.
     */
    public void setAccessoryStatus(final AccessoryStatus status) {
        if (AccessoryWearingStatus.class.isInstance(status)) {
            AccessoryWearingStatus wearingStatus = AccessoryWearingStatus.class.cast(status);
            if (this.mWearingStatus != wearingStatus) {
                this.mWearingStatus = wearingStatus;
                this.mLogger.debug("setAccessoryStatus: {}", this.mWearingStatus);
                updateAvailableStatus();
            }
        }
    }

    public boolean isAvailable() {
        return this.mAvailableStatus;
    }

    public AudioFocusChange getAudioFocusChange() {
        return this.mAudioFocusChange;
    }

    /**
     * Posting only when the value changes means repeated rechecks from the many callbacks never
     * send duplicate AVAILABLE_STATUS_CHANGED events.
     */
    private void updateAvailableStatus() {
        boolean available = checkAvailable();
        if (this.mAvailableStatus != available) {
            this.mAvailableStatus = available;
            this.mLogger.debug("update available state: {}", this.mAvailableStatus);
            postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.AVAILABLE_STATUS_CHANGED));
        }
    }

    /**
     * Availability depends only on the device type and wearing status. Example: with device type
     * KIZI and a not-worn status, the result is false if Kizi reports supported; a later worn
     * status makes it true and posts AVAILABLE_STATUS_CHANGED.
     */
    private boolean checkAvailable() {
        BtDeviceSupportInfo supportInfo = getBtDeviceSupportInfo();
        // supportInfo is never null here, because getBtDeviceSupportInfo starts from NoDevice.
        this.mLogger.debug("connected device: {}", supportInfo.toString());
        if (!supportInfo.isSupported()) {
            this.mLogger.debug("device is not supported");
            return false;
        }
        if (supportInfo == BtDeviceSupportInfo.Kizi) {
            return this.mWearingStatus.isWorn();
        }
        return true;
    }

    private BtDeviceSupportInfo getBtDeviceSupportInfo() {
        // A null device type, or any type not matched below, falls through to NoDevice.
        BtDeviceSupportInfo supportInfo = BtDeviceSupportInfo.NoDevice;
        if (this.mDeviceType == BtDeviceType.GENERIC) {
            supportInfo = BtDeviceSupportInfo.Generic;
        } else if (this.mDeviceType == BtDeviceType.KIZI) {
            supportInfo = BtDeviceSupportInfo.Kizi;
        } else if (this.mDeviceType == BtDeviceType.AMURO) {
            supportInfo = BtDeviceSupportInfo.Amuro;
        }
        return supportInfo;
    }

    /**
     * The callbacks write the outer model's fields directly and post through its postEvent, so
     * every listener update lands in this one model's state.
     */
    private final class BtManagerStatesListenerImpl implements BtManagerStatesListener {

        @Override
        public void onHeadsetControlStatesChanged(@NonNull final BtHeadsetControlStates headsetControlStates) {
            // A reference comparison, so an equal but distinct states object is still stored and
            // announced.
            if (AccessoryModel.this.mHeadsetControlStates != headsetControlStates) {
                AccessoryModel.this.mHeadsetControlStates = headsetControlStates;
                postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.HEADSET_CONTROL_STATE_CHANGED));
                updateAvailableStatus();
            }
        }

        @Override
        public void onA2dpControlStatesChanged(@NonNull final BtA2dpControlStates a2dpControlStates) {
            if (AccessoryModel.this.mA2dpControlStates != a2dpControlStates) {
                AccessoryModel.this.mA2dpControlStates = a2dpControlStates;
                postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.A2DP_CONTROL_STATE_CHANGED));
                updateAvailableStatus();
            }
        }

        @Override
        public void onDeviceChanged(@NonNull final BtController btController) {
            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() enter");

            BtDeviceType btDeviceType = btController.getDeviceType();
            if (AccessoryModel.this.mDeviceType != btDeviceType) {
                AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() btDeviceType:{}->{} then postEvent", AccessoryModel.this.mDeviceType, btDeviceType);
                AccessoryModel.this.mDeviceType = btDeviceType;
                // The selection is reset here without posting MIC_SPEAKER_SELECTION_CHANGED;
                // HEADSET_DEVICE_CHANGED is the only event listeners get for this reset.
                AccessoryModel.this.mIsPhoneMicSpeakerSelected = false;
                postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.HEADSET_DEVICE_CHANGED));
                updateAvailableStatus();
            } else {
                AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() btDeviceType:{}->{} then skip", AccessoryModel.this.mDeviceType, btDeviceType);
            }

            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onDeviceChanged() leave");
        }

        @Override
        public void onMicSpeakerSelectionChanged(final boolean isPhoneMicSpeakerSelected) {
            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged(isPhoneMicSpeakerSelected:{}) enter", isPhoneMicSpeakerSelected);

            if (AccessoryModel.this.mIsPhoneMicSpeakerSelected != isPhoneMicSpeakerSelected) {
                AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged() isPhoneMicSpeakerSelected:{}->{} then postEvent", AccessoryModel.this.mIsPhoneMicSpeakerSelected, isPhoneMicSpeakerSelected);
                AccessoryModel.this.mIsPhoneMicSpeakerSelected = isPhoneMicSpeakerSelected;
                postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.MIC_SPEAKER_SELECTION_CHANGED));
                updateAvailableStatus();
            } else {
                AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged() isPhoneMicSpeakerSelected:{}->{} then skip", AccessoryModel.this.mIsPhoneMicSpeakerSelected, isPhoneMicSpeakerSelected);
            }

            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onMicSpeakerSelectionChanged() leave");
        }

        /**
         * Unlike the other state callbacks there is no change check, so AUDIO_FOCUS_CHANGE is
         * posted on every call, even when the focus value is unchanged.
         */
        @Override
        public void onAudioFocusChange(@NonNull AudioFocusChange audioFocusChange) {
            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onAudioFocusChange() enter");

            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onAudioFocusChange() audioFocusChange:{}->{} then postEvent", AccessoryModel.this.mAudioFocusChange, audioFocusChange);
            AccessoryModel.this.mAudioFocusChange = audioFocusChange;
            postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.AUDIO_FOCUS_CHANGE));
            updateAvailableStatus();

            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onAudioFocusChange() leave");
        }

        @Override
        public void onHeadsetAudioDisconnectedUnexpectedly() {
            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedUnexpectedly() enter");
            // Carries no state of its own; the event alone tells listeners that headset audio
            // dropped.
            postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.HEADSET_AUDIO_DISCONNECTED_UNEXPECTEDLY));
            updateAvailableStatus();
            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedUnexpectedly() leave");
        }

        @Override
        public void onHeadsetAudioDisconnectedByGoogleNow() {
            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedByGoogleNow() enter");
            postEvent(new AccessoryEvent(AccessoryEvent.AccessoryEventType.HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW));
            updateAvailableStatus();
            AccessoryModel.this.mLogger.debug("BtManagerStatesListenerImpl#onHeadsetAudioDisconnectedByGoogleNow() leave");
        }
    }
}
