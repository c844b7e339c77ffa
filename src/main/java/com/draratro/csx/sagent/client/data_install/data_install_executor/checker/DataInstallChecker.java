package com.draratro.csx.sagent.client.data_install.data_install_executor.checker;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallArchive;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfig;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigException;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigNetworkAccessTimeoutException;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigNetworkDisconnectedException;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallContent;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;
import com.draratro.csx.sagent.client.data_install.simple_components.file_hash.SimpleFileHash;
import com.draratro.csx.sagent.client.data_install.simple_components.file_hash.SimpleFileHashException;
import com.draratro.csx.sagent.util.data_install.DataInstallError;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一括データインストールステータスチェッククラス
 *
 */
public abstract class DataInstallChecker {

    private static final Logger sLogger = LoggerFactory.getLogger(DataInstallChecker.class);

    /**
     * Called to return current status by comparing installed data, downloaded data and availability of latest
     * version.
     *
     * @param context
     *            A context for downloading data
     * @param wContext
     *            A context for loading data
     * @param libraryId
     *            ID of the target archive
     * @param rssUri
     *            URI of the downloadable config
     * @param installedConfigFilePath
     *            path for config feed of installed archives
     * @param downloadedConfigFilePath
     *            path for config feed of downloaded archives
     * @param installedDataDirectoryPath
     *            path for installed archives
     * @param downloadedDataDirectoryPath
     *            path for downloaded archives
     * @param useCheckHash
     *            set check hash of the contents enabled
     * @param checkDownloadable
     *            set download of the config for the latest version enabled
     * @return current status
     * @throws DataInstallException
     * @throws InterruptedException
     */
    public static DataInstallCheckerResult check(Context context, Context wContext, String libraryId, String rssUri,
            String installedConfigFilePath, String downloadedConfigFilePath, String installedDataDirectoryPath,
            String downloadedDataDirectoryPath, boolean useCheckHash, boolean checkDownloadable)
            throws DataInstallException, InterruptedException {

        // Each of these is left null when that copy is missing or fails verification.
        // DataInstallCheckerResult treats null as absent.
        DataInstallArchive installedArchive;
        DataInstallArchive downloadedArchive;
        DataInstallArchive downloadableArchive;

        {
            DataInstallConfig installedConfig;
            try {
                // Local configs are read through wContext, while the download below uses context.
                // An unreadable installed config is not an error; it only means nothing counts as
                // installed.
                installedConfig = DataInstallConfig.readFromFile(wContext, installedConfigFilePath);
                DataInstallArchive archive = installedConfig.findArchive(libraryId);
                // A null archive, a missing file, a size mismatch or, with useCheckHash, a hash
                // mismatch all make this copy count as absent.
                if (verifyArchiveContents(archive, installedDataDirectoryPath, useCheckHash)) {
                    installedArchive = archive;
                } else {
                    installedArchive = null;
                }
            } catch (DataInstallConfigException e) {
                installedArchive = null;
            }
        }

        {
            DataInstallConfig downloadedConfig;
            try {
                // Same rules as the installed block: any config or content failure leaves
                // downloadedArchive null instead of throwing.
                downloadedConfig = DataInstallConfig.readFromFile(wContext, downloadedConfigFilePath);
                DataInstallArchive archive = downloadedConfig.findArchive(libraryId);
                // Downloaded contents are extracted under the archive's own folder (see
                // DataInstallDownloader and DataInstallUpdater).
                if (verifyArchiveContents(archive, downloadedDataDirectoryPath + "/" + libraryId, useCheckHash)) {
                    downloadedArchive = archive;
                } else {
                    downloadedArchive = null;
                }
            } catch (DataInstallConfigException e) {
                downloadedArchive = null;
            }
        }

        {
            // When checkDownloadable is false there is no network access, and the state is judged
            // as if nothing were offered.
            if (checkDownloadable) {
                try {
                    // Unlike the local configs, a failure here aborts the whole check with a
                    // DataInstallException.
                    DataInstallConfig downloadableConfig = DataInstallConfig.download(context, rssUri);
                    downloadableArchive = downloadableConfig.findArchive(libraryId);
                } catch (DataInstallConfigNetworkDisconnectedException e) {
                    throw new DataInstallException(e, DataInstallError.NETWORK_DISCONNECTED);
                } catch (DataInstallConfigNetworkAccessTimeoutException e) {
                    throw new DataInstallException(e, DataInstallError.NETWORK_ACCESS_TIMEOUT);
                } catch (DataInstallConfigException e) {
                    throw new DataInstallException(e, DataInstallError.CONFIG_NOT_DOWNLOADED);
                }
            } else {
                downloadableArchive = null;
            }
        }

        DataInstallCheckerResult result = new DataInstallCheckerResult(installedArchive, downloadedArchive,
                downloadableArchive);

        return result;
    }

