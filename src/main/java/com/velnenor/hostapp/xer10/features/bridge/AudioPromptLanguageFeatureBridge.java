/*
 * Keeps the accessory's audio prompt language in step with the phone's locale. Locale changes come
 * from three sources: the system locale broadcast, a content observer on the agent preferences
 * URI, and connect or disconnect of one voice engine type. Each of these calls updateLocale, which
 * passes the locale to the language controller only when its language id differs from the last one
 * seen. The controller then reports a language id back through onChange, which posts a
 * SetAudioPromptLanguageRequest to the last accessory and records that id. enable and disable
 * share a flag, so repeated calls neither register nor unregister twice.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xer10.audioprompt.AudioPromptLanguageController;
import com.velnenor.hostapp.xer10.audioprompt.LocaleUtil;
import com.velnenor.hostapp.xer10.commands.SetAudioPromptLanguageRequest;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineConnectionListener;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

import java.util.Locale;

import jp.co.draratro.agent.service.SAgentContract;

/**
 * Connects the cradle to its Audio Prompt language controller.
 */
public class AudioPromptLanguageFeatureBridge implements AudioPromptLanguageController.OnLanguageChangedListener,
        VoiceEngineConnectionListener {

    private final AudioPromptLanguageController mAudioPromptLanguageController;
    private final Context mContext;
    private VoiceEngineController mVoiceEngineController;
    /**
     * Set by enable and cleared by disable, so registrations happen once per enable and are undone
     * only after they were made.
     */
    private boolean mlsEnable;
    /**
     * Last language id delivered to onChange. It is 0 until the first callback, and updateLocale
     * compares new locales against it to skip redundant updates.
     */
    private int mPrevLanguageId;

    /**
     * AudioPromptLanguageFeatureBridge constructor.
     * @param context is a context of application.
     * @param audioPromptLanguageController communicates with cradle.
     */
    public AudioPromptLanguageFeatureBridge(final Context context,
            final AudioPromptLanguageController audioPromptLanguageController) {
        mAudioPromptLanguageController = audioPromptLanguageController;
        mContext = context;
        // The voice engine controller is looked up once, at construction, from the Feature
        // registry under this key. enable and disable both rely on it.
        mVoiceEngineController = (VoiceEngineController) Feature
                .get("hostapp_feature_voice_engine", mContext);
    }

    /**
     * Enable AudioPromptLanguageFeatureBridge. Starts listening for language and locale changes.
     */
    public void enable() {
        if (!mlsEnable) {
            mlsEnable = true;
            mAudioPromptLanguageController.registerChangeListener(this);
            final IntentFilter audioPromptLanguageIntentFilter = new IntentFilter();
            audioPromptLanguageIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            mContext.registerReceiver(mBroadcastReceiver, audioPromptLanguageIntentFilter);
            // Pushes the current locale at once, so the controller need not wait for the first
            // change event. Unlike updateLocale, this call does not compare against
            // mPrevLanguageId.
            mAudioPromptLanguageController
                    .updateLocale(LocaleUtil.getLocaleFromSpot(mContext));
            mVoiceEngineController.registerVoiceEngineConnectionListener(this);

            // The false argument limits notifications to this exact URI and excludes its
            // descendants.
            mContext.getContentResolver().registerContentObserver(
                    SAgentContract.Preferences.getContentUri(mContext),
                    false, mContentObserver);
        }
    }

    /**
     * Disable this bridge. Remove the registered listeners.
     */
    public void disable() {
        if (mlsEnable) {
            mlsEnable = false;
            mContext.unregisterReceiver(mBroadcastReceiver);
            mAudioPromptLanguageController.unregisterChangeListener(this);
            mVoiceEngineController.unregisterVoiceEngineConnectionListener(this);

            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    @Override
    public void onChange(final int languageId) {
        setAudioPromptLanguage(languageId);
        // Recording the id lets updateLocale skip unchanged languages. For example, if the
        // previous id is 3 and the locale still maps to 3, no update is sent.
        mPrevLanguageId = languageId;
    }

    @Override
    public void onVoiceEngineConnected(final VoiceEngine engine) {
        // Only engines of this one type trigger a locale recheck; connections of other engine
        // types are ignored.
        if (engine.getType() == VoiceEngine.Type.SONY) {
            updateLocale();
        }
    }

    @Override
    public void onVoiceEngineDisconnected(final VoiceEngine engine) {
        if (engine.getType() == VoiceEngine.Type.SONY) {
            updateLocale();
        }
    }

    private void setAudioPromptLanguage(final int languageId) {
        // The accessory controller is fetched from the registry on every call rather than cached
        // in a field.
        AccessoryController accessoryController =
                (AccessoryController) Feature.get("hdl_feature_accessory", mContext);

        accessoryController.getLastAccessory()
                .post(new SetAudioPromptLanguageRequest(languageId));
    }

    private void updateLocale() {
        final Locale localeFromSpot = LocaleUtil.getLocaleFromSpot(mContext);
        // Compares by language id, not by Locale object, so two locales that map to the same id
        // count as unchanged.
        if (LocaleUtil.getLanguageIdByLocale(localeFromSpot) != mPrevLanguageId) {
            mAudioPromptLanguageController.updateLocale(localeFromSpot);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Ignores null arguments and any action other than the locale change that the filter
            // in enable asks for.
            if (context != null &&
                    intent != null
                    && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                updateLocale();
            }
        }
    };

    /**
     * The handler uses the looper of the thread that constructs this bridge, so observer callbacks
     * are delivered on that thread.
     */
    private final ContentObserver mContentObserver = new ContentObserver(
            new Handler(Looper.myLooper())) {
        @Override public void onChange(final boolean selfChange) {
            updateLocale();
        }
    };
}
