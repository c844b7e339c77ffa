/*
 * Shows the dialog displayed while the phone rings so it can be found, hosted by
 * FindphoneAlertActivity. Creating the dialog registers a receiver for screen-off and
 * close-system-dialogs broadcasts, disables the keyguard and starts FindphoneAlertService with a
 * start action. The stop button, a cancel, or a close-system-dialogs broadcast each clear the
 * activity's show flag and call sendStopIntent, which stops the service, unregisters the receiver
 * and re-enables the keyguard. onDestroy repeats that cleanup, and the null checks make each
 * release happen once. A screen-off broadcast instead sends a local broadcast asking for
 * vibration.
 */
package jp.co.draratro.agent.client.fragments.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;
import jp.co.draratro.agent.service.FindphoneAlertService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog shown while the phone is ringing to be found.
 */
public class FindphoneAlertFragment extends DialogFragment {

    private final Logger mLogger = LoggerFactory.getLogger(FindphoneAlertFragment.class);
    /**
     * Set in onAttach, which runs before onCreateDialog, and used by every later step, so a host
     * of any other class fails at the cast.
     */
    private FindphoneAlertActivity mActivity;
    KeyguardManager mKeyguardManager;
    /**
     * Non-null only while this fragment holds the keyguard disabled; reenableKeyguard resets it so
     * the keyguard is re-enabled at most once.
     */
    KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Non-null only while registered on the application context; it is nulled after unregistering,
     * because unregistering a receiver twice throws IllegalArgumentException.
     */
    private WakeLockReceiver mWakeLockReceiver;

    /**
     * Get an activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLogger.debug("onAttach");
        mActivity = FindphoneAlertActivity.class.cast(activity);
        // getSystemService can return null, which is why the lock is only created after the null
        // check below.
        mKeyguardManager = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Create a dialog to be displayed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mLogger.debug("onCreateDialog is called.");

        // Skips registration when the dialog is rebuilt while a receiver from an earlier build is
        // still registered.
        if (mWakeLockReceiver == null) {
            mWakeLockReceiver = new WakeLockReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Registered on the application context, so the unregister calls below must use that
            // same context.
            mActivity.getApplicationContext().registerReceiver(mWakeLockReceiver, filter);
        }

        // Creates one lock per disable cycle, so repeated dialog builds do not stack keyguard
        // disables.
        if (mKeyguardManager != null && mKeyguardLock == null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("Keyguard_Lock_Test");
            mKeyguardLock.disableKeyguard();
        }

        // The service start request is sent each time the dialog is built, including rebuilds.
        startAlert();

        PackageManager pm = mActivity.getPackageManager();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(pm.getApplicationLabel(mActivity.getApplicationInfo()));
        builder.setMessage(R.string.sagent_findphone_finding);
        builder.setPositiveButton(R.string.sagent_btn_stopringing,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the activity's flag first so the activity does not show the
                        // dialog again after ringing stops.
                        mActivity.setNeedShowDialog(false);
                        sendStopIntent();
                    }
                });
        // Back press or a touch outside leads to onCancel, which stops ringing the same way the
        // button does.
        builder.setCancelable(true);

        return builder.create();
    }

    @Override
    public void onStop() {
        mLogger.debug("onStop is called.");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy is called.");
        super.onDestroy();
        // Covers a destroy without a prior stop; after sendStopIntent the field is already null
        // and this block is skipped.
        if (mWakeLockReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(mWakeLockReceiver);
            mWakeLockReceiver = null;
        }
        // Does nothing if the keyguard was already re-enabled by sendStopIntent.
        reenableKeyguard();
    }

    /**
     * Method. Called when a dialog is cancelled
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mLogger.debug("onCancel is called.");
        super.onCancel(dialog);
        mActivity.setNeedShowDialog(false);
        sendStopIntent();
    }

    /**
     * Start the alert service.
     */
    private void startAlert() {
        mLogger.debug("startAlert is called.");
        Intent intentService = new Intent(mActivity, FindphoneAlertService.class);
        intentService.setAction("findphone.start");
        mActivity.startService(intentService);
    }

    /**
     * Stop the alert service and unregister the receiver.
     */
    private void sendStopIntent() {
        mLogger.debug("sendStopIntent is called.");
        Intent intent = new Intent(mActivity, FindphoneAlertService.class);
        intent.setAction("findphone.stop");
        // Stopping the service, releasing the receiver and re-enabling the keyguard are grouped
        // here so each stop path gets the same cleanup.
        mActivity.stopService(intent);

        if (mWakeLockReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(mWakeLockReceiver);
            mWakeLockReceiver = null;
        }
        reenableKeyguard();
    }

    /**
     * Re-enable the keyguard disabled in onCreateDialog.
     */
    @SuppressWarnings("deprecation")
    private void reenableKeyguard() {
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }

    /**
     * Send a local broadcast to request vibration start.
     */
    private void sendStartVibrateIntent() {
        mLogger.debug("sendStartVibrateIntent is called.");
        Intent broadcast = new Intent("findphone.start.vibrate");
        // Limits the broadcast to this app's package; it goes through LocalBroadcastManager, so
        // only receivers registered there get it.
        broadcast.setPackage(mActivity.getPackageName());
        LocalBroadcastManager.getInstance(mActivity.getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * Receiver of screen off and system dialog close broadcasts.
     */
    private class WakeLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.debug("Received intent :{}", action);
            // Screen off does not stop ringing; it only requests vibration.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                sendStartVibrateIntent();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                mActivity.setNeedShowDialog(false);
                sendStopIntent();
            }
        }
    }
}
