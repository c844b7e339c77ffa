/*
 * Callbacks for the four operations check, download, update and remove, each with started,
 * completed, aborted and failed events, plus download progress. isOwnSession is true only when the
 * event's session name equals the manager's own, so events caused by other managers sharing the
 * same executor arrive with false.
 */
package com.draratro.csx.sagent.client.service.lib.config;

import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

/**
 * A wrapper interface of {@link com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor.NotifyListener}
 */
public interface OnConfigDataInstallListener {
    void onCheckStarted(boolean isOwnSession);

    /**
     * As called by ConfigDataInstallManager, dataInstallState is the same value as
     * dataInstallCheckerResult.getState().
     */
    void onCheckCompleted(boolean isOwnSession, DataInstallState dataInstallState, DataInstallCheckerResult dataInstallCheckerResult);

    void onCheckAborted(boolean isOwnSession);

    void onCheckFailed(boolean isOwnSession, DataInstallError dataInstallError);

    void onDownloadStarted(boolean isOwnSession);

    /**
     * Receives the executor's progress value unchanged; its range is whatever the executor
     * reports.
     */
    void onDownloadProgress(boolean isOwnSession, int percentage);

    void onDownloadCompleted(boolean isOwnSession);

    void onDownloadAborted(boolean isOwnSession);

    void onDownloadFailed(boolean isOwnSession, DataInstallError dataInstallError);

    void onUpdateStarted(boolean isOwnSession);

    void onUpdateCompleted(boolean isOwnSession);

    void onUpdateAborted(boolean isOwnSession);

    void onUpdateFailed(boolean isOwnSession, DataInstallError dataInstallError);

    void onRemoveStarted(boolean isOwnSession);

    void onRemoveCompleted(boolean isOwnSession);

    void onRemoveAborted(boolean isOwnSession);

    void onRemoveFailed(boolean isOwnSession, DataInstallError dataInstallError);
}
