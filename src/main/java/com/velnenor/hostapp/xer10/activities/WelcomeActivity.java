/*
 * Decides at launch where the app starts, based on whether the Bluetooth adapter is on, whether
 * the tutorial progress is completed, whether the last accessory is bonded and whether TTS
 * language data is downloaded. Most combinations forward to the first page or the connecting page
 * and finish this activity. AgreementFragment is shown only when the tutorial is not completed and
 * TTS data is not downloaded, whatever the Bluetooth state. In that case the activity stays until
 * the tutorial progress preference changes, which closes it.
 */
package com.velnenor.hostapp.xer10.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.AgreementFragment;

public class WelcomeActivity extends TutorialBaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        // Case 1: BT Adapter off
        if (!btAdapter.isEnabled()) {
            if (isTutorialProgressCompleted()) {
                // Tutorial completed -> first page
                startFirstPage();
                return;
            } else {
                if (isTtsLanguageDataDownloaded()) {
                    // Tutorial not completed, TTS data downloaded -> connecting page
                    startConnectingPage();
                    return;
                }
            }
        } else { // Case2: BT Adapter on
            if (isTutorialProgressCompleted()) {
                if (!isLastAccessoryBonded()) {
                    // With the adapter on, a completed tutorial and no bond to the last accessory,
                    // the stored address is cleared before reconnecting from scratch.
                    getAddressStorage().clearAddress();
                    // Go connecting page
                    startConnectingPage();
                    return;
                } else {
                    // Go first page
                    startFirstPage();
                    return;
                }
            } else {
                if (isTtsLanguageDataDownloaded()) {
                    // Go connecting page
                    startConnectingPage();
                    return;
                }
            }
        }

        // The listener is registered only on the fall-through path; onDestroy unregisters it on
        // every path.
        getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);

        replaceFragment(false, android.R.id.content, new AgreementFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * These four tutorial button callbacks are deliberately empty here.
     */
    @Override
    public void onBackButtonClick(View view) {
        // Nothing to do
    }

    @Override
    public void onNextButtonClick(View view) {
        // Nothing to do
    }

    @Override
    public void onSkipButtonClick(View view) {
        // Nothing to do
    }

    @Override
    public void onDoneButtonClick(View view) {
        // Nothing to do
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any change to the tutorial progress key finishes the activity, whatever the new value
        // is.
        if (getString(R.string.tutorial_progress_preference_key).equals(key)) {
            finish();
        }
    }

    /**
     * Both start helpers call finish() so this routing screen does not stay on the back stack.
     */
    private void startFirstPage() {
        Intent intent = new Intent(this, Xer10FirstPageActivity.class);
        startActivity(intent);
        finish();
    }

    private void startConnectingPage() {
        Intent intent = new Intent(this, OnboardingActivity.class);
        startActivity(intent);
        finish();
    }
}
