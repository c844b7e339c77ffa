/*
 * Classifies one library's install status from three optional archives: the installed one, the
 * downloaded one and the one offered for download, where null means that archive is absent.
 * DataInstallChecker.check builds it, passing null for an archive whose config could not be read,
 * was not found or failed content verification, and null for the offered one when the remote
 * config was not fetched. The constructor computes the state once through a tree of private judge
 * methods. Each level splits on one field's nullness, and some leaves compare hashes and
 * compatible versions.
 */
package com.draratro.csx.sagent.client.data_install.data_install_executor.checker;

import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallArchive;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

public class DataInstallCheckerResult {

    /**
     * Nullable; a null here sends judge down the not-installed branch regardless of the other two
     * archives.
     */
    private final DataInstallArchive mInstalledArchive;
    private final DataInstallArchive mDownloadedArchive;
    private final DataInstallArchive mDownloadableArchive;

    /**
     * Computed once in the constructor and never recomputed, since every field is final.
     */
    private final DataInstallState mState;

    public DataInstallCheckerResult(DataInstallArchive installedArchive, DataInstallArchive downloadedArchive, DataInstallArchive downloadableArchive) {
        mInstalledArchive = installedArchive;
        mDownloadedArchive = downloadedArchive;
        mDownloadableArchive = downloadableArchive;

        // Must stay after the three assignments, because judge and all its helpers read the fields
        // rather than the constructor arguments.
        mState = judge();
    }

    public DataInstallArchive getInstalledArchive() {
        return mInstalledArchive;
    }

    public DataInstallArchive getDownloadedArchive() {
        return mDownloadedArchive;
    }

    public DataInstallArchive getDownloadableArchive() {
        return mDownloadableArchive;
    }

    public DataInstallState getState() {
        return mState;
    }

    /**
     * Tests installed, then downloaded, then downloadable nullness, so each of the eight
     * combinations reaches exactly one leaf method.
     */
    private DataInstallState judge() {
        DataInstallState state;
        if (mInstalledArchive == null) {
            state = judgeCase_NotInstalled();
        } else {
            state = judgeCase_Installed();
        }
        return state;
    }

    private DataInstallState judgeCase_NotInstalled() {
        DataInstallState state;
        if (mDownloadedArchive == null) {
            state = judgeCase_NotInstalled_NotDownloaded();
        } else {
            state = judgeCase_NotInstalled_Downloaded();
        }
        return state;
    }

    private DataInstallState judgeCase_Installed() {
        DataInstallState state;
        if (mDownloadedArchive == null) {
            state = judgeCase_Installed_NotDownloaded();
        } else {
            state = judgeCase_Installed_Downloaded();
        }
        return state;
    }

    private DataInstallState judgeCase_NotInstalled_NotDownloaded() {
        DataInstallState state;
        if (mDownloadableArchive == null) {
            state = judgeCase_NotInstalled_NotDownloaded_NotDownloadable();
        } else {
            state = judgeCase_NotInstalled_NotDownloaded_Downloadable();
        }
        return state;
    }

    private DataInstallState judgeCase_NotInstalled_Downloaded() {
        DataInstallState state;
        if (mDownloadableArchive == null) {
            state = judgeCase_NotInstalled_Downloaded_NotDownloadable();
        } else {
            state = judgeCase_NotInstalled_Downloaded_Downloadable();
        }
        return state;
    }

    private DataInstallState judgeCase_Installed_NotDownloaded() {
        DataInstallState state;
        if (mDownloadableArchive == null) {
            state = judgeCase_Installed_NotDownloaded_NotDownloadable();
        } else {
            state = judgeCase_Installed_NotDownloaded_Downloadable();
        }
        return state;
    }

    private DataInstallState judgeCase_Installed_Downloaded() {
        DataInstallState state;
        if (mDownloadableArchive == null) {
            state = judgeCase_Installed_Downloaded_NotDownloadable();
        } else {
            state = judgeCase_Installed_Downloaded_Downloadable();
        }
        return state;
    }

