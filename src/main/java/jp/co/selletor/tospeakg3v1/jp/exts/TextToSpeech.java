/*
 * Wraps a SynthProxy in a TextToSpeech-like API. Most setters pass straight to the synthesizer and
 * turn a zero result into SUCCESS. Speak, file synthesis and silence are queued on one
 * HandlerThread, and a pending-job counter kept under the object's lock drives isSpeaking.
 * Completion is reported only for jobs whose params carry "utteranceId".
 */
package jp.co.selletor.tospeakg3v1.jp.exts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

/**
 * Japanese text-to-speech on the ToSpeak G3 synthesizer (SynthProxy). Dictionaries are read from the
 * data directory named by ToSpeakInitParams under the files directory. Init results and utterance
 * completions are reported on the engine's own thread.
 */
public class TextToSpeech {

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;

    private static final String TOSPEAK_PREFERENCE = "tospeak";
    /**
     * setVoice hands over at most eight voice names and files: the requested voice plus up to
     * seven others.
     */
    private static final int VOICE_SLOTS = 8;
    private static final byte[] DIC_KEY_COMMAND = "dic".getBytes(Charset.forName("UTF-8"));

    public interface OnInitListener {
        /** status SUCCESS (0) or ERROR */
        void onInit(int status);
    }

    public interface OnUtteranceCompletedListener {
        void onUtteranceCompleted(String utteranceId);
    }

    private final Context mContext;
    private final File mDataDir;
    private final SynthProxy mSynth;
    /**
     * Every synthesis job, silence callback and the init callback run on this one thread, so jobs
     * never overlap and they run in the order they were posted.
     */
    private final HandlerThread mThread = new HandlerThread("ToSpeakTextToSpeech");
    private final Handler mHandler;
    private volatile OnUtteranceCompletedListener mOnUtteranceCompletedListener;
    /**
     * Volatile, so isSpeaking can read it without taking the lock that beginJob, endJob and stop
     * hold while they change it.
     */
    private volatile boolean mSpeaking;
    /**
     * Number of posted jobs that have not finished yet; it is only touched while this object's
     * lock is held.
     */
    private int mPending;
    private String mLanguage = Locale.JAPANESE.getLanguage();

