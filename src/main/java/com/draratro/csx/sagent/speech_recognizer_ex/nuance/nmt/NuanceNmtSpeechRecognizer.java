/*
 * Connects to Nuance speech recognition using server settings that the constructor picks from a
 * loaded config, keyed by the development-server flag or else by the locale's language and
 * country. Two flags are guarded by this object's lock. One says whether a new recognition may
 * begin. The other says whether results should be reported. speech() runs cancel() first, then
 * sets the flags for a running session and calls start(). cancel() releases audio sources and puts
 * the flags back to idle. A static helper flattens line breaks in a string.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.nuance.nmt;

import android.content.Context;

import com.draratro.csx.sagent.client.dataupload.config.ServerConfigS3;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.NuanceConfigUtils;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.NuanceRecognitionListener;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.NuanceSpeechRecognizer;
import com.draratro.csx.sagent.util.config.Config;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Nuance speech recognizer.
 */
public final class NuanceNmtSpeechRecognizer implements NuanceSpeechRecognizer {

    /**
     * 15 * 1000 is 15,000 ms, or 15 seconds.
     */
    private static final int NO_INPUT_TIMEOUT_MILLIS = 15 * 1000;
    /** 保存する録音データの上限サイズ(10MB) */
    private static final long MAX_REC_FILES_BYTE_SIZE = 10 * 1024 * 1024; // 10MB
    /** 保存する録音データの上限ファイル数 */
    private static final long MAX_REC_FILES_COUNT = 200;

    private final Logger mLogger = LoggerFactory.getLogger(NuanceNmtSpeechRecognizer.class);

    private Context mContext;
    /**
     * Stays null until setRecognitionListener() is called.
     */
    private NuanceRecognitionListener mRecognitionListener;


    private File mRecordedAudioFile;
    /**
     * Set only through setSaveFilePathName(); it is null until then.
     */
    private String mRecordFilePath;

    /**
     * True when idle and a new speech() may start. speech() sets it false and cancel() sets it
     * true again.
     */
    private boolean mIsRecognizeEnabled;
    /**
     * True only between a successful speech() and the next cancel().
     */
    private boolean mIsReportEnable;

    /**
     * コンストラクタ.初期化とキャンセル可能状態に設定
     *
     * @param context コンテキスト
     * @param locale ロケール
     * @param selDevelopmentServer 開発用サーバーを選択するか否か true:開発用サーバーを選択する,
     *            false:リリースサーバーを選択する
     */
    public NuanceNmtSpeechRecognizer(Context context, Locale locale, boolean selDevelopmentServer) {
        // initIdentities() throws RuntimeException when the config is invalid, so construction
        // fails before any flag is set.
        mContext = context;
        initIdentities(context, locale, selDevelopmentServer);

        // Starts idle, so the first speech() goes past the busy check.
        setRecognizeEnabled(true);
    }

    /**
     * Nuanceの認識結果を通知するかのステータスを取得する
     *
     * @return true:通知する,false:通知しない
     */
    synchronized private boolean isReportEnable() {
        // The getters and setters are synchronized, so a flag written on one thread is seen on any
        // other thread that calls them.
        return mIsReportEnable;
    }

    /**
     * Nuanceの認識結果を通知するかのステータスを設定する
     *
     * @param isReportEnable true:通知する,false:通知しない
     */
    synchronized private void setReportEnable(boolean isReportEnable) {
        mIsReportEnable = isReportEnable;
    }

    /**
     * Nuanceの音声認識が行えるステータスを取得する
     *
     * @return true:録音、音声認識が開始できる ,false:録音、音声認識が開始できない
     */
    synchronized private boolean isRecognizeEnabled() {
        return mIsRecognizeEnabled;
    }

    /**
     * Nuanceの音声認識が行えるステータスを設定する
     *
     * @param isRecognizeEnabled true:録音、音声認識が開始できる ,false:録音、音声認識が開始できない
     */
    synchronized private void setRecognizeEnabled(boolean isRecognizeEnabled) {
        mIsRecognizeEnabled = isRecognizeEnabled;
    }

    /**
     * リスナー設定
     *
     * @param listener リスナー
     */
    @Override
    public void setRecognitionListener(NuanceRecognitionListener listener) {
        mRecognitionListener = listener;
    }

    /**
     * 録音データ保存ファイルパス設定
     *
     * @param filePathName 録音データ保存ファイルパス
     */
    @Override
    public void setSaveFilePathName(String filePathName) {
        mRecordFilePath = filePathName;
    }

    /**
     * Speech呼び出し。録音開始、音声認識開始
     *
     * @param message 発話時文字列
     */
    @Override
    public void speech(String message) {
        mLogger.debug("NuanceNmtSpeechRecognizer.speech()");

        // A call made while a session runs does not start a new one. It only cancels, so the next
        // call can start. Trace: speech() sets enabled=false; a second speech() cancels and sets
        // enabled=true, then returns; a third speech() starts.
        if (!isRecognizeEnabled()) {
            cancel();
            mLogger.error("NuanceNmtSpeechRecognizer.speech:Already speech started");
            return;
        }

        // Called even when idle, so audio sources are released before every fresh start.
        cancel();

        // This must come after cancel(), which has just set recognize=true and report=false. These
        // two lines turn that into recognize=false and report=true for the new session.
        setRecognizeEnabled(false);
        setReportEnable(true);

        start(message);
    }

