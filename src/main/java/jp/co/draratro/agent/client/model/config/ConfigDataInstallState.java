/*
 * Base for the config install states, supplying failure and abort handling shared by all of them.
 * Both end by replacing the current state with a new idle state, and only failure then posts an
 * error event, after the state change. toString gives the simple class name so that states read
 * plainly in logs.
 */
package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.util.data_install.DataInstallError;

/**
 * 設定ファイル状態の基底クラス
 */
public abstract class ConfigDataInstallState implements OnConfigStateChangeListener {

    /* (非 Javadoc)
     * @see jp.co.draratro.agent.client.model.config.OnConfigStateChangeListener#onFailed(jp.co.draratro.agent.client.model.config.ConfigModel, com.draratro.csx.sagent.util.data_install.DataInstallError)
     */
    @Override
    public void onFailed(ConfigModel model, DataInstallError error) {
        // エラーの種類毎にモデルイベントを発行
        ConfigEvent.ConfigEventType configEventType = ConfigEvent.ConfigEventType.NETWORK_ERROR_OCCURRED;
        // Errors not named below keep the NETWORK_ERROR_OCCURRED default set just above, so any
        // unlisted error is reported as a network error. A null error throws NullPointerException
        // here, before the state changes.
        switch (error) {
        case NETWORK_DISCONNECTED:
        case NETWORK_ACCESS_TIMEOUT:
            configEventType = ConfigEvent.ConfigEventType.NETWORK_ERROR_OCCURRED;
            break;
        case FILE_SPACE_FULL:
            configEventType = ConfigEvent.ConfigEventType.SPACE_FULL_ERROR_OCCURRED;
            break;
        // Every archive or config-file problem in this group is reported as
        // TTS_DOWNLOAD_ERROR_OCCURRED.
        case DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED:
        case OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED:
        case CONFIG_NOT_DOWNLOADED:
        case ARCHIVE_NOT_DOWNLOADED:
        case DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED:
        case NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED:
            configEventType = ConfigEvent.ConfigEventType.TTS_DOWNLOAD_ERROR_OCCURRED;
            break;
        default:
            break;
        }
        // アイドルステートに変更
        model.changeState(new ConfigDataInstallIdleState());
        // エラーを発行
        model.postEvent(new ConfigEvent(configEventType));
    }

    /* (非 Javadoc)
     * @see jp.co.draratro.agent.client.model.config.OnConfigStateChangeListener#onAborted(jp.co.draratro.agent.client.model.config.ConfigModel)
     */
    @Override
    public void onAborted(ConfigModel model) {
        // アイドルステートに変更
        model.changeState(new ConfigDataInstallIdleState());
        // イベントは発行しない
    }

    /**
     * For example, an idle state renders as ConfigDataInstallIdleState.
     */
    @Override
    public String toString() {
        // クラス名のみを返す
        return getClass().getSimpleName();
    }

}
