package jp.co.draratro.agent.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Looper;

import com.draratro.csx.sagent.client.aidl.IClientManagerService;
import com.draratro.csx.sagent.client.client_manager.ClientManagerFactory;
import com.draratro.csx.sagent.client.data_install.data_install_manager.DataInstallManager;
import com.draratro.csx.sagent.client.service.lib.SAgentClientService;
import com.draratro.csx.sagent.client.service.lib.config.ConfigBaseDataInstallManager;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.apps.SAgentNotificationListenerService;
import jp.co.draratro.agent.client.audio.bt.BtBdAddress;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.DialogCoreManagerFactory;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorFactory;
import jp.co.draratro.agent.client.model.notification.NotificationHandlerFactory;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.velnenor.hostapp.xer10.start.PhoneSystem;

import platform.keystore.AndroidKeyStoreProvider;

/**
 * Test rig of the agent client: the app's client-manager service bound as on a phone, and the
 * process-wide singletons of the client dropped between tests (Robolectric keeps static state
 * across the tests of one sandbox, while each test gets a new application).
 */
public final class ClientRig {

    /** BD address of the test headset. */
    public static final String HEADSET_ADDRESS = "00:11:22:33:44:55";

    private ClientRig() {
    }

    /** The application of the test: the manifest's, which extends ClientApplication. */
    public static ClientApplication app() {
        return (ClientApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the client as its first component does: a registration with the application. */
    public static ApplicationController start() {
        return app().register(Robolectric.buildService(SAgentNotificationListenerService.class).get());
    }

    /**
     * Puts the test headset on: connected over the headset profile, reported by the SmartEar
     * bridge (so it is a KIZI device) and worn; waits until the accessory model has it available.
     */
    public static void wearHeadset(ApplicationController client) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEADSET_ADDRESS);
        app().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device), "android.permission.BLUETOOTH");
        SmartEarBridge.ServiceSide bridge = ((ClientAccessoryController) client.getController(
                SAgentControllerFactory.ControllerType.ACCESSORY)).getSmartEarBridge().getServiceSide();
        bridge.connect(BtBdAddress.parse(HEADSET_ADDRESS));
        bridge.notifyWearingStates(true);
        final AccessoryModel accessory = client.getModel(ModelType.ACCESSORY);
        await("headset worn and available", accessory::isAvailable);
    }

    /** Binds IClientManagerService to the app's own SAgentClientService and resets the singletons. */
    public static void setUp() {
        reset();
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        SAgentClientService service = Robolectric.buildService(SAgentClientService.class).create().get();
        Intent intent = new Intent(IClientManagerService.class.getName()).setPackage(app.getPackageName());
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SAgentClientService.class), binder);
        PreferenceFactory.createFactory(app, app.getPackageName());
        playSounds(app);
    }

    /**
     * The phone's media player plays every sound the app opens for a second; the phone's ringtone
     * lasts 30 s and the silent track that loops while the headset's audio is held an hour (the
     * shadow player schedules a looping player's next turn twice at each end, so a short loop would
     * flood the looper).
     */
    public static void playSounds(Application app) {
        DataSource keepAwake = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.sagent_deep_sleep_volume_keys_activate);
        DataSource ringtone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                keepAwake.equals(dataSource) ? 3600000 : ringtone.equals(dataSource) ? 30000 : 1000, 0));
    }

    /**
     * Drops the singletons the test's client left. The client itself is closed by the
     * application's onTerminate, which Robolectric calls after the test.
     */
    public static void tearDown() {
        reset();
    }

    private static void reset() {
        // the preference factories keep the preferences of the application that made them
        ((List<?>) ReflectionHelpers.getStaticField(PreferenceFactory.class, "sStack")).clear();
        // and the data installers keep the first application's files and host, and tell every earlier model their results
        for (Class<?> c : new Class<?>[] {DataInstallManager.class, ConfigBaseDataInstallManager.class}) {
            Map<?, ?> executors = ReflectionHelpers.getStaticField(c, "EXECUTOR_MAP");
            for (Object executor : executors.values()) {
                ((List<?>) ReflectionHelpers.getField(executor, "mNotifyListeners")).clear();
            }
            executors.clear();
        }
        for (Class<?> c : new Class<?>[] {ModelFactory.class, SAgentControllerFactory.class,
                DialogCoreManagerFactory.class, DialogConductorFactory.class, NotificationHandlerFactory.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        ReflectionHelpers.setStaticField(SAgentTtsFactory.class, "sApplicationController", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        try {
            ClientManagerFactory.disposeClientManager(RuntimeEnvironment.getApplication().getPackageName());
        } catch (Exception ignored) {
            // no session, or its service connection is already gone
        }
    }

    /**
     * Runs the phone until the condition holds (or fails after the timeout): the main looper, and
     * the platform text-to-speech service, which reports each new TextToSpeech initialized.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // a minute of wall time: on a loaded machine the phone's clock, moved 10 ms a turn, falls behind it
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            PhoneSystem.reportTtsInit();
            // the phone's clock goes on as the wait does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
