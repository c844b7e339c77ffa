package jp.co.draratro.agent.client.model.config;

import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;

import jp.co.draratro.agent.client.model.DialogCoreManager;

/**
 * インストール追加処理.
 */
public interface ConfigInstaller extends DialogCoreManager{

    /**
     * 現在アクティブのconfig名を設定する。
     *
     * @param archiveName
     *            archiveName
     * @param configDebugUrl
     *            configDebugUrl
     */
    void setArchiveName(String archiveName, String configDebugUrl);

    /**
     * Configのインストール状態のチェックを開始する。
     *
     * @param hashCheck
     *            Hash Check Flag.
     * @param downloadableCheck
     *            Downloadable check flag.
     */
    void configDataInstallCheck(boolean hashCheck, boolean downloadableCheck);

    /**
     * 指定したアーカイブのConfigのインストール状態をチェックし、結果を返す。
     *
     * @param archiveName
     *            archiveName
     * @param configDebugUrl
     *            configDebugUrl
     * @return DataInstallCheckerResult
     * @throws DataInstallException
     *             failed.
     * @throws InterruptedException
     *             interrupted.
     */
    DataInstallCheckerResult configInstalledCheck(String archiveName, String configDebugUrl)
            throws DataInstallException, InterruptedException;

    /**
     * Configのダウンロードを開始する。
     */
    void configDataInstallDownload();

    /**
     * Configの更新を開始する。
     */
    void configDataInstallUpdate();

    /**
     * 削除処理を開始する。
     */
    void configDataInstallRemove();

    /**
     * 処理中のものがあれば、中止する。
     */
    void configDataInstallAbort();
}
