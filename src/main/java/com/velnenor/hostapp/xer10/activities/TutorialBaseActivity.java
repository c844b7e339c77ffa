/*
 * An abstract layer between StepperControlActivity and the concrete tutorial activities. On
 * Lollipop and later it colors the status and navigation bars, and it creates a
 * TutorialSettingsManager to which most helpers here delegate TTS language, download state and
 * tutorial progress. It implements setStepProgress by saving the flag through that manager. It
 * also provides accessory helpers that check the Bluetooth bond of the last accessory and build
 * persistent address storage.
 */
package com.velnenor.hostapp.xer10.activities;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import jp.co.draratro.agent.client.publicapi.tutorialhelper.SAgentTutorialHelper;

/**
 * Xer10 base tutorial activity.
 * Provides shared tutorial settings and accessory helpers.
 */
public abstract class TutorialBaseActivity extends StepperControlActivity {

    private TutorialSettingsManager mTutorialSettingsManager;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Add color to status and navigation bar on Lollipop
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to draw the bar colors
            // set on the next two lines.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.xea10_color_primary));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.xea10_color_primary));
        }

        // mTutorialSettingsManager stays null until here, so none of the delegating helpers may
        // run before this point in onCreate.
        Context context = getApplicationContext();
        mTutorialSettingsManager = new TutorialSettingsManager(context);
    }

    protected boolean isTtsLanguageDataDownloaded() {
        return mTutorialSettingsManager.isTtsLanguageDataDownloaded();
    }

    protected boolean isTutorialProgressCompleted() {
        return mTutorialSettingsManager.isTutorialProgressCompleted();
    }

    /**
     * Returns false when the last accessory has no address. Otherwise it looks up the device by
     * that address and returns true only for BOND_BONDED, so BOND_BONDING counts as not bonded.
     * getRemoteDevice throws IllegalArgumentException for a malformed address string.
     */
    protected boolean isLastAccessoryBonded() {
        AccessoryController accessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", getApplication());
        AccessoryAddress address = accessoryController.getLastAccessory().getAddress();
        if (address != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bluetoothManager.getAdapter();

            BluetoothDevice device = adapter.getRemoteDevice(address.toString());
            int bondState = device.getBondState();
            return (bondState == BluetoothDevice.BOND_BONDED);
        }

        return false;
    }

    /**
     * DEFAULT_TTS_LANGUAGE_ID means no language has been chosen and falls back to ENGLISH_US. For
     * example, stored -1 gives 0, and stored 3 gives 3.
     */
    protected int getSelectedTtsLanguageId() {
        int id = mTutorialSettingsManager.getSelectedTtsLanguageId();
        if (id == TutorialSettingsManager.DEFAULT_TTS_LANGUAGE_ID) {
            id = SAgentTutorialHelper.Language.ENGLISH_US;
        }
        return id;
    }

    protected void setTtsLanguageDataDownloadedState(boolean state) {
        mTutorialSettingsManager.setTtsLanguageDataDownloadedState(state);
    }

    @Override
    public void setStepProgress(boolean completed) {
        mTutorialSettingsManager.setTutorialProgress(completed);
    }

    protected SharedPreferences getDefaultPreferences() {
        return mTutorialSettingsManager.getDefaultPreferences();
    }

    /**
     * Opens the system prompt that asks the user to turn Bluetooth on. startActivity is used, so
     * no result comes back here.
     */
    protected void requestEnableBluetooth() {
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * Builds a new storage wrapper on each call.
     */
    protected AccessoryAddressStorage getAddressStorage() {
        return new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(this));
    }

}
