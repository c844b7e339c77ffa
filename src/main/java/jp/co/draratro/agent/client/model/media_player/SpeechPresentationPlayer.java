/*
 * Plays one presentation message, either as a sequence of prerecorded and synthesized audio files
 * built from a sys-res definition or as plain text-to-speech. When an archive is configured and
 * the message has a key, the sys-res JSON is read from a password-protected zip inside that
 * archive and cached on the config model. Its actions become ActionInfo entries: TTS text is
 * synthesized into wav files in a cache directory, and recorded wavs point into the archive.
 * MultiFilePlayer then plays the list, and the synthesized files are deleted afterwards. Any
 * IOException on that path falls back to speaking the message sentence directly. Completion
 * callbacks fire after either path.
 */
package jp.co.draratro.agent.client.model.media_player;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineNotSelectedException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExManager;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExSelectEngineInProgessException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedSpeakParamException;
import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionTiming;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionType;
import jp.co.draratro.agent.client.model.media_player.sysres.Action;
import jp.co.draratro.agent.client.model.media_player.sysres.GsonSysResloader;
import jp.co.draratro.agent.client.model.media_player.sysres.SysRes;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeechPresentationPlayer {

    private Logger mLogger = LoggerFactory.getLogger(SpeechPresentationPlayer.class);

    private Context mContext;
    private TextToSpeechExManager mTextToSpeechExManager;
    /**
     * Stays null until setPresentationContext is called. speakDoPresentationWorkItem reads its
     * locale, so it must be set before that method runs.
     */
    private PresentationContext mPresentationContext;
    /**
     * Plays the ActionInfo lists built from sys-res. The plain-speech fallback bypasses it and
     * goes straight to mTextToSpeechExManager.
     */
    private MultiFilePlayer mMultiFilePlayer;

    /**
     * Called at the end of speakDoPresentationWorkItem without a null check, so it must be set
     * before that method is used.
     */
    private DoPresentationCallbacks mDoPresentationCallbacks;

    /**
     * Called at the end of speakSimplePresenterMessage without a null check, so it must be set
     * before that method is used.
     */
    private SpeakMessageCallbacks mSpeakMessageCallbacks;

    private ConfigModel mConfigModel;

    private final BtManager mBtManager;

    /**
     * Appended to the archive directory path to form the path of the zip file that holds the
     * sys-res JSON.
     */
    private static final String SYS_RES_JSON_DIR = "/sys-res";
    /**
     * Subdirectory of the app cache that holds synthesized wav files. deleteTTSFile deletes only
     * files whose paths match this directory.
     */
    private static final String SENTENCE_CACHE_DIR = "/convertedFile";
    /**
     * Name of the entry inside the sys-res zip that holds the JSON.
     */
    private static final String SYS_RES_HEADER_NAME = "sys-res-content";

    /**
     * SSML break that adjustSilentInterval adds to non-final Japanese TTS sentences.
     */
    private static final String NO_DURATION_TAG = "<break time=\"0ms\"/>";

    public SpeechPresentationPlayer(Context context, ConfigModel configModel, TextToSpeechExManager textToSpeechExManager, BtManager btManager) {
        mContext = context;
        mTextToSpeechExManager = textToSpeechExManager;
        mConfigModel = configModel;
        mPresentationContext = null;
        this.mBtManager = btManager;
        mMultiFilePlayer = new MultiFilePlayerImpl(mBtManager);
    }

    public void setPresentationContext(PresentationContext presentationContext) {
        this.mPresentationContext = presentationContext;
    }

    /**
     * Uses the archive path only when isMessageKeyExist passes. An IOException from loading,
     * synthesis or deleteTTSFile makes it speak message.getSentence() with the given utteranceId
     * instead. InterruptedException and TextToSpeechExException propagate, and then no callback
     * fires.
     */
    public void speakSimplePresenterMessage(Locale locale, SpeechPresentationMessage message, String utteranceId, TextToSpeechExEngine.OnUtteranceCompletedListener onUtteranceCompletedListener) throws InterruptedException, TextToSpeechExException {
        //jsonからsentenceとwavファイルのリストを取得する。メッセージキーがnULLの場合はjsonを読まない。
        if (isMessageKeyExist(message.getMessageKey())){
            try {
                List<ActionInfo> actionInfoList = getPlayFileListFromJson(locale, message.getMessageKey(), getTTSFilePath());
                //メッセージキーから取得した文章やwavファイルのリストを再生する。
                mMultiFilePlayer.startListSpeak(actionInfoList);
                // Runs after startListSpeak returns, so the synthesized files exist while the list
                // is played.
                deleteTTSFile(actionInfoList);
            } catch (InterruptedException e) {
                mLogger.debug("speakSimplePresenterMessage() interrupted");
                throw e;
            } catch (IOException e) {
                //何らかの理由でsysresが読み込めなかったときの対処
                startSpeak(locale, message.getSentence(), utteranceId, onUtteranceCompletedListener);
            }
        }else{
            // メッセージキーなしの場合の処理
            startSpeak(locale, message.getSentence(), utteranceId, onUtteranceCompletedListener);
        }
        // Reached on the archive path and on both fallback paths, so listeners are notified
        // however the message was spoken.
        executeSpeakMessageCallbacks();
    }

    /**
     * Same flow as speakSimplePresenterMessage, but the locale comes from mPresentationContext and
     * the fallback speaks with an empty utteranceId.
     */
    public void speakDoPresentationWorkItem(PresenterTtsWorkItem presenterTtsWorkItem, CountDownLatch latch, TextToSpeechExEngine.OnUtteranceCompletedListener onUtteranceCompletedListener) throws InterruptedException,TextToSpeechExException {
        //jsonからsentenceとwavファイルのリストを取得する。メッセージキーがnULLの場合はjsonを読まない。
        if (isMessageKeyExist(presenterTtsWorkItem.getMessageKey())){
            try {
                List<ActionInfo> actionInfoList = getPlayFileListFromJson(mPresentationContext.getLocale(), presenterTtsWorkItem.getMessageKey(), getTTSFilePath());
                //メッセージキーから取得した文章やwavファイルのリストを再生する。
                mMultiFilePlayer.startListSpeak(actionInfoList);
                // The latch is counted down only on the archive path, after playback returns and
                // before cleanup. The fallback paths do not touch it.
                latch.countDown();
                deleteTTSFile(actionInfoList);
            } catch (InterruptedException e) {
                mLogger.debug("speakDoPresentationWorkItem() interrupted");
                throw e;
            } catch (IOException e) {
                //何らかの理由でsysresが読み込めなかったときの対処
                startSpeak(mPresentationContext.getLocale(), presenterTtsWorkItem.getSentence(), "", onUtteranceCompletedListener);
            }
        }else{
            // メッセージキーなしの場合の処理
            startSpeak(mPresentationContext.getLocale(), presenterTtsWorkItem.getSentence(), "", onUtteranceCompletedListener);
        }
        executeDoPresentationCallbacks();
    }

    /**
     * Stops both outputs, because either the file player or the direct TTS engine may be the
     * active one.
     */
    public void stopSpeak(){
        mMultiFilePlayer.stopSpeak();
        mTextToSpeechExManager.stop();
    }

    /**
     * Returns the cache directory plus SENTENCE_CACHE_DIR and creates it if it is missing.
     * Failures surface as IOException, which sends the speak methods to their plain-speech
     * fallback.
     */
    protected String getTTSFilePath() throws IOException {
        //CacheDir取得
        File cacheDirectory =  mContext.getCacheDir();
        if (cacheDirectory == null) {
            throw new IOException("Cannot get Cache Directory");
        }
        File ttsFileCacheDirectory = new File(cacheDirectory.getAbsolutePath() + SENTENCE_CACHE_DIR);
        if (ttsFileCacheDirectory.exists()==false){
            if (!ttsFileCacheDirectory.mkdirs()) {
                throw new IOException("Cannot create or cannot find TTSConvertedFileCache Directory");
            }
        }
        return ttsFileCacheDirectory.toString();
    }

    /**
     * Opens the zip and applies the password only when the zip is encrypted. It returns a UTF-8
     * reader over the named entry, and the caller must close it. ZipException is rethrown as
     * IOException without its cause.
     */
    private InputStreamReader getInputStreamReaderOfZipFile(String zipFilePath, String headerFilePath, String password) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFilePath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(password);
            }
            FileHeader fileHeader = zipFile.getFileHeader(headerFilePath);
            return new InputStreamReader(zipFile.getInputStream(fileHeader), "UTF-8");
        } catch (ZipException e) {
            // ZipException は checked Exception なので IOException へ
            throw new IOException("failed to get InputStreamReader Of ZipFile");
        }
    }

    /**
     * メッセージキーに対応する SysRes のアクションから再生用の ActionInfo のリストを作成する。
     * TTS アクションは ttsCacheDir 配下の wav ファイルに合成される。
     *
     * @throws IOException when failed to load json file.
     */
    protected List<ActionInfo> getPlayFileListFromJson(Locale locale, MessageKey message, String ttsCacheDir) throws InterruptedException, IOException {
        mLogger.trace("getPlayFileListFromJson() : message = {}, locale = {}", message, locale);
        // Counts only TTS actions and is used in file names. For example, the second TTS action on
        // thread 12 is written to "1-12.wav" in ttsCacheDir. The thread id keeps names apart when
        // several threads synthesize at once.
        int ttsIndex = 0;
        List<ActionInfo> actionInfoList = new ArrayList<>();
        List<PlayerAction> playerActionList = getActions(message);
        // Builds one ActionInfo per PlayerAction group from getActions, in order.
        for (int i = 0; i < playerActionList.size(); i++) {
            ActionInfo actionInfo = new ActionInfo();
            Action action = playerActionList.get(i).getAction();
            mLogger.trace("getPlayFileListFromJson() : action = {}",action);
            actionInfo.setTiming(ActionTiming.parse(action.getTimingId()));
            // An unknown action type string throws IllegalArgumentException here, which is
            // turned into the IOException that triggers the plain-speech fallback.
            ActionType actionType;
            try {
                actionType = ActionType.valueOf(action.getActionDetail().getActionType());
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
            switch (actionType) {
                case WAV:
                    // Action種別が録音音源再生
                    String playFilePath = new File(mContext.getFilesDir(), mConfigModel.getUsingArchiveName()).getAbsolutePath() + File.separator + action.getActionDetail().getActionBinary().getFile();
                    mLogger.trace("getPlayFileListFromJson() LIVE Action: playFilePath = {}", playFilePath);
                    actionInfo.setType(ActionType.WAV);
                    actionInfo.setAudioFilePath(playFilePath);
                    break;
                case TTS:
                    // Action種別がTTSによる音声合成
                    long threadId = Thread.currentThread().getId();
                    String filePath = ttsCacheDir + File.separator + String.valueOf(ttsIndex) + "-" + String.valueOf(threadId) + ".wav";
                    String ttsSentence = getTTSSentence(message, action);
                    try {
                        // The last group gets no trailing break tag, so the presentation does not
                        // end with an added pause.
                        boolean isFinalAction = (i == (playerActionList.size()-1));
                        // On success this returns filePath unchanged, after confirming the file
                        // exists.
                        filePath = startSynthesizeToFile(locale, ttsSentence, filePath, isFinalAction);
                        actionInfo.setType(ActionType.TTS);
                        actionInfo.setAudioFilePath(filePath);
                    } catch (InterruptedException e) {
                        mLogger.debug("getPlayFileListFromJson() interrupted");
                        throw e;
                    } catch (IOException e) {
                        // Rewrapped so that synthesis failures reach the caller's IOException
                        // fallback.
                        throw new IOException(e);
                    }
                    mLogger.trace("getPlayFileListFromJson() TTS Action: ttsSentence = {}",ttsSentence);
                    ttsIndex = ttsIndex + 1;
                    break;
                // MOTION entries get no type or path, yet the ActionInfo is still added to the
                // list below.
                case MOTION:
                    mLogger.trace("getPlayFileListFromJson() MOTION Action: unsupported");
                    break;
                case SILENT_DURATION:
                    actionInfo.setSilentDuration(action.getActionDetail().getActionText().getData());
                    actionInfo.setType(ActionType.SILENT_DURATION);
                    mLogger.trace("getPlayFileListFromJson() SILENT_DURATION Action: duration = {}", action.getActionDetail().getActionText().getData());
                    break;
                default:
            }
            // Every group adds exactly one entry, including the untyped MOTION and default cases.
            actionInfoList.add(actionInfo);
        }
        return actionInfoList;
    }

    /**
     * Loads the sys-res set, from the cache on mConfigModel if present or else from the zip, and
     * stores what it parsed there so later calls skip the zip. It then groups the actions for the
     * message key. Any loading exception, including a missing password property or bad JSON,
     * becomes IOException.
     */
    private List<PlayerAction> getActions(MessageKey message) throws IOException {
        List<PlayerAction> actions = new ArrayList<>();
        PlayerAction currentPlayerAction = null;
        String sysResFilePath = new File(mContext.getFilesDir(), mConfigModel.getUsingArchiveName()).getAbsoluteFile() + SYS_RES_JSON_DIR;
        InputStreamReader sysResJsonReader = null;
        GsonSysResloader sysResLoader = null;
        try {
            try {
                String sysResPassword = SAgentConfigLoader.loadProperties(mContext).get("SYS_RES_PASS");
                // 読み込み済みの sys-res があれば再利用する
                if (mConfigModel.getCashedSysResData() != null) {
                    sysResLoader = mConfigModel.getCashedSysResData();
                } else {
                    sysResJsonReader = getInputStreamReaderOfZipFile(sysResFilePath, SYS_RES_HEADER_NAME, sysResPassword);
                    GsonSysResloader gsonSysResloader = new GsonSysResloader();
                    gsonSysResloader.load(sysResJsonReader);
                    mConfigModel.setCashedSysResData(gsonSysResloader);
                    sysResLoader =  gsonSysResloader;
                }
            } catch (Exception e) {
                throw new IOException("fail to load sys-res", e);
            }
        } finally {
            // The reader stays null when the cached loader is used, and closeQuietly handles null.
            closeQuietly(sysResJsonReader);
        }
        SysRes sysRes = sysResLoader.getSysRes(message.getKey());
        // An unknown key is reported as IOException so the caller falls back to the plain
        // sentence.
        if (sysRes == null) {
            throw new IOException("SysRes not found");
        }
        List<Action> actionList = sysRes.getAction();
        for (Action action : actionList) {
            // Example: timing ids 1, 3, 3, 2 produce two groups, [1,3,3] and [2]. A leading "3"
            // starts its own group because there is no previous one yet.
            if ("3".equals(action.getTimingId()) && currentPlayerAction != null) {
                // TimingId が "3" のアクションは直前のアクションに追加する
                currentPlayerAction.addAction(action);
                continue;
            }
            currentPlayerAction = new PlayerAction(action);
            actions.add(currentPlayerAction);
        }
        return actions;
    }

    /**
     * Closes the stream and swallows close errors, so cleanup in a finally block cannot hide the
     * original exception.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Fills the action's text template with the message variables through
     * PresentationUtil.replaceSentence.
     */
    private String getTTSSentence(MessageKey message, Action action) {
        return PresentationUtil.replaceSentence(action.getActionDetail().getActionText().getData(), message.getVariables());
    }

    /**
     * Blocks the calling thread until the engine's completion listener fires, for at most one
     * minute. The listener firing alone does not count as success: the output file must also
     * exist. The engine-specific exceptions and IllegalArgumentException are rethrown as
     * IOException so that callers have one fallback route.
     */
    protected String startSynthesizeToFile(Locale locale, final String text, final String filePath, boolean isLastAction) throws InterruptedException,IOException {
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            mTextToSpeechExManager.startSynthesizeToFile(adjustSilentInterval(locale, text, isLastAction), null, null, filePath, "",
                    new TextToSpeechExEngine.OnUtteranceCompletedListener() {

                        @Override
                        public void onUtteranceCompleted(String utteranceId) {
                            latch.countDown();
                        }
                    });
            // On timeout this throws IOException, so the caller falls back to plain speech.
            if(!latch.await(1, TimeUnit.MINUTES)) {
                throw new IOException("Timed out synthesizing to file:" + filePath);
            }
            if(!new File(filePath).exists()) {
                throw new IOException("Cannot synthesize to file:" + filePath);
            }
            return filePath;
        }catch (InterruptedException e) {
            mLogger.debug("startSynthesizeToFile() interrupted ");
            throw e;
        } catch (TextToSpeechExUnsupportedLocaleException e) {
            throw new IOException(e);
        } catch (TextToSpeechExEngineNotSelectedException e) {
            throw new IOException(e);
        } catch (TextToSpeechExSelectEngineInProgessException e) {
            throw new IOException(e);
        } catch (TextToSpeechExLanguageDataMissingException e) {
            throw new IOException(e);
        } catch (TextToSpeechExUnsupportedSpeakParamException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * Deletes only entries whose paths match a wav directly under the TTS cache directory, so
     * recorded files in the archive are kept. Entries with null paths, such as MOTION or
     * SILENT_DURATION, are skipped, and delete results are ignored.
     */
    protected void deleteTTSFile(List<ActionInfo> actionInfoList) throws IOException{
        if (actionInfoList == null) {
            return;
        }
        for (ActionInfo actionInfo:actionInfoList){
            try {
                if (actionInfo.getAudioFilePath() == null) {
                    continue;
                }
                if(actionInfo.getAudioFilePath().matches(getTTSFilePath()+File.separator+".*\\.wav")) {
                    new File(actionInfo.getAudioFilePath()).delete();
                }
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * Static, so it can run without an instance. File.delete does not recurse, so the directory is
     * removed only if it is already empty.
     */
    public static void deleteSentenceConvertedCacheDir(Context context) {
        File file = context.getCacheDir();
        if (file != null) {
            File outputDirectory = new File(file.toString() + SENTENCE_CACHE_DIR);
            if (outputDirectory.exists()) {
                outputDirectory.delete();
            }
        }
    }

    /**
     * Speaks directly on the audio stream type reported by mBtManager. utteranceId and the
     * listener are passed through to the engine.
     */
    protected void startSpeak(Locale locale, String text, String utteranceId, TextToSpeechExEngine.OnUtteranceCompletedListener utteranceCompletedListener) throws TextToSpeechExException {
       mTextToSpeechExManager.startSpeak(text, null, null, mBtManager.getActualAudioStreamType(), utteranceId, utteranceCompletedListener);
    }

    /**
     * Adjust silent Interval.
     * <p/>
     * To make the end of given sentence a bit elongated, this interval adjustment will add
     * "&lt;break time="0ms"/&gt;" to the end of sentence, or just before a trailing Japanese
     * full stop or comma.
     * <p/>
     * e.g.) In case of Japanese sentence: <br /> [Original sentence] た。 <br /> [Adjusted
     * sentence] た<break time="0ms"/>。
     * <p/>
     * Note that this adjustment will occur only for Japanese sentences, and not for the last action.
     *
     * @param locale A <code>Locale</code> object represents a specific geographical,
     *               political, or cultural region.
     * @param sentence A <code>String</code>
     * @param isLastAction whether the Action is Last Action in this presentation or not.
     * @return A <code>String</code> object (probably same as sentence parameter)
     */
    private String adjustSilentInterval(Locale locale, String sentence, boolean isLastAction){
        Preconditions.checkNotNull(sentence);
        // Compares against Locale.JAPAN with equals, so only ja_JP is adjusted. A locale of plain
        // "ja" returns the sentence unchanged.
        if(!Locale.JAPAN.equals(locale)) {
            return sentence;
        }
        // Do not need to adjust silent interval at the end of presentation.
        if (isLastAction==true){
            return sentence;
        }
        String adjustedSentence;
        // Inserting before the final character keeps the trailing punctuation last. A sentence
        // without it just gets the tag appended, for example "ありがとう" becomes "ありがとう<break
        // time="0ms"/>".
        if(sentence.endsWith("\u3002"/* japanese FULL STOP */) || sentence.endsWith("\u3001"/* japanese COMMA */)) {
            adjustedSentence = new StringBuilder(sentence).insert(sentence.length() - 1, NO_DURATION_TAG).toString();
        } else {
            adjustedSentence = sentence + NO_DURATION_TAG;
        }
        return adjustedSentence;
    }

    /**
     * Returns false whenever no archive name is configured, so no sys-res lookup happens without
     * an archive, even for a keyed message. Otherwise it requires both the key object and its key
     * string to be non-null.
     */
    private boolean isMessageKeyExist(MessageKey messsageKey) {
        if (mConfigModel.getUsingArchiveName()==null) {
            mLogger.trace("isMessageKeyExist() : No ArchiveName");
            return false;
        }
        if (messsageKey!=null && messsageKey.getKey()!=null) {
            return true;
        }
        return false;
    }

    //MessageCallBacks
    public void setDoPresentationMessageCallbacks(DoPresentationCallbacks doPresentationCallbacks) {
        this.mDoPresentationCallbacks = doPresentationCallbacks;
    }
    /**
     * Invoked once at the end of each speakDoPresentationWorkItem call that does not throw.
     */
    private void executeDoPresentationCallbacks() {
        mDoPresentationCallbacks.notifyDoPresentationComplete();
    }

    /**
     * Lets the owner learn that a work item finished, by either the archive path or the
     * plain-speech path.
     */
    public interface DoPresentationCallbacks{
        void notifyDoPresentationComplete();
    }

    public void setSpeakMessageCallbacks(SpeakMessageCallbacks speakMessageCallbacks) {
        this.mSpeakMessageCallbacks = speakMessageCallbacks;
    }
    /**
     * Invoked once at the end of each speakSimplePresenterMessage call that does not throw.
     */
    private void executeSpeakMessageCallbacks() {
        mSpeakMessageCallbacks.notifySpeakMessageComplete();
    }

    /**
     * Completion hook for speakSimplePresenterMessage, set through setSpeakMessageCallbacks.
     */
    public interface SpeakMessageCallbacks{
        void notifySpeakMessageComplete();
    }
}