    /**
     * Called to verify the specified archive by its hash.
     *
     * @param archive
     *            specified archive
     * @param rootDirPath
     *            path of the archive file
     * @return true if valid
     * @throws InterruptedException
     */
    public static boolean verifyArchive(DataInstallArchive archive, String rootDirPath) throws InterruptedException {

        // rootDirPath is hashed as given, so it must name the archive file itself. A null archive,
        // hash or path throws NullPointerException before any file access.
        Preconditions.checkNotNull(archive);
        Preconditions.checkNotNull(archive.getHash());
        Preconditions.checkNotNull(rootDirPath);

        boolean calculatedResult = verifyFileHash(archive.getHash(), rootDirPath);
        sLogger.trace("verifyArchive() : result={}, archiveId={}, filePath={}", calculatedResult, archive.getId(),
                rootDirPath);

        return calculatedResult;
    }

    /**
     * Called to verify the specified content by its hash.
     *
     * @param content
     * @param rootDirPath
     * @return true if valid
     * @throws InterruptedException
     */
    public static boolean verifyDataInstallContent(DataInstallContent content, String rootDirPath)
            throws InterruptedException {

        Preconditions.checkNotNull(content);
        Preconditions.checkNotNull(content.getHash());
        Preconditions.checkNotNull(rootDirPath);

        // Same single-path hash check as verifyArchive. Location and name are only logged and are
        // not joined onto rootDirPath.
        boolean calculatedResult = verifyFileHash(content.getHash(), rootDirPath);
        sLogger.trace("verifyDataInstallContent() : result={}, location={}, name={}, filePath={}", calculatedResult,
                content.getLocation(), content.getName(), rootDirPath);

        return calculatedResult;
    }

    /**
     * @param expectedHash
     * @param rootDirPath
     * @return true if the file has the same hash as {@code expectedHash}
     * @throws InterruptedException
     */
    private static boolean verifyFileHash(String expectedHash, String rootDirPath) throws InterruptedException {

        Preconditions.checkNotNull(rootDirPath);
        Preconditions.checkNotNull(expectedHash);

        // Stays false when hashing fails, because SimpleFileHashException is swallowed as a
        // mismatch. InterruptedException still propagates.
        boolean result = false;

        try {
            String hash = SimpleFileHash.getHash(rootDirPath);
            // Exact string equality, so the expected hash must match SimpleFileHash's format and
            // letter case.
            result = expectedHash.equals(hash);
            sLogger.trace("verifyFileHash() : result={}, expectedHash={}, hash={}", result, expectedHash, hash);
        } catch (SimpleFileHashException e) {
            // nop
        }

        return result;
    }

    /**
     * Checks every listed content file and stops at the first failure. An archive with no contents
     * passes, and a null archive fails.
     */
    private static boolean verifyArchiveContents(DataInstallArchive archive, String rootDirPath, boolean useCheckHash)
            throws InterruptedException {

        boolean result = true;

        if (archive == null) {
            result = false;
            return result;
        }

        for (DataInstallContent content : archive.getContents()) {
            // Path is rootDirPath/location/name, and the location segment is dropped when empty.
            // Root "/d", location "dic" and name "a.bin" give "/d/dic/a.bin"; with an empty
            // location the result is "/d/a.bin".
            StringBuilder pathBuilder = new StringBuilder(rootDirPath);
            String location = content.getLocation();
            if (location.length() > 0) {
                pathBuilder.append('/').append(location);
            }
            pathBuilder.append('/').append(content.getName());
            final File contentFile = new File(pathBuilder.toString());
            if (!contentFile.exists()) {
                result = false;
                break;
            }

            // Size is checked before hashing, so a wrong-sized file is rejected without reading
            // it.
            long expectedLength = content.getLength();
            if (contentFile.length() != expectedLength) {
                result = false;
                break;
            }

            // Without useCheckHash, existence and size are the whole check. A hashing error counts
            // as a failed file.
            if (useCheckHash) {
                String expectedHash = content.getHash();
                String calculatedHash;
                try {
                    calculatedHash = SimpleFileHash.getHash(contentFile.getAbsolutePath());
                } catch (SimpleFileHashException e) {
                    result = false;
                    break;
                }
                if (!calculatedHash.equals(expectedHash)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

}
