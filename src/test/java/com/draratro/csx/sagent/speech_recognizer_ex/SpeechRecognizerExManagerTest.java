/*
 * Drives SpeechRecognizerExManager with the engine that runs the platform SpeechRecognizer under
 * Robolectric. setUp registers a recognition service so a recognizer can be created. Each test
 * starts recognition, feeds results and errors through ShadowSpeechRecognizer, and idles the main
 * looper to run posted and delayed work. Listener callbacks are recorded as strings and compared
 * in order. Two refusals are also checked: a locale the language-details broadcast does not offer,
 * and a start with no engine selected; tearDown deselects the engine between tests.
 */
package com.draratro.csx.sagent.speech_recognizer_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine.SpeechRecognizerErrorType;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerExManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Checked only after the main looper has been idled on the test thread.
     */
    private final List<String> mEvents = new ArrayList<>();

    private final SpeechRecognizerExEngine.OnRecognitionListener mListener = new SpeechRecognizerExEngine.OnRecognitionListener() {
        @Override public void onPreRecognition() { mEvents.add("pre"); }
        @Override public void onReadyForSpeech() { mEvents.add("ready"); }
        @Override public void onBeginningOfSpeech() { mEvents.add("begin"); }
        @Override public void onRmsChanged(int rmsdB) { }
        @Override public void onEndOfSpeech() { mEvents.add("end"); }
        @Override public void onPartialResult(List<String> sentences, List<Integer> confidences) { mEvents.add("partial"); }
        @Override public void onResult(List<String> sentences, List<Integer> confidences) {
            mEvents.add("result " + sentences + " " + confidences);
        }
        @Override public void onError(SpeechRecognizerErrorType errorType) { mEvents.add("error " + errorType); }
    };

    @Before
    public void setUp() {
        // A service answering RecognitionService.SERVICE_INTERFACE makes a recognition service
        // available to the platform recognizer; the component name itself is arbitrary.
        ComponentName service = new ComponentName("com.example.asr", "com.example.asr.AsrService");
        shadowOf(mContext.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(mContext.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    @After
    public void tearDown() {
        SpeechRecognizerExManager.selectEngine(mContext, null, false);
    }

    @Test
    public void googleRecognizerDeliversTheResult() throws Exception {
        SpeechRecognizerExManager.selectEngine(mContext, SpeechRecognizerExEngineType.GOOGLE, false);
        SpeechRecognizerExManager.start(Locale.US, "", ResponseComplexity.NORMAL, mListener);

        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The locale reaches the recognizer intent as a language tag, Locale.US giving en-US.
        assertEquals("en-US", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello", "yellow")));
        // Confidences become integers scaled by 1000: 0.9 gives 900 and -1 stays -1, as the
        // expected result shows.
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {0.9f, -1f});
        shadowOf(recognizer).triggerOnResults(results);
        // Idling 300 ms runs the posted callbacks; a partial callback precedes the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // The recognizer must be destroyed once the result has been delivered.
        assertEquals(Arrays.asList("pre", "partial", "result [hello, yellow] [900, -1]"), mEvents);
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void errorRightAfterTheResultsIsNotReportedToo() throws Exception {
        SpeechRecognizerExManager.selectEngine(mContext, SpeechRecognizerExEngineType.GOOGLE, false);
        SpeechRecognizerExManager.start(Locale.US, "", ResponseComplexity.NORMAL, mListener);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello")));
        shadowOf(recognizer).triggerOnResults(results);
        // An error arriving right after the results must not be reported as well; results without
        // CONFIDENCE_SCORES give an empty confidence list.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(Arrays.asList("pre", "partial", "result [hello] []"), mEvents);
    }

    @Test
    public void restartDropsThePartialResultTimerOfTheFirstRecognition() throws Exception {
        SpeechRecognizerExManager.selectEngine(mContext, SpeechRecognizerExEngineType.GOOGLE, false);
        SpeechRecognizerExManager.start(Locale.US, "", ResponseComplexity.NORMAL, mListener);
        Bundle partial = new Bundle();
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hel")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(partial);

        // Starting again while the first recognition has a partial result replaces it; the second
        // start emits its own pre.
        SpeechRecognizerExManager.start(Locale.US, "", ResponseComplexity.NORMAL, mListener);
        SpeechRecognizer second = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Advancing five seconds would fire a partial-result timer left by the first recognition;
        // it must neither report again nor destroy the second recognizer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(Arrays.asList("pre", "partial", "pre"), mEvents);
        assertTrue(!shadowOf(second).isDestroyed());
    }

    @Test
    public void platformErrorIsReportedExceptAnEarlyNoMatch() throws Exception {
        SpeechRecognizerExManager.selectEngine(mContext, SpeechRecognizerExEngineType.GOOGLE, false);
        SpeechRecognizerExManager.start(Locale.US, "", ResponseComplexity.SIMPLE, mListener);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        // ERROR_NO_MATCH straight after start is dropped silently.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A later ERROR_NETWORK must be reported, and the expected list shows it without further
        // idling.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NETWORK);

        assertEquals(Arrays.asList("pre", "error ERROR_NETWORK"), mEvents);
    }

    @Test
    public void localeOtherThanTheRecognizersLanguageIsRefused() throws Exception {
        // With this package installed and the receiver below, start() obtains the supported
        // languages from a broadcast; the versionCode is used as given.
        PackageInfo search = new PackageInfo();
        search.packageName = "com.google.android.googlequicksearchbox";
        search.versionCode = 300306140;
        shadowOf(mContext.getPackageManager()).installPackage(search);
        // The receiver gets a Handler on its own thread, so its reply does not depend on the main
        // looper, which this test never idles.
        HandlerThread thread = new HandlerThread("language-details");
        thread.start();
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = new Bundle();
                extras.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
                // Answers the ordered broadcast with en-US as the language preference, so
                // Locale.JAPAN is not offered.
                setResult(Activity.RESULT_OK, null, extras);
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), null, new Handler(thread.getLooper()));

        SpeechRecognizerExManager.selectEngine(mContext, SpeechRecognizerExEngineType.GOOGLE, false);
        try {
            SpeechRecognizerExManager.start(Locale.JAPAN, "", ResponseComplexity.NORMAL, mListener);
            fail();
        } catch (SpeechRecognizerExUnsupportedLocaleException expected) {
            assertTrue(mEvents.isEmpty());
        } finally {
            // Ends the receiver thread's looper whether or not the exception came.
            thread.quit();
        }
    }

    @Test
    public void startWithoutAnEngineIsRefused() throws Exception {
        try {
            // No engine was selected here, and the previous test's tearDown deselected any engine,
            // so start() has nothing to run.
            SpeechRecognizerExManager.start(Locale.US, "", ResponseComplexity.NORMAL, mListener);
            fail();
        } catch (SpeechRecognizerExEngineNotSelectedException expected) {
            assertTrue(mEvents.isEmpty());
        }
    }
}