    public TextToSpeech(final Context context, final ToSpeakInitParams params, final OnInitListener listener) {
        mContext = context;
        mDataDir = new File(context.getFilesDir(), params.getDataDir());
        final AssetsDictionary dictionary = new AssetsDictionary(context, params.getSynDicNames(),
                params.getVoiceDicFilenames(), params.getProsDicFilenames());
        final boolean prefsReady = dictionary.initializeToSpeakPreference() == 0
                && dictionary.initializeUserLexPreference() == 0;
        mSynth = new SynthProxy(mDataDir.getAbsolutePath(), context.getFilesDir().getAbsolutePath(), new MyLog());
        // Init also fails when the language dictionary is not a regular file in the data
        // directory.
        final boolean dataPresent = new File(mDataDir, params.getLangDicFilename()).isFile();

        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // The init result is posted, so onInit runs on the engine thread after the constructor
        // returns, never during it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInit(prefsReady && dataPresent ? SUCCESS : ERROR);
                }
            }
        });
    }

    /** hands the use-limit (licence) data and its key to the synthesizer */
    public int setLibInfo(final byte[] useLimit, final UseLimitKey key) {
        if (useLimit == null) {
            return ERROR;
        }
        return mSynth.setLibInfo(useLimit, key.getParts()) == 0 ? SUCCESS : ERROR;
    }

    public void setOnUtteranceCompletedListener(final OnUtteranceCompletedListener listener) {
        mOnUtteranceCompletedListener = listener;
    }

    /** 0 or more: available; -1: data missing; -2: not ready yet; less: not supported */
    public int isLanguageAvailable(final Locale locale) {
        return mSynth.isLanguageAvailable(locale.getLanguage(), locale.getCountry(), locale.getVariant());
    }

    public int setLanguage(final Locale locale) {
        final int result = mSynth.setLanguage(locale.getLanguage(), locale.getCountry(), locale.getVariant());
        if (result == 0) {
            mLanguage = locale.getLanguage();
        }
        return result == 0 ? SUCCESS : ERROR;
    }

    /**
     * Opens the named voice (one of the voices listed in the "tospeak" preferences) with the
     * dictionary key.
     */
    public int setVoice(final String name, final UseLimitKeyDic key) {
        // The dictionary key goes to the synthesizer first, tagged with the dic command bytes; if
        // the synthesizer refuses it, no voice is looked up.
        if (mSynth.setLibInfo(DIC_KEY_COMMAND, key.getParts()) != 0) {
            return ERROR;
        }
        final SharedPreferences prefs = mContext.getSharedPreferences(TOSPEAK_PREFERENCE, Context.MODE_PRIVATE);
        final String[] names = new String[VOICE_SLOTS];
        final String[] files = new String[VOICE_SLOTS];
        // the requested voice goes first, the others follow in their listed order
        int slot = 1;
        // Preferences hold a count under num and the voices under name_IDn and file_IDn, with n
        // starting at 1. Example: with num 3, voices a, b, c and a request for b, the names come
        // out as b, a, c. The loop stops once slot reaches eight, so a requested voice listed
        // after seven others is never reached.
        for (int i = 1; i <= prefs.getInt("num", 0) && slot < VOICE_SLOTS; i++) {
            final String voiceName = prefs.getString("name_ID" + i, null);
            final String file = prefs.getString("file_ID" + i, null);
            // Only the first entry with the requested name takes slot 0; a later duplicate is
            // treated as one of the other voices.
            if (voiceName != null && voiceName.equals(name) && names[0] == null) {
                names[0] = voiceName;
                files[0] = file;
            } else {
                names[slot] = voiceName;
                files[slot++] = file;
            }
        }
        if (names[0] == null) {
            return ERROR;
        }
        return mSynth.setVoice(mDataDir.getAbsolutePath(), mLanguage, names, files) == 0 ? SUCCESS : ERROR;
    }

    /** 1.0 is the standard pitch */
    public int setPitch(final float pitch) {
        // The value is scaled to hundredths and rounded: 1.0 becomes 100 and 1.25 becomes 125.
        return mSynth.setPitch(Math.round(pitch * 100)) == 0 ? SUCCESS : ERROR;
    }

    /** 1.0 is the standard rate */
    public int setSpeechRate(final float rate) {
        return mSynth.setSpeechRate(Math.round(rate * 100)) == 0 ? SUCCESS : ERROR;
    }

    public int setDepth(final int depth) {
        return mSynth.setDepth(depth) == 0 ? SUCCESS : ERROR;
    }

    public int setVolume(final int volume) {
        return mSynth.setVolume(volume) == 0 ? SUCCESS : ERROR;
    }

    public int setReadingMode(final int readingMode, final int autoPunctuation) {
        return mSynth.setReadingMode(readingMode, autoPunctuation) == 0 ? SUCCESS : ERROR;
    }

    /** enables the user dictionaries (six flags) */
    public int setUserLex(final boolean[] use, final String preferLang, final Boolean keep) {
        // A null preferLang falls back to the current language, and a null keep counts as false.
        return mSynth.setUserLex(use, preferLang != null ? preferLang : mLanguage, keep != null && keep);
    }

    /**
     * Speaks the text; params "utteranceId" names the utterance reported when it has been spoken.
     */
    public int speak(final String text, final int queueMode, final HashMap<String, String> params) {
        return run(params, new Job() {
            @Override
            public int execute() {
                // This runs on the engine thread, so it uses mLanguage as it stands when the job
                // runs, not when speak was called.
                return mSynth.speak(text, queueMode, null, mLanguage);
            }
        });
    }

    public int synthesizeToFile(final String text, final HashMap<String, String> params, final String filename) {
        return run(params, new Job() {
            @Override
            public int execute() {
                return mSynth.synthesizeToFile(text, filename, mLanguage, null);
            }
        });
    }

    /** the text is already in the synthesizer's phonetic notation */
    public int synthesizePhoneticTextToFile(final String text, final HashMap<String, String> params, final String filename) {
        return run(params, new Job() {
            @Override
            public int execute() {
                final int result = mSynth.generatePhoneticText(text, mDataDir.getAbsolutePath(), mLanguage);
                // A nonzero result from generating the phonetic text is returned as it is; no file
                // is written and no completion is reported.
                return result != 0 ? result : mSynth.synthesizeToFile(text, filename, mLanguage, null);
            }
        });
    }

    public int playSilence(final long durationInMs, final int queueMode, final HashMap<String, String> params) {
        beginJob();
        // The completion runs no sooner than durationInMs after this call, and later if earlier
        // jobs still hold the thread; a silence is always reported.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endJob();
                notifyCompleted(params);
            }
        }, durationInMs);
        return SUCCESS;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public int stop() {
        // This drops queued jobs and pending silences. A job that is already running is not
        // interrupted here, and it still calls endJob when it returns.
        mHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            mPending = 0;
            mSpeaking = false;
        }
        return mSynth.stop() == 0 ? SUCCESS : ERROR;
    }

    public void shutdown() {
        mHandler.removeCallbacksAndMessages(null);
        // The thread is quit before the synthesizer is shut down, and posts made after this do not
        // run.
        mThread.quit();
        mSynth.shutdown();
    }

    private interface Job {
        int execute();
    }

    /** runs a synthesis on the engine's thread and reports the utterance when it succeeded */
    private int run(final HashMap<String, String> params, final Job job) {
        // The counter goes up on the caller's thread before the job is posted, so isSpeaking is
        // already true when speak returns.
        beginJob();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final int result = job.execute();
                endJob();
                if (result == 0) {
                    notifyCompleted(params);
                }
            }
        });
        // SUCCESS only means the job was queued; a synthesis error shows up only as a missing
        // completion callback.
        return SUCCESS;
    }

    private synchronized void beginJob() {
        mPending++;
        mSpeaking = true;
    }

    private synchronized void endJob() {
        // The mPending > 0 guard covers a job that was still running when stop reset the counter,
        // so the count never goes below zero.
        if (mPending > 0 && --mPending == 0) {
            mSpeaking = false;
        }
    }

    private void notifyCompleted(final HashMap<String, String> params) {
        // The listener is read once, so a listener cleared from another thread between the check
        // and the call cannot lead to a call on null.
        final OnUtteranceCompletedListener listener = mOnUtteranceCompletedListener;
        final String utteranceId = params != null ? params.get("utteranceId") : null;
        if (listener != null && utteranceId != null) {
            listener.onUtteranceCompleted(utteranceId);
        }
    }
}
