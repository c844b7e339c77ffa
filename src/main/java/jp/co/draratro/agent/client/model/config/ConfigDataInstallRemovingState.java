/*
 * Handles callbacks while configuration data is being removed. Check, download and update
 * callbacks that arrive mid-removal are logged at trace level and otherwise dropped, so no event
 * is posted and the state stays as it is. Only removal completion acts.
 */
package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.util.data_install.DataInstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定ファイル削除中のステート
 */
public class ConfigDataInstallRemovingState extends ConfigDataInstallState {
    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallRemovingState.class);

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

    /**
     * Start is accepted silently; not even a trace line is written.
     */
    @Override
    public void onRemoveStarted(ConfigModel model) {
        // do nothing
    }

    /**
     * Completion returns the model to idle, but unlike update completion it posts no event and
     * records no check time.
     */
    @Override
    public void onRemoveCompleted(ConfigModel model) {
        // ステートを変更
        model.changeState(new ConfigDataInstallIdleState());
    }

}
