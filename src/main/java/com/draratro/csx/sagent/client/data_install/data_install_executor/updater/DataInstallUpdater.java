/*
 * Replaces installed data with a downloaded archive in a fixed order: load the downloaded config,
 * check that installedBaseDir has room for the archive's contents, delete the installed config and
 * content, copy each listed content file from downloadedBaseDir/archiveId into installedBaseDir,
 * save the downloaded config as the installed one, then delete the downloaded config and archive
 * directory. Each step runs only if all earlier ones succeeded, and each caught failure is
 * replaced by a DataInstallException with a step-specific DataInstallError, so the code tells a
 * caller how far the update got. No step undoes an earlier one. The private helpers hold no state
 * besides the logger.
 */
package com.draratro.csx.sagent.client.data_install.data_install_executor.updater;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallArchive;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfig;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigException;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallContent;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;
import com.draratro.csx.sagent.client.data_install.simple_components.file_space.SimpleFileSpace;
import com.draratro.csx.sagent.client.data_install.simple_components.file_space.SimpleFileSpaceException;
import com.draratro.csx.sagent.util.data_install.DataInstallError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * データの更新を実施する。
 * 
 * [処理概要]
 * 1.ダウンロードしたコンフィグファイル読み込み
 * 2.ファイル容量チェック
 * 3.既存コンフィグファイル削除
 * 4.既存コンテンツファイル群削除
 * 5.ダウンロードしたコンテンツファイル群の移動
 * 6.ダウンロードしたコンフィグファイルの移動
 * 7.ダウンロードファイル削除
 * 
 * </pre>
 */
