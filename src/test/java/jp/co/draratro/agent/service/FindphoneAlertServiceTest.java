/*
 * Checks under Robolectric that the find-phone alert service vibrates and holds a wake lock once
 * started, releases both when destroyed, and stops itself when the dialog model reports that
 * speech recognition has started. Each test begins from start(), which runs the service with its
 * start action and idles the loopers before anything is asserted.
 */
package jp.co.draratro.agent.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.kizi.AgentUiTestSupport;

/**
 * The find-phone alert rings and vibrates when started, and stops when the service is stopped or
 * when the agent starts listening.
 */
@RunWith(RobolectricTestRunner.class)
public class FindphoneAlertServiceTest {

    private Application mApp;
    private Vibrator mVibrator;

    @Before
    public void setUp() {
        // After preparing the phone, the default ringtone URI is given to the shadow media player
        // as a 1000 ms clip with no preparation delay, so the service has something to play.
        mApp = AgentUiTestSupport.preparePhone();
        // the phone's default ringtone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Both tests read the alert's vibration state through this vibrator's shadow.
        mVibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    private ServiceController<FindphoneAlertService> start() {
        // startCommand(0, 1) delivers this intent with flags 0 and start id 1, and the start
        // action selects the alert.
        Intent intent = new Intent(mApp, FindphoneAlertService.class).setAction(FindphoneAlertService.ACTION_START_ALERT);
        ServiceController<FindphoneAlertService> alert =
                Robolectric.buildService(FindphoneAlertService.class, intent).create().startCommand(0, 1);
        // Idling runs the work the service posted on start, so the vibration and wake lock are in
        // place when the caller asserts.
        AgentUiTestSupport.idle();
        return alert;
    }

    @Test
    public void startsAndStopsWithTheService() {
        ServiceController<FindphoneAlertService> alert = start();
        // The wake lock is fetched right after start, and the same object is checked again after
        // destroy.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(shadowOf(mVibrator).isVibrating());
        assertTrue(wakeLock.isHeld());

        // destroy() runs onDestroy, which has to end the vibration and release the wake lock.
        alert.destroy();
        assertFalse(shadowOf(mVibrator).isVibrating());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void stopsWhenTheAgentStartsListening() {
        ServiceController<FindphoneAlertService> alert = start();
        assertTrue(shadowOf(mVibrator).isVibrating());

        // the user speaks to the agent: the dialog conductor starts recognition
        DialogModel dialog = ((ClientApplication) mApp).register(alert.get()).getModel(ModelType.DIALOG);
        // The dialog model is obtained through the application's register call with the running
        // service, then told that speech recognition started.
        dialog.onSpeechRecognitionForegroundDialogTaskStart();
        AgentUiTestSupport.idle();

        assertFalse(shadowOf(mVibrator).isVibrating());
        // isStoppedBySelf shows the service ended itself instead of being destroyed by the test.
        assertTrue(shadowOf(alert.get()).isStoppedBySelf());
    }
}
