/*
 * Keeps at most one text-to-speech engine selected and routes speaking, file synthesis and silence
 * requests through it. selectEngine either reports a result at once, leaves a matching pending
 * selection alone, or calls composeEngine. composeEngine builds the engine on a background thread
 * with a 30-second limit and stores it in mEngine. While that runs, mComposer is non-null, and
 * both fields are read and written under the instance lock. A finished or failed composer reports
 * its outcome only if it is still current or the selection was cleared meanwhile, and every
 * outcome is posted to the main looper for the listener from the latest selectEngine call.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLex;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * テキスト読み上げエンジン管理クラスです
 */
public class TextToSpeechExManager implements Closeable {

    /**
     * Receives the outcome of selectEngine on the main thread; only the listener from the most
     * recent selectEngine call is notified, even for a selection that an earlier call started.
     */
    public static interface SelectEngineListener {
        /**
         * エンジンの選択完了通知をします
         * @param isPreloaded true:明示的な事前読込済, false:未読込(暗黙的な読込完了)
         */
        void onSelectEngineCompleted(boolean isPreloaded);
        /** エンジンの選択が中断されたことを通知します */
        void onSelectEngineAborted();
        /** エンジンの選択が失敗したことを通知します */
        void onSelectEngineFailed();
    }

    /**
     * Used to build composers and to reach the main looper for callbacks.
     */
    private final Context mContext;
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * The engine ready for use, or null when none is selected or a new one is still being
     * composed; it is set only by a composer thread that finished while its composer was still
     * current.
     */
    private TextToSpeechExEngine mEngine;
    /**
     * The composer of the selection in progress, or null; the background thread in composeEngine
     * compares it by identity with its own composer to decide whether its result is still wanted.
     */
    private TextToSpeechExEngineComposer mComposer;
    /**
     * Overwritten by every selectEngine call and read when a posted callback runs, not when it is
     * posted, so a result may reach a listener passed after that selection began.
     */
    private SelectEngineListener mLatestSelectEngineListener;
    /**
     * True only while selectEngine aborts a superseded composer; all three callback methods return
     * without posting while it is set.
     */
    private boolean mIsInternalAborting;

    /**
     * コンストラクタ
     * @param context Context
     */
    public TextToSpeechExManager(Context context) {
        mLogger.debug("<{}>ctor() enter", Integer.toHexString(hashCode()));

        // Only the context is stored; no engine exists until selectEngine is called.
        mContext = context;

        mLogger.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        mLogger.debug("<{}>close() enter", Integer.toHexString(hashCode()));

        // Aborts a pending composer and shuts down the engine; the listener is kept, so a composer
        // thread that ends afterwards can still report failure or abort to it through
        // releaseComposer.
        unselectEngine();

        mLogger.debug("<{}>close() leave", Integer.toHexString(hashCode()));
    }

