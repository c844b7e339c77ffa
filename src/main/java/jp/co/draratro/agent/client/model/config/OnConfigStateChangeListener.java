package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

/**
 * Listener called back by state change of Config install data.
 */
public interface OnConfigStateChangeListener {

    /**
     * Called when check process start.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onCheckStarted(ConfigModel configModel);

    /**
     * Called when check process finish.
     *
     * @param configModel ConfigModel instance which this callback invoked
     * @param state DataInstallState
     */
    void onCheckCompleted(ConfigModel configModel, DataInstallState state);

    /**
     * Called when download process start.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onDownloadStarted(ConfigModel configModel);

    /**
     * Called periodically after download started.
     * <p/>
     * Provides current download progress.
     *
     * @param configModel ConfigModel instance which this callback invoked
     * @param percents current download progress in percents
     */
    void onDownloadProgress(ConfigModel configModel, int percents);

    /**
     * Called normal termination of download process.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onDownloadCompleted(ConfigModel configModel);

    /**
     * Called when update process start.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onUpdateStarted(ConfigModel configModel);

    /**
     * Called normal termination of update process.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onUpdateCompleted(ConfigModel configModel);

    /**
     * Called when remove process start.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onRemoveStarted(ConfigModel configModel);

    /**
     * Called normal termination of downloaded data remove process.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onRemoveCompleted(ConfigModel configModel);

    /**
     * Called abnormal termination of process.
     *
     * @param configModel ConfigModel instance which this callback invoked
     * @param error {@link DataInstallError}.
     */
    void onFailed(ConfigModel configModel, DataInstallError error);

    /**
     * Called abort keeping all Config install data process.
     *
     * @param configModel ConfigModel instance which this callback invoked
     */
    void onAborted(ConfigModel configModel);


}
