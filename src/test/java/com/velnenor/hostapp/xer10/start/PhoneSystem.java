package com.velnenor.hostapp.xer10.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.speech.RecognitionService;
import android.speech.tts.TextToSpeech;

import com.draratro.csx.sagent.client.service.lib.sound.SoundPlay;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorFactory;

import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The parts of the phone's system that the app relies on and Robolectric does not play: the
 * Bluetooth manager turning the adapter on (the profile proxies connect), SCO audio routing while
 * the headset profile's audio is connected, a speech recognition service, load-complete reports of
 * SoundPool, the text-to-speech engine and its init report. The start (Phone) and the test rigs play
 * the phone with these.
 */
public final class PhoneSystem implements AutoCloseable {
    private final Application mApp;
    private final BroadcastReceiver mScoRouting;
    private final Thread mSoundLoader = new Thread(this::loadSounds, "phone-sound-loader");
    private volatile boolean mRunning = true;
    private static TextToSpeech sInitializedTts;
    /** Every TextToSpeech the app made, and how many of its utterances were already reported. */
    private final Map<TextToSpeech, Integer> mSpoken = new java.util.LinkedHashMap<>();

    private PhoneSystem(Application app) {
        mApp = app;
        // The phone's speech recognition service.
        ComponentName recognizer = new ComponentName("com.example.asr", "com.example.asr.RecognitionService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // The phone's text-to-speech engine, its default one (TextToSpeech.getDefaultEngine names it).
        ComponentName tts = new ComponentName("com.example.tts", "com.example.tts.TtsService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(tts);
        IntentFilter ttsFilter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        ttsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(tts, ttsFilter);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, tts.getPackageName());
        // While the headset profile's audio is connected the platform routes audio over SCO.
        mScoRouting = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE))
                        .setBluetoothScoOn(state == BluetoothHeadset.STATE_AUDIO_CONNECTED);
            }
        };
        app.registerReceiver(mScoRouting, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED),
                Context.RECEIVER_EXPORTED);
        mSoundLoader.setDaemon(true);
        mSoundLoader.start();
    }

    /** Starts the phone's system parts for the app; close() stops them. */
    public static PhoneSystem start(Application app) {
        return new PhoneSystem(app);
    }

    /**
     * Turns Bluetooth on as the phone's Bluetooth manager does: the adapter is on, the manager tells
     * the adapter (whose profile proxies then connect) and the system announces the new state.
     */
    public static void bluetoothOn(Application app) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(adapter, "mManagerCallback"), "onBluetoothOn");
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /** The text-to-speech service reports each new TextToSpeech initialized (call on the main thread). */
    public static void reportTtsInit() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && tts != sInitializedTts && shadowOf(tts).getOnInitListener() != null) {
            sInitializedTts = tts;
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    /** Reports new TextToSpeech instances initialized and keeps them for spokenSinceLastCall(). */
    void follow() {
        reportTtsInit();
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (last != null && !mSpoken.containsKey(last)) {
            mSpoken.put(last, 0);
        }
    }

    /** What the app handed to text-to-speech since the last call, in order per engine instance. */
    List<String> spokenSinceLastCall() {
        follow();
        List<String> out = new ArrayList<>();
        for (Map.Entry<TextToSpeech, Integer> e : mSpoken.entrySet()) {
            List<String> spoken = shadowOf(e.getKey()).getSpokenTextList();
            out.addAll(spoken.subList(e.getValue(), spoken.size()));
            e.setValue(spoken.size());
        }
        return out;
    }

    /**
     * SoundPool reports no load completion under Robolectric: the phone reports it for the sounds
     * the app's dialog conductor loads (it waits for the report on the thread that loads).
     */
    private void loadSounds() {
        while (mRunning) {
            Object conductor = ReflectionHelpers.getStaticField(DialogConductorFactory.class, "sInstance");
            Object manager = conductor == null ? null : ReflectionHelpers.getField(conductor, "mSoundPlayManager");
            if (manager != null) {
                Map<String, ?> plays = ReflectionHelpers.getField(manager, "mSoundPlays");
                synchronized (plays) {
                    for (Object play : plays.values()) {
                        int resId = ((SoundPlay) play).getSoundDescription().getResourceId();
                        for (String field : new String[] {"mSoundPoolForMusic", "mSoundPoolForVoiceCall"}) {
                            try {
                                shadowOf((SoundPool) ReflectionHelpers.getField(play, field)).notifyResourceLoaded(resId, true);
                            } catch (IllegalArgumentException notLoadedYet) {
                                // nothing asked for this sound yet
                            }
                        }
                    }
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        mRunning = false;
        try {
            mSoundLoader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            mApp.unregisterReceiver(mScoRouting);
        } catch (IllegalArgumentException alreadyGone) {
            // the application was torn down first
        }
    }
}
