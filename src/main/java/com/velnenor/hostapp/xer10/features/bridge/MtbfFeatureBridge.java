/*
 * Ties accessory device-info updates to crash reporting. Once the bridge is enabled, each
 * device-info change that carries at least one version stores a firmware version and asks the last
 * connected accessory for its last crash reason. The accessory's reply comes back through the
 * message listener. A successful reply sends status info, and crash info too when the accessory
 * reports a crash, both through MtbfController.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.GetLastCrashReasonRequest;
import com.velnenor.hostapp.xer10.commands.GetLastCrashReasonResponse;
import com.velnenor.hostapp.xer10.mtbf.MtbfController;

import java.util.Set;

/**
 * Sends the accessory status info and, after a crash, the crash info.
 */
public class MtbfFeatureBridge implements AccessoryFeatureBridge {
    private boolean mIsEnabled;
    /**
     * The device-info listener sets this before each crash-reason request, so a response uses the
     * version from the latest change.
     */
    private String mFirmwareVersion;

    private AccessoryController<Command> mAccessoryController;
    private DeviceInfoController mDeviceInfoController;
    private MtbfController mMtbfController;
    private final DeviceInfoListener mDeviceInfoListener = new DeviceInfoListener() {

        @Override
        public void onChange(DeviceInfo deviceInfo) {
            Set<DevicePartVersion> versions = deviceInfo.getVersions();
            // A null or empty version set sends nothing and keeps the previous firmware version.
            if (versions != null && versions.size() > 0) {
                DevicePartVersion[] versionsArray = versions
                        .toArray(new DevicePartVersion[versions.size()]);
                // The version comes from whichever element the set yields first, so with several
                // part versions the choice depends on the set's iteration order.
                mFirmwareVersion = versionsArray[0]
                        .getVersion();

                // Every qualifying device-info change posts a fresh request, so status info is
                // sent once for each change whose response succeeds.
                mAccessoryController
                .getLastAccessory()
                .post(new GetLastCrashReasonRequest());
            }
        }
    };

    private final AccessoryMessageListener<Command> mAccessoryMessageListener = new AccessoryMessageListener<Command>() {

        @Override
        public void onMessageReceived(Command command) {
            // Only crash-reason responses are handled, and other command types are ignored.
            switch (command.getType()) {
                case GET_LAST_CRASH_REASON_RESPONSE:
                    GetLastCrashReasonResponse response = (GetLastCrashReasonResponse) command;
                    handleLastCrashReasonResponse(response);
                    break;
                default:
                    break;
            }
        }
    };

    public MtbfFeatureBridge(
            AccessoryController<Command> accessoryController,
            DeviceInfoController deviceInfoController,
            MtbfController mtbfController) {
        mAccessoryController = accessoryController;
        mDeviceInfoController = deviceInfoController;
        mMtbfController = mtbfController;
    }

    @Override
    public void enable() {
        if (!mIsEnabled) {
            mIsEnabled = true;
            // Both listeners are registered together here and removed together in disable, and
            // mIsEnabled keeps either from being added twice.
            mAccessoryController
            .getLastAccessory()
            .registerMessageListener(mAccessoryMessageListener);
            mDeviceInfoController.registerListener(mDeviceInfoListener);
        }
    }

    @Override
    public void disable() {
        if (mIsEnabled) {
            mIsEnabled = false;
            mAccessoryController.getLastAccessory().unregisterMessageListener(
                    mAccessoryMessageListener);
            mDeviceInfoController.unregisterListener(mDeviceInfoListener);
        }
    }

    private void handleLastCrashReasonResponse(GetLastCrashReasonResponse response) {
        if (response.isSucceed()) {
            // The address is read from the last accessory at the time the response is handled.
            String deviceAddress = mAccessoryController.getLastAccessory()
                    .getAddress()
                    .toString();

            mMtbfController.sendAccessoryStatusInfo(
                    mFirmwareVersion,
                    deviceAddress);

            // Crash info is only ever sent after status info, and neither is sent when the
            // response did not succeed.
            if (response.isCrashed()) {
                mMtbfController.sendAccessoryCrashInfo(
                        response.getCrashReasonId(),
                        mFirmwareVersion,
                        deviceAddress);
            }
        }
    }
}