    /**
     * エンジンを選択します
     * このメソッドは非同期で動作するため、すぐにSelectEngineListener.onSelectEngineCompletedが呼び出されるとは限りません
     * @param archiveName 選択するエンジンのアーカイブ名
     * @param isPreloadEnabled 即時読込指定 (true: 明示的な事前読込を行う = 即時読込済, false:未読込(暗黙的な読込完了を行う))
     * @param selectEngineListener 選択完了、失敗、中断時の呼び出しリスナー
     */
    public synchronized void selectEngine(final String archiveName, boolean isPreloadEnabled, SelectEngineListener selectEngineListener) {
        mLogger.debug("<{}>selectEngine(archiveName:{}, isPreloadEnabled:{}) enter", Integer.toHexString(hashCode()), archiveName, isPreloadEnabled);
        // Stored first so that every branch below reports to this listener, including a composer
        // already running for the same name.
        mLatestSelectEngineListener = selectEngineListener;

        // A null name means deselect: the engine and any composer are released and completion is
        // reported with false.
        if (archiveName == null) {
            unselectEngine();
            callbackOnSelectEngineCompleted(false);
        } else if (mEngine != null) {
            // The same archive is already loaded, so completion is reported at once with true,
            // whatever preload flag was given.
            if (archiveName.equals(mEngine.getArchiveName())) {
                callbackOnSelectEngineCompleted(true);
            } else {
                // A different archive replaces the engine, which is shut down before composing, so
                // mEngine stays null until the new composer succeeds and speak calls meanwhile
                // throw the not-selected exception.
                mEngine.shutdown();
                mEngine = null;
                composeEngine(archiveName, isPreloadEnabled);
            }
        } else if (mComposer != null) {
            // The running composer already targets this archive, so it is left alone and reports
            // to the listener stored above; the new isPreloadEnabled value is not applied.
            if (archiveName.equals(mComposer.getArchiveName())) {
                mLogger.debug("<{}>selectEngine() no operation", Integer.toHexString(hashCode()));
            } else {
                // The flag suppresses callbacks made on this thread while the old composer is
                // aborted. Clearing mComposer and then letting composeEngine set the new one makes
                // releaseComposer return false for the old composer's thread, so its outcome is
                // not reported.
                mIsInternalAborting = true;
                mComposer.abortComposing();
                mComposer = null;
                mIsInternalAborting = false;
                composeEngine(archiveName, isPreloadEnabled);
            }
        } else {
            // Nothing is selected or pending, so composing starts directly.
            composeEngine(archiveName, isPreloadEnabled);
        }

        mLogger.debug("<{}>selectEngine() leave", Integer.toHexString(hashCode()));
    }

    /**
     * 現在選択されているエンジンの種別を取得します
     * @return エンジンの種別 (選択していない場合はnull)
     */
    public synchronized TextToSpeechExEngineType getSelectedEngine() {
        // Null both when nothing is selected and while a selection is being composed.
        return (mEngine != null) ? mEngine.getEngineType() : null;
    }

    /**
     * 現在選択されているエンジンのパッケージ名を取得します
     * @return パッケージ名 (選択していない場合は空文字列)
     */
    public synchronized String getSelectedEnginePackageName() {
        // Unlike the other getters, this returns an empty string, not null, when no engine is
        // stored.
        return (mEngine != null) ? mEngine.getEnginePackageName() : "";
    }

    /**
     * 現在選択されているエンジンのアーカイブ名を取得します
     * @return アーカイブ名 (選択していない場合はnull)
     */
    public synchronized String getSelectedEngineArchiveName() {
        return (mEngine != null) ? mEngine.getArchiveName() : null;
    }

