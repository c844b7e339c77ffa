/*
 * Represents a model with no operation running. All nine check, download, update and remove
 * callbacks it overrides only log at trace level, so callbacks that arrive after a finish, failure
 * or abort cannot post events or change state. Failure and abort still go through the base state,
 * which replaces this state with a new idle instance.
 */
package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.util.data_install.DataInstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定ファイル待機中のステート
 */
public class ConfigDataInstallIdleState extends ConfigDataInstallState {
    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallIdleState.class);

    @Override
    public void onCheckStarted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onCheckStarted:{}", model);
    }

    /**
     * A late check result is dropped here, so no download, update or READY event is posted and the
     * check time is not updated.
     */
    @Override
    public void onCheckCompleted(ConfigModel model, DataInstallState state) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onCheckCompleted:{}", model);
    }

    @Override
    public void onDownloadStarted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onDownloadStarted:{}", model);
    }

    @Override
    public void onDownloadProgress(ConfigModel model, int progress) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onDownloadProgress:{}", model);
    }

    @Override
    public void onDownloadCompleted(ConfigModel model) {
        // 各種リスナー無視：ただしログは出力
        mLogger.trace("onDownloadCompleted:{}", model);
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
