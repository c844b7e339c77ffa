package com.draratro.csx.sagent.speech_recognizer_ex.google;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.speech.RecognizerIntent;

import com.google.common.base.Preconditions;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Google speech recognition engine locale class
 */
public final class GoogleSpeechRecognizerExLocale {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final Context mContext;


    /**
     * Holds the context used both for the engine capability check and for sending the
     * language-details broadcast.
     */
    public GoogleSpeechRecognizerExLocale(Context context) {
        mContext = context;
    }

    /**
     * Checks the specified locale is valid for Google speech recognition engine
     *
     * @param locale locale to check
     * @return the result; true if the specified locale is valid
     */
    public boolean isValidLocaleForSpeechRecognition(Locale locale) {
        boolean result = false;

        // gets the flag whether the system supports launguage list
        boolean additionalLangaugesSupported = GoogleSpeechRecognizerExEngine.isAdditionalLangaugesSupported(mContext);
        // Without additional language support, every locale is reported valid, null included,
        // since the locale is never read on this path.
        if (!additionalLangaugesSupported) {
            // when additional languages are not supported,
            // returns it is valid, because launguage determination is done by the system
            result = true;
        } else {
            // when additional languages are supported,
            // compares a specified locale with the default locale
            try {
                // Blocks the calling thread until the language-details broadcast has been
                // answered; an interruption leaves the result false.
                Locale defaultLocale = (new LanguageDetailsReceiver(mContext)).getDefaultLocale();
                // Exact Locale equality: "ja" and "ja_JP" differ, and a ROOT fallback matches no
                // locale that has a language.
                result = defaultLocale.equals(locale);
                mLogger.debug("isValidLocaleForSpeechRecognition({}) defaultLocale:{} result:{}",
                        locale, defaultLocale, result);
            } catch (InterruptedException e) {
                // NOP
            }
        }
        return result;
    }


    /**
     * Receiver of Google launguage details
     */
    private static final class LanguageDetailsReceiver extends BroadcastReceiver {

        private final Context mContext;

        /**
         * A new thread is created per query; onReceive quits it, which ends the join in
         * getDefaultLocale().
         */
        private HandlerThread mHandlerThread;

        private Locale mDefaultLocale;


        private LanguageDetailsReceiver(Context context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true makes the extras non-null, giving an empty Bundle when the reply
            // carried none.
            Bundle extra = getResultExtras(true);
            if (extra.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                String language = extra.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
                String[] languages;
                if (language == null) {
                    languages = new String[0];
                } else {
                    languages = language.split("-");
                }

                // Only one or two parts become a locale: "en-US" gives en_US and "ja" gives ja,
                // while three parts such as "zh-Hant-TW" keep the ROOT fallback.
                if (languages.length == 2) {
                    mDefaultLocale = new Locale(languages[0], languages[1]);
                } else if (languages.length == 1) {
                    mDefaultLocale = new Locale(languages[0]);
                }
            }
            // Must run on every path, otherwise getDefaultLocale() waits forever in join().
            mHandlerThread.quit();
        }

        /**
         * Returns Google default launguage locale
         *
         * @return Google default launguage locale
         * @throws InterruptedException this method is interrupted
         */
        private Locale getDefaultLocale() throws InterruptedException {

            Intent intent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);

            // Gets default launguage from Google application with handler
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            Looper looper = mHandlerThread.getLooper();
            // getLooper() returns null only when the thread is not alive.
            Preconditions.checkState(looper != null);
            Handler handler = new Handler(looper);

            // Set before sending so that a reply without a usable preference yields ROOT, and so
            // this write cannot overwrite what onReceive stores.
            mDefaultLocale = Locale.ROOT;// initialize default value
            // This receiver is the final receiver of the ordered broadcast and runs on the handler
            // thread, not on the caller's thread.
            mContext.sendOrderedBroadcast(intent, null, this, handler, Activity.RESULT_OK, null, null);
            // join() also makes the value written by onReceive visible to this thread.
            mHandlerThread.join();

            return mDefaultLocale;
        }
    }
}