public abstract class DataInstallUpdater {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataInstallUpdater.class.getSimpleName());

    // ////////////////////////////////////////////
    //
    // アップデートメソッド
    //
    // ////////////////////////////////////////////

    public static void update(final Context context, final String downloadedConfigName, final String installedConfigName,
            final String archiveId, final String downloadedBaseDir, final String installedBaseDir) throws DataInstallException,
            InterruptedException {
        try {
            LOGGER.debug(
                    "<{}>update(downloadedConfigFilePath:{}, installedConfigFilePath:{}, archiveId:{}, downloadedDirPath:{}, installedDirPath:{}) enter",
                    Thread.currentThread().getId(), downloadedConfigName, installedConfigName, archiveId, downloadedBaseDir, installedBaseDir);
            // ダウンロードしたコンフィグファイル読み込み
            DataInstallConfig downloadedConfig = null;
            try {
                // A read failure aborts before anything on disk has been changed.
                downloadedConfig = DataInstallConfig.readFromFile(context, downloadedConfigName);
            } catch (final DataInstallConfigException dce) {
                LOGGER.debug("<{}>update() DataInstallError.DOWNLOADED_CONFIG_FILE_NOT_LOADED", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.DOWNLOADED_CONFIG_FILE_NOT_LOADED);
            }

            // ファイル容量チェック
            try {
                // The space check runs before any deletion, so a failing check leaves the
                // installed config and content as they were.
                checkFileSpace(downloadedConfig, archiveId, installedBaseDir);
            } catch (final DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.FILE_SPACE_FULL", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.FILE_SPACE_FULL);
            }

            // 既存コンフィグファイル削除
            try {
                // Deleting starts here; once the installed config is gone, a later failure leaves
                // content with no config, or no installed data at all.
                deleteConfigFile(installedConfigName);
            } catch (final DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.OLD_INSTALLED_CONFIG_FILE_NOT_DELETED", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.OLD_INSTALLED_CONFIG_FILE_NOT_DELETED);
            }

            // 既存コンテンツファイル群削除
            try {
                deleteDirectory(installedBaseDir);
            } catch (final DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.INSTALLED_CONTENT_FILES_NOT_DELETED", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.INSTALLED_CONTENT_FILES_NOT_DELETED);
            }

            // ダウンロードしたコンテンツファイル群の移動
            final StringBuilder srcContentsBaseDir = new StringBuilder(downloadedBaseDir);
            // Source files live under an archive-specific subdirectory while the destination is
            // installedBaseDir itself, e.g. downloadedBaseDir "/dl" and archiveId "a1" give
            // "/dl/a1", copied into "/inst" with no archiveId segment.
            srcContentsBaseDir.append("/").append(archiveId);
            final String dstContentsBaseDir = installedBaseDir;
            try {
                copyAllContentFiles(downloadedConfig, archiveId, srcContentsBaseDir.toString(), dstContentsBaseDir);
            } catch (final DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.INSTALL_CONTENT_FILES_NOT_COPIED", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.INSTALL_CONTENT_FILES_NOT_COPIED);
            }

            // ダウンロードしたコンフィグファイルの移動
            try {
                // The installed config is written only after every content file was copied, so its
                // presence marks a completed copy.
                downloadedConfig.saveToFile(installedConfigName);
            } catch (final DataInstallConfigException dce) {
                LOGGER.debug("<{}>update() DataInstallError.NEW_INSTALLED_CONFIG_FILE_NOT_SAVED", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.NEW_INSTALLED_CONFIG_FILE_NOT_SAVED);
            }

            // ダウンロードした旧コンフィグ削除
            try {
                deleteConfigFile(downloadedConfigName);
            } catch (final DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED);
            }

            // ダウンロードしたコンテンツファイル群削除
            try {
                // Only the archive subdirectory is removed; anything else under downloadedBaseDir
                // stays.
                deleteDirectory(srcContentsBaseDir.toString());
            } catch (final DataInstallException e) {
                LOGGER.debug("<{}>update() DataInstallError.DOWNLOADED_CONTENT_FILES_NOT_DELETED", Thread.currentThread().getId());
                throw new DataInstallException(DataInstallError.DOWNLOADED_CONTENT_FILES_NOT_DELETED);
            }
        } finally {
            LOGGER.debug("<{}>update() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Returns without error when the archive is not in the config, leaving that case to
     * copyAllContentFiles, which rejects it. Otherwise the value SimpleFileSpace reports for
     * installedBaseDir must be at least the archive's contents total length: 600 against 500
     * passes, 400 against 500 throws, and an equal value passes.
     */
    private static void checkFileSpace(final DataInstallConfig dataInstallConfig, final String archiveId, final String installedBaseDir)
            throws DataInstallException {
        try {
            LOGGER.debug("<{}>checkFileSpace({}) enter", Thread.currentThread().getId());
            final DataInstallArchive archive = dataInstallConfig.findArchive(archiveId);
            if (archive == null) {
                return;
            }

            long freeSpace = 0L;
            try {
                freeSpace = SimpleFileSpace.getFileSpace(installedBaseDir);
                if (freeSpace < archive.getContentsTotalLength()) {
                    // アーカイブ(通常はコンテンツ）のトータルサイズより、空容量が少ないため、エラーとする。
                    throw new DataInstallException(null);
                }
            } catch (final DataInstallException e) {
                LOGGER.debug("<{}>checkFileSpace({}) error DataInstallException", Thread.currentThread().getId());
                // Rethrown as is so the size failure passes through the catch that exists to
                // convert SimpleFileSpaceException; update() replaces the code with
                // FILE_SPACE_FULL either way.
                throw e;
            } catch (final SimpleFileSpaceException e) {
                LOGGER.debug("<{}>checkFileSpace({}) error SimpleFileSpaceException", Thread.currentThread().getId());
                throw new DataInstallException(null);
            }
        } finally {
            LOGGER.debug("<{}>checkFileSpace() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Same rule as in DataInstallRemover: an absent file is fine and only a failed delete of an
     * existing file throws, but here update() turns that into an abort.
     */
    private static void deleteConfigFile(final String configFileName) throws DataInstallException {
        try {
            LOGGER.debug("<{}>deleteConfigFile({}) enter", Thread.currentThread().getId(), configFileName);
            final File configFile = new File(configFileName);
            if (configFile.exists()) {
                if (!configFile.delete()) {
                    // configファイルの削除に失敗したため、例外を投げる
                    LOGGER.debug("<{}>deleteConfigFile() error", Thread.currentThread().getId());
                    throw new DataInstallException(null);
                }
            }
        } finally {
            LOGGER.debug("<{}>deleteConfigFile() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Builds each source and destination path from the content's location and name and copies them
     * one by one, stopping at the first failure with files copied so far left in place. An archive
     * missing from the config throws, and an archive with no contents copies nothing and succeeds.
     */
    private static void copyAllContentFiles(final DataInstallConfig dataInstallConfig, final String archiveId,
            String srcBaseDir, String dstBaseDir) throws DataInstallException {
        try {
            LOGGER.debug("<{}>copyAllContentFiles(archiveId:{}, srcBaseDirPath:{}, dstBaseDirPath:{}) enter",
                    Thread.currentThread().getId(), archiveId, srcBaseDir, dstBaseDir);

            final DataInstallArchive archive = dataInstallConfig.findArchive(archiveId);
            if (archive == null) {
                LOGGER.debug("<{}>copyAllContentFiles({}) error archive is null", Thread.currentThread().getId());
                throw new DataInstallException(null);
            }

            for (DataInstallContent content : archive.getContents()) {
                // ファイル名取得
                final String copyFileName = content.getName();

                // 初期化
                StringBuilder srcBaseDirBuilder = new StringBuilder(srcBaseDir);
                StringBuilder dstBaseDirBuilder = new StringBuilder(dstBaseDir);

                // ロケーション取得
                final String contentLocation = content.getLocation();
                // An empty location adds no segment, so the file sits directly in the base
                // directory; getLocation is expected to be non-null because length() is called on
                // it.
                if (contentLocation.length() > 0) {
                    srcBaseDirBuilder.append('/').append(contentLocation);
                    dstBaseDirBuilder.append('/').append(contentLocation);
                }

                // ファイルパス合成
                srcBaseDirBuilder.append('/').append(copyFileName);
                // For srcBaseDir "/dl/a1", dstBaseDir "/inst", location "img" and name "x.png"
                // this gives "/dl/a1/img/x.png" and "/inst/img/x.png".
                dstBaseDirBuilder.append('/').append(copyFileName);

                final String srcFileName = srcBaseDirBuilder.toString();
                final String dstFileName = dstBaseDirBuilder.toString();
                // Both paths must resolve inside their base directory, so a location or name whose
                // ".." segments lead outside the base rejects the copy; one violation aborts the
                // whole copy.
                if (!isInsideDirectory(srcBaseDir, srcFileName) || !isInsideDirectory(dstBaseDir, dstFileName)) {
                    LOGGER.debug("<{}>copyAllContentFiles() error content path is out of base directory", Thread.currentThread().getId());
                    throw new DataInstallException(null);
                }
                copyFile(srcFileName, dstFileName);
            }
        } finally {
            LOGGER.debug("<{}>copyAllContentFiles() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links, so
     * "/dl/a1/../x" becomes "/dl/x" and fails the "/dl/a1/" prefix test; the base directory itself
     * also fails because the prefix ends with a separator.
     */
    private static boolean isInsideDirectory(final String baseDir, final String fileName) {
        try {
            final String basePath = new File(baseDir).getCanonicalPath();
            final String targetPath = new File(fileName).getCanonicalPath();
            // Appending the separator stops a sibling with a longer name from matching: base
            // "/dl/a1" must not accept "/dl/a10/x".
            final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(basePrefix);
        } catch (final IOException e) {
            // An unresolvable path counts as outside, which makes copyAllContentFiles reject the
            // file.
            return false;
        }
    }

    /**
     * Works as deleteDirectory in DataInstallRemover does: success means the directory no longer
     * exists afterwards, whatever the individual deletes returned.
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
     * Deletes children before their directory because File.delete fails on a non-empty directory;
     * entries that are neither file nor directory are left alone.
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

    /**
     * Copies one file through FileChannel.transferTo and then gives the copy the source's
     * modification time. Errors are collected in err instead of thrown so that all four streams
     * and channels are still closed; a later close failure replaces an earlier error, a
     * DataInstallException is rethrown as is and any IOException is wrapped with a null error
     * code.
     */
    private static void copyFile(final String srcFileName, final String dstFileName) throws DataInstallException {
        try {
            LOGGER.debug("<{}>copyFile(srcFilePath:{}, dstFilePath:{}) enter", Thread.currentThread().getId(), srcFileName, dstFileName);
            Exception err = null;
            FileInputStream fileIn = null;
            FileOutputStream fileOut = null;
            FileChannel channelIn = null;
            FileChannel channelOut = null;
            try {
                // コピー元読み込み、コピー先リードライトファイルストリーム確保
                File srcFile = new File(srcFileName);
                // The time is read before copying; for a missing source it is 0 and the
                // FileInputStream constructor then throws FileNotFoundException, an IOException.
                long lastModifed = srcFile.lastModified();
                fileIn = new FileInputStream(srcFile);

                File dstFile = new File(dstFileName);
                // The parent directories must exist before FileOutputStream opens the file,
                // because it does not create them.
                createParentDirectory(dstFile);
                // Opening truncates any existing file at the destination.
                fileOut = new FileOutputStream(dstFileName);

                channelIn = fileIn.getChannel();
                channelOut = fileOut.getChannel();
                // One transferTo call from position 0 for the source's full size; the timestamp
                // update that follows ignores its boolean result, so a failed setLastModified does
                // not fail the copy.
                channelIn.transferTo(0, channelIn.size(), channelOut);

                // 更新日時
                dstFile.setLastModified(lastModifed);
            } catch (final DataInstallException e) {
                err = e;
            } catch (final IOException e) {
                err = e;
            }

            // ファイルクローズ
            if (channelIn != null) {
                try {
                    channelIn.close();
                } catch (final IOException ioe) {
                    err = ioe;
                }
            }
            if (channelOut != null) {
                try {
                    channelOut.close();
                } catch (final IOException ioe) {
                    err = ioe;
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (final IOException ioe) {
                    err = ioe;
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (final IOException ioe) {
                    err = ioe;
                }
            }

            // エラー処理
            if (err != null) {
                LOGGER.debug("<{}>copyFile() error", Thread.currentThread().getId());
                // Keeps the original DataInstallException, which here can only come from
                // createParentDirectory.
                if (err instanceof DataInstallException) {
                    throw (DataInstallException) err;
                } else {
                    throw new DataInstallException(err, null);
                }
            }
        } finally {
            LOGGER.debug("<{}>copyFile() leave", Thread.currentThread().getId());
        }
    }

    /**
     * Creates all missing parent directories; throws with a null error code when mkdirs reports
     * failure, and does nothing when the parent already exists.
     */
    private static void createParentDirectory(final File file) throws DataInstallException {
        Preconditions.checkArgument(file != null);
        try {
            LOGGER.debug("<{}>createParentDirectory({}) enter", Thread.currentThread().getId(), file.getAbsolutePath());
            if (!file.getParentFile().exists()) {
                // 親ディレクトリの作成に失敗したため、例外を投げる
                if (!file.getParentFile().mkdirs()) {
                    LOGGER.debug("<{}>createParentDirectory() error", Thread.currentThread().getId());
                    throw new DataInstallException(null);
                }
            }
        } finally {
            LOGGER.debug("<{}>createParentDirectory() leave", Thread.currentThread().getId());
        }
    }
}
