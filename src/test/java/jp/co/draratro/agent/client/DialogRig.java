package jp.co.draratro.agent.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.service.lib.sound.SoundPlay;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.hdl.headset.HeadsetStandIn;
import com.velnenor.hostapp.xer10.start.PhoneSystem;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorFactory;
import jp.co.draratro.agent.client.model.init.InitializeEvent;
import jp.co.draratro.agent.client.model.setting.UserPreference;

import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import remote.core.CoreServerStandIn;
import remote.data.DataServerStandIn;
import remote.status.ServiceStatusStandIn;
import remote.weather.WeatherStandIn;

/**
 * The agent client ready for dialogs, as on a phone after the language was chosen: the app's debug
 * settings point it at the core-server (and weather, service status, config and voice data) stand-ins on 127.0.0.1, the
 * English (US) voice is selected, the client is initialized and the headset is worn.
 */
public final class DialogRig implements AutoCloseable {

    public final CoreServerStandIn core = new CoreServerStandIn();
    private final WeatherStandIn mWeather = new WeatherStandIn();
    private final ServiceStatusStandIn mStatus = new ServiceStatusStandIn();
    public final DataServerStandIn data = new DataServerStandIn();
    public ApplicationController client;
    public Events events;

    private HeadsetStandIn mHeadset;
    private PhoneSystem mSystem;

    public DialogRig() throws Exception {
        core.start();
        mWeather.start();
        mStatus.start();
        data.start();
        data.publishFolders();
    }

    /** Whether the dialog conductor played the sound effect of the given name (e.g. "Error"). */
    public boolean played(String sound) {
        Object conductor = ReflectionHelpers.getStaticField(DialogConductorFactory.class, "sInstance");
        Map<String, ?> plays = ReflectionHelpers.getField(ReflectionHelpers.getField(conductor, "mSoundPlayManager"), "mSoundPlays");
        SoundPlay play = (SoundPlay) plays.get(sound);
        int resId = play.getSoundDescription().getResourceId();
        for (String field : new String[] {"mSoundPoolForMusic", "mSoundPoolForVoiceCall"}) {
            if (shadowOf((SoundPool) ReflectionHelpers.getField(play, field)).wasResourcePlayed(resId)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the client and waits until it is initialized and the headset is worn. */
    public DialogRig start() throws Exception {
        ClientRig.setUp();
        String pkg = ClientRig.app().getPackageName();
        PreferenceFactory factory = PreferenceFactory.createFactory(ClientRig.app(), pkg);
        DebugPreference debug = (DebugPreference) factory.getPreference(DebugPreference.class);
        debug.setStringValue(DebugPreference.CORE_SERVER_URL_KEY, core.debugUrl());
        debug.setStringValue(DebugPreference.CORE_SERVER_PORT_KEY, String.valueOf(core.port()));
        debug.setStringValue(DebugPreference.ACCUWEATHER_HOST_KEY, mWeather.hostAndPort());
        debug.setStringValue(DebugPreference.ACCUWEATHER_PROTOCOL_KEY, "http");
        debug.setStringValue(DebugPreference.SERVICE_STATUS_URL_KEY, mStatus.statusUrl());
        debug.setStringValue(DebugPreference.CONFIG_BASE_URL_KEY, data.configBaseUrl());
        UserPreference user = (UserPreference) factory.getPreference(UserPreference.class);
        user.setStringValue("locale_key", "en_US");
        user.setStringValue("archive_key", "voice_en_us");
        installVoiceData("voice_en_us");
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Application app = ClientRig.app();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // the installed app's version, above the one the recipe server asks to update
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        installed.versionCode = 3000000;
        installed.versionName = "3.0";

        // the phone with its data, Bluetooth on and the test headset's audio links up, as the start plays it
        PhoneSystem.install(app);
        mSystem = PhoneSystem.start(app);
        mHeadset = new HeadsetStandIn(ClientRig.HEADSET_ADDRESS, "XEA10");
        mHeadset.start();
        PhoneSystem.bluetoothOn(app);

        events = Events.record();
        client = ClientRig.start();
        ClientRig.await("client initialized", () -> events.of(InitializeEvent.class).stream()
                .anyMatch(e -> e.getEventType() == InitializeEvent.InitializeEventType.COMPLETED));
        ClientRig.await("headset audio links up", mHeadset::isAudioConnected);
        ClientRig.wearHeadset(client);
        return this;
    }

    /** The voice data as the data installer leaves it: the data host's archive unpacked under the app's files. */
    private void installVoiceData(String archive) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new URL(data.configBaseUrl() + "xea10/" + archive + "-1.zip").openStream())) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(ClientRig.app().getFilesDir(), entry.getName());
                file.getParentFile().mkdirs();
                Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** What the app handed to text-to-speech so far, in order. */
    public static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? Collections.<String>emptyList() : shadowOf(tts).getSpokenTextList();
    }

    public <T extends jp.co.draratro.agent.client.model.BaseModel> T model(ModelType type) {
        return client.getModel(type);
    }

    @Override
    public void close() {
        mSystem.close();
        mHeadset.stop();
        ClientRig.tearDown();
        core.stop();
        mWeather.stop();
        mStatus.stop();
        data.stop();
    }
}