    /**
     * 音声認識を停止します。
     */
    @Override
    public void stopListening() {
        mLogger.debug("NuanceNmtSpeechRecognizer.stopListening()");
        // Same effect as cancel(): audio is released and the flags return to idle.
        cancel();
    }

    /**
     * nuanceの識別子初期化.
     *
     * @param context コンテキスト
     * @param locale ロケール
     * @param developmentServer 開発用サーバーに接続するか否か true:開発用サーバーに接続する,
     *            false:リリースサーバーに接続する
     */

    private void initIdentities(Context context, Locale locale, boolean developmentServer) {
        mLogger.debug("NuanceNmtSpeechRecognizer.initIdentities()");

        // Any settings that are invalid stop construction, through the RuntimeException below.
        final Config config = NuanceConfigUtils.loadConfig(new SystemContextAndroid(context));
        if (!config.valid()) {
            throw new RuntimeException("sound recognizer setting load error");
        }

        // US English keys are the default, so any language not matched below, such as Korean, uses
        // the EN_US server.
        String iplookup = "NUANCE_SERVER_IP_EN_US";
        String portlookup = "NUANCE_SERVER_PORT_EN_US";
        String appIdlookup = "NUANCE_APP_ID";
        String appKeyLookup = "NUANCE_APP_KEY";

        // The development flag overrides the locale. Only the IP, app ID and app key keys change,
        // so the port key stays EN_US.
        if (developmentServer) {
            iplookup = "NUANCE_SERVER_IP_DEVELOPMENT";
            appIdlookup = "NUANCE_APP_ID_DEVELOPMENT";
            appKeyLookup = "NUANCE_APP_KEY_DEVELOPMENT";
        } else if ("en".equals(locale.getLanguage())) {
            // Both the "GB" and "UK" country codes select the British server. Any other English
            // country falls to US.
            if ("GB".equals(locale.getCountry()) || "UK".equals(locale.getCountry())) {
                iplookup = "NUANCE_SERVER_IP_EN_GB";
                portlookup = "NUANCE_SERVER_PORT_EN_GB";
            } else {
                iplookup = "NUANCE_SERVER_IP_EN_US";
                portlookup = "NUANCE_SERVER_PORT_EN_US";
            }
        } else if ("fr".equals(locale.getLanguage())) {
            iplookup = "NUANCE_SERVER_IP_FR_FR";
            portlookup = "NUANCE_SERVER_PORT_FR_FR";
        } else if ("es".equals(locale.getLanguage())) {
            iplookup = "NUANCE_SERVER_IP_ES_ES";
            portlookup = "NUANCE_SERVER_PORT_ES_ES";
        } else if ("it".equals(locale.getLanguage())) {
            iplookup = "NUANCE_SERVER_IP_IT_IT";
            portlookup = "NUANCE_SERVER_PORT_IT_IT";
        } else if ("de".equals(locale.getLanguage())) {
            iplookup = "NUANCE_SERVER_IP_DE_DE";
            portlookup = "NUANCE_SERVER_PORT_DE_DE";
        } else if ("ru".equals(locale.getLanguage())) {
            iplookup = "NUANCE_SERVER_IP_RU_RU";
            portlookup = "NUANCE_SERVER_PORT_RU_RU";
        } else if ("ja".equals(locale.getLanguage())) {
            iplookup = "NUANCE_SERVER_IP_JA_JP";
            portlookup = "NUANCE_SERVER_PORT_JA_JP";
        }

        String ip = config.get(iplookup);
        // Integer.parseInt throws NumberFormatException when the port value is not a decimal
        // number.
        int port = Integer.parseInt(config.get(portlookup));

        String appId = config.get(appIdlookup);
        // The app key string is turned into bytes by ServerConfigS3.convertByteArray.
        byte[] appKey = ServerConfigS3.convertByteArray(config.get(appKeyLookup));
    }

    private void start(String message) {
    }

    /**
     * Shared by cancel() and destroy().
     */
    private void releaseAudioSources() {
        mLogger.debug("NuanceNmtSpeechRecognizer.releaseAudioSources()");
    }

    /**
     * Nuanceの待機を終了する.
     */

    private void cancel() {
        // Audio is released first, then reporting stops, then a new speech() is allowed again.
        mLogger.debug("NuanceNmtSpeechRecognizer.cancel()");

        releaseAudioSources();

        setReportEnable(false);

        setRecognizeEnabled(true);

    }

    /**
     * 后始末.
     */

    @Override
    public void destroy() {
        mLogger.debug("NuanceNmtSpeechRecognizer.destroy");
        // Unlike cancel(), this leaves both flags as they are.
        releaseAudioSources();
    }

    /**
     * 改行削除.
     */
    public static String removeReturnString(String str) {
        // Each "\n" becomes a space, then a single whitespace character is removed at each end.
        // "\nhi\nyou\n" becomes " hi you " and then "hi you". "  a" becomes " a", because only one
        // leading character is stripped. A null str throws NullPointerException.
        return str.replaceAll("\\n", " ").replaceAll("^\\s|\\s$", "");
    }

}
