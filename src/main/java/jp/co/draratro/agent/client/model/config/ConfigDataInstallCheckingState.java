/*
 * Handles installer callbacks while a configuration check runs. Every download, update and remove
 * callback only logs at trace level, and only the check result moves the model on. On completion
 * the model is switched to a fresh idle state first, then one event is posted according to the
 * result, and last the check time is recorded.
 */
package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.util.data_install.DataInstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定ファイルチェック中のステート
 */
public class ConfigDataInstallCheckingState extends ConfigDataInstallState {
    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(ConfigDataInstallCheckingState.class);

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

    @Override
    public void onCheckStarted(ConfigModel model) {
        // do nothing
    }

    /**
     * The state must not be null: a switch on a null enum throws NullPointerException after the
     * idle state has already been set, so no event is posted and no check time is recorded.
     */
    @Override
    public void onCheckCompleted(ConfigModel model, DataInstallState state) {
        // チェック結果をログ出力
        mLogger.debug("onCheckCompleted state:{}", state);

        // ConfigDataInstallIdleStateに変更
        model.changeState(new ConfigDataInstallIdleState());

        // 状態に応じイベントを発行
        switch (state) {
        // データ未インストールの場合 ダウンロードイベントを発行
        case NOT_INSTALLED_MUST_DOWNLOAD:
            // Only this case attaches a download type, always DEFAULT. The new-data event below
            // uses the one-argument constructor, so its download type stays null and its progress
            // stays 0.
            ConfigEvent.DownloadType downloadType = ConfigEvent.DownloadType.DEFAULT;
            mLogger.trace("onCheckCompleted() : postEvent downloadType={}", downloadType);
            model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_DOWNLOAD, downloadType));
            break;
        // 新しいデータをダウンロードできる場合は新データのダウンロードイベントを発行
        case INSTALLED_CAN_DOWNLOAD:
        case INSTALLED_MUST_DOWNLOAD:
            model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_DOWNLOAD_NEW_DATA));
            break;
        // An update is requested even when nothing is installed yet, provided the checker reports
        // NOT_INSTALLED_MUST_UPDATE.
        case NOT_INSTALLED_MUST_UPDATE:
        case INSTALLED_CAN_UPDATE:
        case INSTALLED_MUST_UPDATE:
            model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.REQUEST_UPDATE));
            break;
        // インストール済みでダウンロード不要の場合 readyイベントを発行
        case INSTALLED_NO_DOWNLOAD:
            model.postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.READY));
            break;

        // Any other result posts no event, but the model is already idle and the check time is
        // still updated below.
        default:
            break;
        }

        // 最終確認日時を更新
        model.updateConfigCheckTime(state);

    }

}
