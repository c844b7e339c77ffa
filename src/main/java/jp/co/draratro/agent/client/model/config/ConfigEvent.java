/*
 * Carries one config model event: a ConfigEventType plus, depending on the constructor used,
 * either a download progress value or a download type. Each constructor sets the type and at most
 * one extra field; the other keeps its default, 0 for progress and null for the download type. The
 * fields are private and have no setters, so an event is only read through the getters after
 * construction, and toString lists all three fields.
 */
package jp.co.draratro.agent.client.model.config;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * 設定ファイルモデルのイベント
 */
public class ConfigEvent implements ModelEventObject {
    /**
     * 設定ファイル系の固有イベント
     */
    public enum ConfigEventType {
        /**
         * キャンセル
         */
        CANCELED,

        /**
         * ダウンロード要求
         */
        REQUEST_DOWNLOAD,

        /**
         * 新データのダウンロード要求
         */
        REQUEST_DOWNLOAD_NEW_DATA,

        /**
         * ダウンロード進捗
         */
        PROGRESS_DOWNLOAD,

        /**
         * 設定情報更新要求
         */
        REQUEST_UPDATE,

        /**
         * 必須の新データダウンロード要求
         */
        REQUEST_MUST_DOWNLOAD_NEW_DATA,

        /**
         * 新データのダウンロードが必須
         */
        MUST_DOWNLOAD_NEW_DATA,

        /**
         * 準備完了
         */
        READY,

        /**
         * 汎用エラーが発生した
         */
        COMMON_ERROR_OCCURRED,

        /**
         * ネットワークエラーが発生した
         */
        NETWORK_ERROR_OCCURRED,

        /**
         * ストレージ容量不足エラーが発生した
         */
        SPACE_FULL_ERROR_OCCURRED,

        /**
         * TTS情報ダウンロード時のエラーが発生した
         */
        TTS_DOWNLOAD_ERROR_OCCURRED,

        /**
         * config更新チェック実行イベント.
         */
        CONFIG_UPDATE_CHECK
    }

    /**
     * ダウンロードタイプの定義。
     */
    public enum DownloadType {

        /** 既定のダウンロード */
        DEFAULT,

        LIMITED;
    }

    /**
     * イベント種別
     */
    private ConfigEventType mEventType;

    /**
     * 設定ファイルダウンロード進捗率
     */
    private int mProgress;

    /**
     * ダウンロードタイプ
     */
    private DownloadType mDownloadType;

    /**
     * コンストラクタ
     *
     * @param eventType
     *            イベント種別
     */
    public ConfigEvent(ConfigEventType eventType) {
        // Progress stays 0 and the download type stays null, as for READY or REQUEST_UPDATE
        // events.
        mEventType = eventType;
    }

    /**
     * コンストラクタ
     *
     * @param eventType
     *            イベント種別
     * @param progress
     *            設定ファイルのダウンロード進捗率
     */
    public ConfigEvent(ConfigEventType eventType, int progress) {
        // Used for PROGRESS_DOWNLOAD. The value is stored without any range check, so whatever the
        // caller passes is carried on as is.
        mEventType = eventType;
        mProgress = progress;
    }

    /**
     * コンストラクタ
     *
     * @param eventType
     *            イベント種別
     * @param downloadType
     *            ダウンロードタイプ
     */
    public ConfigEvent(ConfigEventType eventType, DownloadType downloadType) {
        // Used for REQUEST_DOWNLOAD. Progress stays 0, and a null download type is stored as
        // given.
        mEventType = eventType;
        mDownloadType = downloadType;
    }

    /**
     * イベント種別の取得
     *
     * @return イベント種別
     */
    public ConfigEventType getEventType() {
        return mEventType;
    }

    /**
     * 設定ファイルダウンロード進捗率を返す
     *
     * @return 設定ファイルダウンロード進捗率
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * DownloadTypeを返す。
     *
     * @return DownloadType
     */
    public DownloadType getDownloadType() {
        // Returns null for any event built without a download type, so callers must handle null.
        return mDownloadType;
    }

    @Override
    public String toString() {
        // For example, a progress event at 40 renders as ConfigEvent{mEventType=PROGRESS_DOWNLOAD,
        // mProgress=40, mDownloadType=null}.
        return MoreObjects.toStringHelper(ConfigEvent.class)
                .add("mEventType", mEventType)
                .add("mProgress", mProgress)
                .add("mDownloadType", mDownloadType)
                .toString();
    }
}
