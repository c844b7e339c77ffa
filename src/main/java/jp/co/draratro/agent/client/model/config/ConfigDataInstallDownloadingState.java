/*
 * Handles callbacks while configuration data downloads. Progress is forwarded as model events and
 * completion hands off to installation. Check, update and remove callbacks are only logged, and
 * failure and abort handling come from the base state.
 */
package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.util.data_install.DataInstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定ファイルダウンロード中のステート
 */
public class ConfigDataInstallDownloadingState extends ConfigDataInstallState {
    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallDownloadingState.class);

    @Override
    public void onCheckStarted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onCheckStarted:{}", model);
    }

    @Override
    public void onCheckCompleted(ConfigModel model, DataInstallState state) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onCheckCompleted:{}", model);
    }

    @Override
    public void onDownloadStarted(ConfigModel model) {
        // do nothing
    }

    /**
     * Each progress callback posts its own PROGRESS_DOWNLOAD event with the value passed through
     * unchanged, e.g. a progress of 40 yields an event whose getProgress() returns 40.
     */
    @Override
    public void onDownloadProgress(ConfigModel model, int progress) {
        // 進捗イベントを発行
        model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.PROGRESS_DOWNLOAD, progress));
    }

    /**
     * Unlike the checking and updating states, this changes no state and posts no event; it only
     * asks the model to install what was downloaded.
     */
    @Override
    public void onDownloadCompleted(ConfigModel model) {
        // インストール処理を要求
        model.updateConfigInstall();
    }

    @Override
    public void onUpdateStarted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onUpdateStarted:{}", model);
    }

    @Override
    public void onUpdateCompleted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onUpdateCompleted:{}", model);
    }

    @Override
    public void onRemoveStarted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onRemoveStarted:{}", model);
    }

    @Override
    public void onRemoveCompleted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onRemoveCompleted:{}", model);
    }

}
