/*
 * Shows the find-phone alert dialog or sends the user to the app's launcher screen, depending on a
 * static flag that other code sets through setNeedShowDialog. While the activity is alive it
 * listens on the local broadcast manager for ACTION_FINISH, which PhoneAlert.stop sends, and
 * closes itself when that arrives. The receiver is registered in onCreate and unregistered either
 * by itself on the finish broadcast or in onDestroy, whichever comes first; nulling the field
 * keeps the second path from unregistering it twice.
 */
package jp.co.draratro.agent.client.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.draratro.agent.client.apps.ApplicationComponent;
import jp.co.draratro.agent.client.fragments.recipe.FindphoneAlertFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity to be launched when receive phonefind.
 */
public class FindphoneAlertActivity extends Activity implements ApplicationComponent {
    private final Logger mLogger = LoggerFactory.getLogger(FindphoneAlertActivity.class);
    public static final String ACTION_FINISH = "findphone.finish";

    private FinishReceiver mFinishReceiver;
    /**
     * Static, so every instance shares it and it outlives a destroyed activity, but not the
     * process; it starts out false, meaning no dialog.
     */
    private static boolean sNeedShowDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");
        super.onCreate(savedInstanceState);
        mFinishReceiver = new FinishReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
                new IntentFilter(ACTION_FINISH));
        if (FindphoneAlertActivity.isNeedShowDialog()) {
            // A recreated activity already has the dialog restored by the fragment manager under
            // the "alert_dialog" tag, so it is shown only on a fresh start.
            if (savedInstanceState == null) {
                FindphoneAlertFragment showFragment = new FindphoneAlertFragment();
                showFragment.show(getFragmentManager(), "alert_dialog");
            }
        } else {
            startMainActivity();
        }
    }

    /**
     * This function returns dialog show flag.
     *
     * @return Dialog show flag. true: dialog show.
     */
    public static boolean isNeedShowDialog() {
        return sNeedShowDialog;
    }

    /**
     * This function sets dialog show flag.
     *
     * @param flag true: dialog show.
     */
    public static void setNeedShowDialog(boolean flag) {
        sNeedShowDialog = flag;
    }

    @Override
    protected void onStop() {
        mLogger.debug("onStop is called.");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLogger.debug("onDestroy is called.");
        if (mFinishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }
        super.onDestroy();
    }

    private void startMainActivity() {
        // This is the launch intent the home screen uses for this package; the alert activity then
        // finishes so it does not stay open behind the main screen.
        Intent mainIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(mainIntent);
        finish();
    }

    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_FINISH.equals(intent.getAction())) {
                mLogger.debug("ACTION_FINISH Intent is received.");
                if (mFinishReceiver != null) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(mFinishReceiver);
                    mFinishReceiver = null;
                }
                finish();
            }
        }
    }
}