    /**
     * テキストを読み上げ再生します
     * @param text 読み上げるテキスト
     * @param speakParam 読み上げ再生設定
     * @param lex Lexicon
     * @param streamType 再生に使う音声ストリームの種別
     * @param utteranceId 再生完了リスナーに渡すIDを指定します
     * @param onUtteranceCompletedListener 再生完了時に呼び出されるリスナー
     * @throws TextToSpeechExEngineNotSelectedException エンジン未選択でこのメソッドが呼ばれた場合にスローします
     * @throws TextToSpeechExSelectEngineInProgessException エンジンの選択中にこのメソッドが呼ばれた場合にスローします
     * @throws TextToSpeechExUnsupportedLocaleException Lexiconに指定されたロケールが未対応の場合にスローします
     * @throws TextToSpeechExLanguageDataMissingException Lexiconに指定された言語データがない場合にスローします
     * @throws TextToSpeechExUnsupportedSpeakParamException speakParamが未対応な場合にスローします
     */
    public synchronized void startSpeak(final String text, final TextToSpeechExSpeakParam speakParam, final TextToSpeechExLex lex, final int streamType, final String utteranceId, final TextToSpeechExEngine.OnUtteranceCompletedListener onUtteranceCompletedListener)
            throws TextToSpeechExEngineNotSelectedException,
            TextToSpeechExSelectEngineInProgessException,
            TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {
        try {
            mLogger.debug("<{}>startSpeak(\"{}\", {}) enter", Integer.toHexString(hashCode()), text, utteranceId);

            // The null check comes first, so during a selection with no engine stored this throws
            // the not-selected exception rather than the in-progress one.
            if (mEngine == null) {
                throw new TextToSpeechExEngineNotSelectedException();
            }
            if (mComposer != null) {
                throw new TextToSpeechExSelectEngineInProgessException(mEngine.toString());
            }
            // On an emulator the engine is bypassed: a new thread reports completion with the same
            // utteranceId at once and no audio is played. The check is repeated on every call.
            if (isRunningOnEmulator()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (onUtteranceCompletedListener != null) {
                            onUtteranceCompletedListener.onUtteranceCompleted(utteranceId);
                        }
                    }
                }).start();
            } else {
                // The engine's own exceptions for locale, language data and speak parameters pass
                // through to the caller.
                mEngine.startSpeak(text, speakParam, lex, streamType, utteranceId, onUtteranceCompletedListener);
            }
        } finally {
            mLogger.debug("<{}>startSpeak() leave", Integer.toHexString(hashCode()));
        }
    }

    /**
     * 任意のテキストを指定ファイルへ音声合成します。
     * @param text 読み上げるテキスト
     * @param speakParam 読み上げ再生設定
     * @param lex Lexicon
     * @param fileName 音声合成ファイルのソースパス。
     * @param utteranceId 合成完了リスナーに渡すIDを指定します
     * @param onUtteranceCompletedListener 合成完了時に呼び出されるリスナー
     * @throws TextToSpeechExEngineNotSelectedException エンジン未選択でこのメソッドが呼ばれた場合にスローします
     * @throws TextToSpeechExSelectEngineInProgessException エンジンの選択中にこのメソッドが呼ばれた場合にスローします
     * @throws TextToSpeechExUnsupportedLocaleException Lexiconに指定されたロケールが未対応の場合にスローします
     * @throws TextToSpeechExLanguageDataMissingException Lexiconに指定された言語データがない場合にスローします
     * @throws TextToSpeechExUnsupportedSpeakParamException speakParamが未対応な場合にスローします
     */
    public synchronized void startSynthesizeToFile(final String text, final TextToSpeechExSpeakParam speakParam, final TextToSpeechExLex lex, final String fileName, final String utteranceId, final TextToSpeechExEngine.OnUtteranceCompletedListener onUtteranceCompletedListener)
            throws TextToSpeechExEngineNotSelectedException,
            TextToSpeechExSelectEngineInProgessException,
            TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {
        // These are the same guards as in startSpeak, but there is no emulator shortcut, so the
        // engine is called on emulators too.
        if (mEngine == null) {
            throw new TextToSpeechExEngineNotSelectedException();
        }
        if (mComposer != null) {
            throw new TextToSpeechExSelectEngineInProgessException(mEngine.toString());
        }
        mEngine.startSynthesizeToFile(text, speakParam, lex, fileName, utteranceId, onUtteranceCompletedListener);
    }

    /**
     * 任意の発音シンボルを指定ファイルへ音声合成します。
     * @param phonetic 読み上げる発音シンボル
     * @param speakParam 読み上げ再生設定
     * @param lex Lexicon
     * @param fileName 音声合成ファイルのソースパス。
     * @param utteranceId 合成完了リスナーに渡すIDを指定します
     * @param onUtteranceCompletedListener 合成完了時に呼び出されるリスナー
     * @throws TextToSpeechExEngineNotSelectedException エンジン未選択でこのメソッドが呼ばれた場合にスローします
     * @throws TextToSpeechExSelectEngineInProgessException エンジンの選択中にこのメソッドが呼ばれた場合にスローします
     * @throws TextToSpeechExUnsupportedLocaleException Lexiconに指定されたロケールが未対応の場合にスローします
     * @throws TextToSpeechExLanguageDataMissingException Lexiconに指定された言語データがない場合にスローします
     * @throws TextToSpeechExUnsupportedSpeakParamException speakParamが未対応な場合にスローします
     */
    public synchronized void startSynthesizeToFilePhonetic(
            final String phonetic, final TextToSpeechExSpeakParam speakParam,
            final TextToSpeechExLex lex, final String fileName,
            final String utteranceId,
            final TextToSpeechExEngine.OnUtteranceCompletedListener onUtteranceCompletedListener)
            throws TextToSpeechExEngineNotSelectedException,
            TextToSpeechExSelectEngineInProgessException,
            TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {
        // These are the same guards as in startSynthesizeToFile; the phonetic string is passed to
        // the engine as given.
        if (mEngine == null) {
            throw new TextToSpeechExEngineNotSelectedException();
        }
        if (mComposer != null) {
            throw new TextToSpeechExSelectEngineInProgessException(mEngine.toString());
        }
        mEngine.startSynthesizeToFilePhonetic(phonetic, speakParam, lex, fileName, utteranceId, onUtteranceCompletedListener);
    }

    /**
     * 無音を再生します
     * @param durationInMillis 再生する無音の長さ(ミリ秒)
     * @param utteranceId 再生完了リスナーに渡すIDを指定します
     * @param onUtteranceCompletedListener 再生完了時に呼び出されるリスナー
     * @throws TextToSpeechExEngineNotSelectedException エンジン未選択でこのメソッドが呼ばれた場合にスローします
     * @throws TextToSpeechExSelectEngineInProgessException エンジンの選択中にこのメソッドが呼ばれた場合にスローします
     */
    public synchronized void startPlaySilence(final long durationInMillis, final String utteranceId, final TextToSpeechExEngine.OnUtteranceCompletedListener onUtteranceCompletedListener)
            throws TextToSpeechExEngineNotSelectedException, TextToSpeechExSelectEngineInProgessException {
        try {
            mLogger.debug("<{}>startPlaySilence({}, {}) enter", Integer.toHexString(hashCode()), durationInMillis, utteranceId);

            if (mEngine == null) {
                throw new TextToSpeechExEngineNotSelectedException();
            }
            if (mComposer != null) {
                throw new TextToSpeechExSelectEngineInProgessException(mEngine.toString());
            }
            // As in startSpeak, an emulator skips the engine and reports completion from a new
            // thread at once, regardless of durationInMillis.
            if (isRunningOnEmulator()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (onUtteranceCompletedListener != null) {
                            onUtteranceCompletedListener.onUtteranceCompleted(utteranceId);
                        }
                    }
                }).start();
            } else {
                mEngine.startPlaySilence(durationInMillis, utteranceId, onUtteranceCompletedListener);
            }
        } finally {
            mLogger.debug("<{}>startPlaySilence() leave", Integer.toHexString(hashCode()));
        }
    }

    /**
     * すべてのリクエストのキャンセルと再生中の読み上げを終了します
     */
    public synchronized void stop() {
        mLogger.debug("<{}>stop() enter", Integer.toHexString(hashCode()));

        // Without an engine this does nothing; a composer in progress is not touched.
        if (mEngine != null) {
            mEngine.stop();
        }

        mLogger.debug("<{}>stop() leave", Integer.toHexString(hashCode()));
    }

    // Internal Functions

    private synchronized void unselectEngine() {
        mLogger.debug("<{}>unselectEngine() enter", Integer.toHexString(hashCode()));

        // The composer is aborted before the engine is shut down. The listener and
        // mIsInternalAborting are left unchanged, so the aborted composer's thread can still
        // report through releaseComposer.
        if (mComposer != null) {
            mLogger.debug("<{}>unselectEngine() mComposer dispose", Integer.toHexString(hashCode()));
            mComposer.abortComposing();
            mComposer = null;
        }

        if (mEngine != null) {
            mLogger.debug("<{}>unselectEngine() mEngine dispose", Integer.toHexString(hashCode()));
            mEngine.shutdown();
            mEngine = null;
        }

        mLogger.debug("<{}>unselectEngine() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Starts one background thread per call. The thread blocks in compose, then takes the lock
     * only to store or discard the result, and passes each failure through releaseComposer before
     * reporting it.
     */
    private synchronized void composeEngine(final String archiveName, final boolean isPreloadEnabled) {
        mLogger.debug("<{}>composeEngine(archiveName:{}) enter", Integer.toHexString(hashCode()), archiveName);
        // Set under the lock before the thread starts, so selectEngine and the speak methods see
        // that a selection is in progress.
        final TextToSpeechExEngineComposer composer = new TextToSpeechExEngineComposer(mContext, archiveName, isPreloadEnabled);
        mComposer = composer;
        // The thread uses the local composer rather than reading mComposer, so it keeps working on
        // its own composer even after a newer selection replaces the field.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mLogger.debug("<{}>composeEngine(archiveName:{}) run enter", Integer.toHexString(TextToSpeechExManager.this.hashCode()), archiveName);

                try {
                    // This blocks the background thread, not the caller; after 30 seconds a
                    // TimeoutException is reported as failure.
                    TextToSpeechExEngine engine = composer.compose(30, TimeUnit.SECONDS);
                    mLogger.debug("<{}>composeEngine() run succeeded", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    synchronized (TextToSpeechExManager.this) {
                        // While this composer is still current, the engine is stored before the
                        // checks below, so it stays selected even when failure is reported.
                        // Otherwise the engine is shut down.
                        // A composer that was cleared meanwhile with no newer selection, or one
                        // that did not initialize, is reported as failure.
                        if (mComposer == composer) {
                            mEngine = engine;
                            mComposer = null;
                            if (composer.isInitialized()) {
                                // The reported flag comes from composer.isPreloaded(), not from
                                // the isPreloadEnabled argument.
                                callbackOnSelectEngineCompleted(composer.isPreloaded());
                            } else {
                                callbackOnSelectEngineFailed();
                            }
                        } else {
                            // A result from a superseded or cleared composer is never stored; its
                            // engine is shut down here.
                            if (engine != null) {
                                engine.shutdown();
                            }
                            // Example: after close, mComposer and mEngine are both null, so this
                            // returns true and the old listener hears failure. After a switch to
                            // another archive, mComposer holds the new composer and nothing is
                            // reported.
                            if (releaseComposer(composer)) {
                                callbackOnSelectEngineFailed();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Reported as an abort rather than a failure. The composer is cleared under
                    // the lock if it is still current, and the callback is made after the lock
                    // is released.
                    mLogger.debug("<{}>composeEngine() run interrupted", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    if (releaseComposer(composer)) {
                        callbackOnSelectEngineAborted();
                    }
                } catch (TimeoutException e) {
                    mLogger.debug("<{}>composeEngine() run failed", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    // The timeout and each of the three engine exceptions take the same path: the
                    // composer is released and failure is reported only if releaseComposer allows
                    // it.
                    if (releaseComposer(composer)) {
                        callbackOnSelectEngineFailed();
                    }
                } catch (TextToSpeechExUnsupportedEngineTypeException e) {
                    mLogger.debug("<{}>composeEngine() run failed", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    if (releaseComposer(composer)) {
                        callbackOnSelectEngineFailed();
                    }
                } catch (TextToSpeechExUnsupportedLocaleException e) {
                    mLogger.debug("<{}>composeEngine() run failed", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    if (releaseComposer(composer)) {
                        callbackOnSelectEngineFailed();
                    }
                } catch (TextToSpeechExLanguageDataMissingException e) {
                    mLogger.debug("<{}>composeEngine() run failed", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    if (releaseComposer(composer)) {
                        callbackOnSelectEngineFailed();
                    }
                }

                mLogger.debug("<{}>composeEngine() run leave", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
            }

        }).start();

        // Returns while the thread may still be composing; the outcome arrives only through the
        // callbacks.
        mLogger.debug("<{}>composeEngine() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Clears the composer if it is still the current one. Returns false when a newer selection
     * has replaced it, so the outcome of the old one is not reported to the new listener; true
     * when unselectEngine cleared it, whose listener still hears the outcome.
     */
    private synchronized boolean releaseComposer(TextToSpeechExEngineComposer composer) {
        if (mComposer == composer) {
            mComposer = null;
            return true;
        }
        // Example: close during composing leaves both fields null and yields true. A newer
        // selectEngine leaves its composer set and yields false, and a stored engine also yields
        // false.
        return mComposer == null && mEngine == null;
    }

    /**
     * All three callback methods share one shape. Unless mIsInternalAborting is set, each posts to
     * the main looper a task that calls the latest listener under the manager lock, or only logs
     * when that listener is null.
     */
    private void callbackOnSelectEngineCompleted(final boolean isPreloaded) {
        try {
            mLogger.debug("<{}>callbackOnSelectEngineCompleted(preloaded:{}) enter", Integer.toHexString(hashCode()), isPreloaded);
            // The flag is set only inside selectEngine while a superseded composer is aborted.
            if (mIsInternalAborting) {
                return;
            }
            // A new Handler on the main looper is created per call, so listener methods always run
            // on the main thread, after this method has returned.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("<{}>callbackOnSelectEngineCompleted(preloaded:{}) run enter", Integer.toHexString(TextToSpeechExManager.this.hashCode()), isPreloaded);
                    // The listener runs while the lock is held. It may call back into this manager
                    // on the main thread, but other threads calling synchronized methods wait
                    // until it returns.
                    synchronized (TextToSpeechExManager.this) {
                        if (mLatestSelectEngineListener != null) {
                            mLogger.debug("<{}>callbackOnSelectEngineCompleted() run callback", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                            mLatestSelectEngineListener.onSelectEngineCompleted(isPreloaded);
                        } else {
                            mLogger.debug("<{}>callbackOnSelectEngineCompleted() run callback is null", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                        }
                    }
                    mLogger.debug("<{}>callbackOnSelectEngineCompleted() run leave", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                }
            });
        } finally {
            mLogger.debug("<{}>callbackOnSelectEngineCompleted() leave mIsInternalAborting:{}", Integer.toHexString(hashCode()), mIsInternalAborting);
        }
    }

    /**
     * Used only when compose is interrupted; otherwise it works the same way as
     * callbackOnSelectEngineCompleted.
     */
    private void callbackOnSelectEngineAborted() {
        try {
            mLogger.debug("<{}>callbackOnSelectEngineAborted() enter", Integer.toHexString(hashCode()));
            if (mIsInternalAborting) {
                return;
            }
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("<{}>callbackOnSelectEngineAborted() run enter", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    synchronized (TextToSpeechExManager.this) {
                        if (mLatestSelectEngineListener != null) {
                            mLogger.debug("<{}>callbackOnSelectEngineAborted() run callback", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                            mLatestSelectEngineListener.onSelectEngineAborted();
                        } else {
                            mLogger.debug("<{}>callbackOnSelectEngineAborted() run callback is null", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                        }
                    }
                    mLogger.debug("<{}>callbackOnSelectEngineAborted() run leave", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                }
            });
        } finally {
            mLogger.debug("<{}>callbackOnSelectEngineAborted() leave mIsInternalAborting:{}", Integer.toHexString(hashCode()), mIsInternalAborting);
        }
    }

    /**
     * Used for timeouts, compose exceptions, a composer that did not initialize, and results that
     * arrive after the selection was cleared.
     */
    private void callbackOnSelectEngineFailed() {
        try {
            mLogger.debug("<{}>callbackOnSelectEngineFailed() enter", Integer.toHexString(hashCode()));
            if (mIsInternalAborting) {
                return;
            }
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("<{}>callbackOnSelectEngineFailed() run enter", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                    synchronized (TextToSpeechExManager.this) {
                        if (mLatestSelectEngineListener != null) {
                            mLogger.debug("<{}>callbackOnSelectEngineFailed() run callback", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                            mLatestSelectEngineListener.onSelectEngineFailed();
                        } else {
                            mLogger.debug("<{}>callbackOnSelectEngineFailed() run callback is null", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                        }
                    }
                    mLogger.debug("<{}>callbackOnSelectEngineFailed() run leave", Integer.toHexString(TextToSpeechExManager.this.hashCode()));
                }
            });
        } finally {
            mLogger.debug("<{}>callbackOnSelectEngineFailed() leave mIsInternalAborting:{}", Integer.toHexString(hashCode()), mIsInternalAborting);
        }
    }

    /**
     * エミュレータ動作状態を判別する
     * @return true:エミュレータ上での動作, false:実機上での動作
     */
    private static boolean isRunningOnEmulator() {
        // Only the two listed Build.PRODUCT values count as an emulator; any other product is
        // treated as a device.
        return (TextUtils.equals(Build.PRODUCT, "sdk") || TextUtils.equals(Build.PRODUCT, "google_sdk"));
    }

}
