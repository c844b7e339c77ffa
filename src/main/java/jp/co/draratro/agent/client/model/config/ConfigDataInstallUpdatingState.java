/*
 * Handles callbacks while a configuration update runs. Check, download and remove callbacks are
 * only logged, and update completion closes the cycle. On completion it posts READY, returns the
 * model to idle and records a check time.
 */
package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.util.data_install.DataInstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定ファイル更新中のステートクラス
 */
public class ConfigDataInstallUpdatingState extends ConfigDataInstallState {
    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallUpdatingState.class);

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
        // do nothing
    }

    /**
     * Here READY is posted before the state change, the reverse of the checking state, so it goes
     * out while this updating state is still current. The check time is then recorded as
     * INSTALLED_NO_DOWNLOAD, the same result for which a completed check posts READY.
     */
    @Override
    public void onUpdateCompleted(ConfigModel model) {
        // モデルイベント発行
        model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.READY));
        // ステートを変更
        model.changeState(new ConfigDataInstallIdleState());
        // 最終チェック日時の更新
        model.updateConfigCheckTime(DataInstallState.INSTALLED_NO_DOWNLOAD);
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