    private DataInstallState judgeCase_NotInstalled_NotDownloaded_NotDownloadable() {
        return DataInstallState.NOT_INSTALLED_NO_DOWNLOAD;
    }

    private DataInstallState judgeCase_NotInstalled_NotDownloaded_Downloadable() {
        return DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD;
    }

    private DataInstallState judgeCase_NotInstalled_Downloaded_NotDownloadable() {
        return DataInstallState.NOT_INSTALLED_MUST_UPDATE;
    }

    private DataInstallState judgeCase_NotInstalled_Downloaded_Downloadable() {
        DataInstallState state;
        // Both archives are non-null on this path, but getHash on the downloaded one must not
        // return null or this throws. A differing hash gives NOT_INSTALLED_MUST_DOWNLOAD; an equal
        // hash gives NOT_INSTALLED_MUST_UPDATE, the same result as having no downloadable archive.
        if (!mDownloadedArchive.getHash().equals(mDownloadableArchive.getHash())) {
            state = DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD;
        } else {
            state = DataInstallState.NOT_INSTALLED_MUST_UPDATE;
        }
        return state;
    }

    private DataInstallState judgeCase_Installed_NotDownloaded_NotDownloadable() {
        return DataInstallState.INSTALLED_NO_DOWNLOAD;
    }

    private DataInstallState judgeCase_Installed_NotDownloaded_Downloadable() {
        DataInstallState state;
        // The same hash means nothing new is offered. A different hash with an equal or lower
        // compatible version is optional (CAN_DOWNLOAD). Only a higher compatible version makes
        // the download required.
        if (!mInstalledArchive.getHash().equals(mDownloadableArchive.getHash())) {
            // For example, installed compatible version 3 against offered version 3 or 2 gives
            // INSTALLED_CAN_DOWNLOAD, while offered version 4 gives INSTALLED_MUST_DOWNLOAD.
            if (mInstalledArchive.getCompatibleVersion() >= mDownloadableArchive.getCompatibleVersion()) {
                state = DataInstallState.INSTALLED_CAN_DOWNLOAD;
            } else {
                state = DataInstallState.INSTALLED_MUST_DOWNLOAD;
            }
        } else {
            state = DataInstallState.INSTALLED_NO_DOWNLOAD;
        }
        return state;
    }

    private DataInstallState judgeCase_Installed_Downloaded_NotDownloadable() {
        DataInstallState state;
        // Same rules as the downloadable case, but against the local download: equal hashes mean
        // INSTALLED_NO_DOWNLOAD.
        if (!mInstalledArchive.getHash().equals(mDownloadedArchive.getHash())) {
            // For example, installed version 2 with downloaded version 5 gives
            // INSTALLED_MUST_UPDATE; downloaded version 2 or 1 gives INSTALLED_CAN_UPDATE.
            if (mInstalledArchive.getCompatibleVersion() < mDownloadedArchive.getCompatibleVersion()) {
                state = DataInstallState.INSTALLED_MUST_UPDATE;
            } else {
                state = DataInstallState.INSTALLED_CAN_UPDATE;
            }
        } else {
            state = DataInstallState.INSTALLED_NO_DOWNLOAD;
        }
        return state;
    }

    private DataInstallState judgeCase_Installed_Downloaded_Downloadable() {
        DataInstallState state;
        // When the downloaded hash differs from the offered one, the downloaded archive is ignored
        // and installed is compared with downloadable; when they match, installed is compared with
        // downloaded instead. Both reused leaves read only fields, so calling them from here gives
        // the same answer as their own branch would.
        if (!mDownloadedArchive.getHash().equals(mDownloadableArchive.getHash())) {
            state = judgeCase_Installed_NotDownloaded_Downloadable();
        } else {
            state = judgeCase_Installed_Downloaded_NotDownloadable();
        }
        return state;
    }

}
