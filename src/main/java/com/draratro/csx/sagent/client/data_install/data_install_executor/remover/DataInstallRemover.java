/*
 * Clears one data set from storage: it reads the installed config only to learn whether installed
 * content exists, deletes the installed config, removes the installed content directory when that
 * config was readable, then deletes the downloaded config and the whole downloaded base directory.
 * Failures to read the config or to delete either config file are swallowed, so a missing or
 * broken config never stops the cleanup. The method itself raises DataInstallException only when a
 * directory still exists after deletion, carrying INSTALLED_CONTENT_FILES_NOT_DELETED or
 * DOWNLOADED_CONTENT_FILES_NOT_DELETED. The private delete helpers match those in
 * DataInstallUpdater, and archiveId is only logged.
 */
package com.draratro.csx.sagent.client.data_install.data_install_executor.remover;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfig;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigException;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;
import com.draratro.csx.sagent.util.data_install.DataInstallError;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataInstallRemover {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataInstallRemover.class.getSimpleName());

    // ////////////////////////////////////////////
    //
    // リモーブメソッド
    //
    // ////////////////////////////////////////////

    public static void remove(final Context context, final String downloadedConfigName, final String installedConfigName,
            final String archiveId, final String downloadedBaseDir, final String installedBaseDir)
            throws DataInstallException, InterruptedException {
        try {
            LOGGER.debug("<{}>remove(downloadedConfigFilePath:{}, installedConfigFilePath:{}, archiveId:{}, downloadedDirPath:{}, installedDirPath:{}) enter",
                    Thread.currentThread().getId(), downloadedConfigName, installedConfigName, archiveId, downloadedBaseDir, installedBaseDir);
            // 既存のコンフィグロード
            DataInstallConfig installedConfig = null;
            // The installed config must be read before it is deleted below, since its loaded value
            // is the only signal later used to decide whether installed content is removed; a read
            // failure simply leaves it null.
            try {
                // 例外が発生しても無視する
                installedConfig = DataInstallConfig.readFromFile(context, installedConfigName);
            } catch (DataInstallConfigException dce) {
                // ignore any exception raised here.
            }

            // 既存のコンフィグ削除
            try {
                // 例外が発生しても無視する
                deleteConfigFile(installedConfigName);
            } catch (DataInstallException e) {
                // ignore any exception raised here.
            }

            // When the installed config was missing or unreadable, installedBaseDir is left
            // untouched; the downloaded side below is cleaned regardless.
            if (installedConfig != null) {
                // 既存のget済みファイル削除
                try {
                    deleteDirectory(installedBaseDir);
                } catch (DataInstallException e) {
                    // The helper's exception carries no error code, so it is replaced by one that
                    // names which directory survived.
                    throw new DataInstallException(DataInstallError.INSTALLED_CONTENT_FILES_NOT_DELETED);
                }
            }

            // 更新ファイルコンフィグ削除
            try {
                // 例外が発生しても無視する
                deleteConfigFile(downloadedConfigName);
            } catch (DataInstallException e) {
                // ignore any exception raised here.
            }

            // Unlike the updater, which removes only the archiveId subdirectory, this deletes the
            // whole downloaded base directory.
            try {
                // 更新ファイル群削除
                deleteDirectory(downloadedBaseDir);
            } catch (DataInstallException e) {
                throw new DataInstallException(DataInstallError.DOWNLOADED_CONTENT_FILES_NOT_DELETED);
            }
        } finally {
            LOGGER.debug("<{}>remove() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Treats an absent file as already deleted; throws with a null error code only when
     * File.delete reports failure on an existing file, which remove() ignores.
     */
    private static void deleteConfigFile(final String configFileName) throws DataInstallException {
        final File configFile = new File(configFileName);
        if (configFile.exists()) {
            if (!configFile.delete()) {
                // configファイルの削除に失敗したため、例外を投げる
                throw new DataInstallException(null);
            }
        }
    }

    /**
     * Rejects a null path with IllegalArgumentException, then deletes recursively; because
     * deleteFile ignores individual delete results, the final existence check decides success, and
     * an absent directory counts as success.
     */
    private static void deleteDirectory(final String dirName) throws DataInstallException {
        Preconditions.checkArgument(dirName != null);
        try {
            LOGGER.debug("<{}>deleteDirectory({}) enter", Thread.currentThread().getId(), dirName);
            final File dir = new File(dirName);
            deleteFile(0, dir);
            if (dir.exists()) {
                // 対象ディレクトリが存在するため、処理をキャンセルし例外を投げる
                LOGGER.debug("<{}>deleteDirectory() error", Thread.currentThread().getId());
                throw new DataInstallException(null);
            }
        } finally {
            LOGGER.debug("<{}>deleteDirectory() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Depth-first removal: files are deleted directly, directories have their children removed
     * first because File.delete fails on a non-empty directory; indentSize only tracks nesting
     * depth for the log.
     */
    private static void deleteFile(final int indentSize, final File deleteTarget) {
        Preconditions.checkArgument(deleteTarget != null);
        try {
            LOGGER.debug("<{}>deleteFile(nestingDepth:{}, file:{}) enter", Thread.currentThread().getId(), Integer.valueOf(indentSize),
                    deleteTarget.getAbsolutePath());
            if (!deleteTarget.exists()) {
                final String currentPath = deleteTarget.getAbsolutePath();
                LOGGER.debug("<{}>deleteFile() {} not exists", Thread.currentThread().getId(), currentPath);
                return;
            }

            if (deleteTarget.isFile()) {
                final String currentPath = deleteTarget.getAbsolutePath();
                LOGGER.debug("<{}>deleteFile() {} is file", Thread.currentThread().getId(), currentPath);
                deleteTarget.delete();
            } else if (deleteTarget.isDirectory()) {
                final String currentPath = deleteTarget.getAbsolutePath();
                LOGGER.debug("<{}>deleteFile() {} is directory", Thread.currentThread().getId(), currentPath);
                final File[] childFiles = deleteTarget.listFiles();
                // listFiles returns null on an I/O error, in which case no children are removed
                // and the directory delete that follows fails silently.
                if (childFiles != null) {
                    for (final File childFile : childFiles) {
                        deleteFile(indentSize + 1, childFile);
                    }
                }
                deleteTarget.delete();
            }
        } finally {
            LOGGER.debug("<{}>deleteFile() leave", Thread.currentThread().getId());
        }
    }

}
