/*
 * Downloads one archive from a data-install config into the destination context's cache directory,
 * extracts and verifies each content it lists, then replaces the saved config file. The cached zip
 * is kept between calls, and a partial file is resumed only when the URL and hash recorded when it
 * was started still match the current archive. The order of steps is fixed: download and verify
 * the archive, check space for the contents, delete the old config, extract and verify each
 * content, save the new config, then delete the zip. Progress is reported on a 0..100 scale: 1 at
 * the start, up to 67 while downloading, 67..100 while extracting, and 100 just before the config
 * is saved. The chunk length used by the chunked download path is stored in shared preferences.
 */
package com.draratro.csx.sagent.client.data_install.data_install_executor.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallArchive;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfig;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigException;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallContent;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallChecker;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloader;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderException;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderFactory;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderFileSpaceFullException;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderNetworkAccessTimeoutException;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderNetworkDisconnectedException;
import com.draratro.csx.sagent.client.data_install.simple_components.file_extractor.SimpleFileExtractor;
import com.draratro.csx.sagent.client.data_install.simple_components.file_extractor.SimpleFileExtractorException;
import com.draratro.csx.sagent.client.data_install.simple_components.file_extractor.SimpleFileExtractorFileSpaceFullException;
import com.draratro.csx.sagent.client.data_install.simple_components.file_space.SimpleFileSpace;
import com.draratro.csx.sagent.client.data_install.simple_components.file_space.SimpleFileSpaceException;
import com.draratro.csx.sagent.util.data_install.DataInstallError;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataInstallDownloader {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(DataInstallDownloader.class.getSimpleName());

    private static final String SETTINGS_PREFERENCE_NAME = DataInstallDownloader.class.getName() + ".settings";

    private static final String SETTINGS_PREFERENCE_KEY_DOWNLOAD_CHUNK_LENGTH = "downloadChunkLength";

    /**
     * Default chunk length of 102400 bytes, which is also the lower bound enforced by both the
     * getter and the setter of the stored chunk length.
     */
    private static final long DOWNLOAD_CHUNK_LENGTH_DEFAULT = 100 * 1024;

    /**
     * The three rates below add up to this total: 1 for the start, 66 for the download and 33 for
     * the extraction.
     */
    private static final int PROGRESS_TOTAL = 100;

    private static final int PROGRESS_RATE_START = 1;

    private static final int PROGRESS_RATE_DOWNLOAD = 66;

    private static final int PROGRESS_RATE_EXTRACT = 33;

    /**
     * Receives the overall percentage of a download() call, on the 0..100 scale built from the
     * rates above.
     */
    public interface ProgressListener {

        public void onProgress(int progress);

    }

    /**
     * Precondition: archiveId must name an archive in dataInstallConfig, otherwise
     * DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED is thrown before anything touches the disk.
     * Interrupts and DataInstallExceptions pass through unchanged, and extractor and config
     * failures are wrapped into DataInstallException with a matching error. Because the old config
     * file is deleted before extraction, a failure during extraction or saving leaves no config
     * file at dataInstallConfigFileAbsolutePath.
     */
    public static void download(Context contextForSource, Context contextForDestination,
            DataInstallConfig dataInstallConfig, String archiveId, String tempDirPath,
            String dataInstallConfigFileAbsolutePath, String dataInstallContentsDirPath,
            ProgressListener progressListener) throws DataInstallException, InterruptedException {
        LOGGER.debug("download() enter");
        try {
            long time1 = System.currentTimeMillis();

            progressListener.onProgress(PROGRESS_RATE_START);
            DataInstallArchive dataInstallArchive = dataInstallConfig.findArchive(archiveId);
            if (dataInstallArchive == null) {
                throw new DataInstallException(DataInstallError.DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED);
            }

            // Returns only after the zip in the cache directory has reached the archive's expected
            // length; a newly downloaded file has also passed verifyArchive.
            ArchiveFile downloadedArchiveFile = ArchiveFile.download(contextForSource, contextForDestination,
                    dataInstallConfig, dataInstallArchive, progressListener);

            // Space for the extracted contents is checked only after the archive download, so a
            // full contents directory still leaves the downloaded zip in the cache for the next
            // call.
            checkContentsFileSpace(dataInstallArchive, dataInstallContentsDirPath);

            {
                LOGGER.debug("download() remove old config start");
                long time3 = System.currentTimeMillis();
                File oldDataInstallConfigFile = new File(dataInstallConfigFileAbsolutePath);
                // A missing old config is not an error; only a failed delete of an existing file
                // aborts the run.
                if (oldDataInstallConfigFile.exists()) {
                    boolean result = oldDataInstallConfigFile.delete();
                    if (!result) {
                        throw new DataInstallException(DataInstallError.OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED);
                    }
                }
                long time4 = System.currentTimeMillis();
                LOGGER.debug("download() remove old config file:\"{}\" time:{}ms",
                        oldDataInstallConfigFile.getAbsolutePath(), (time4 - time3));
                LOGGER.debug("download() remove old config end");
            }

            {
                LOGGER.debug("download() extract contents start");
                long time3 = System.currentTimeMillis();
                // Extraction progress starts at 67 (start plus download) and spans the remaining
                // 33 points.
                ExtractArchiveProgressPercentsCalculator extractArchiveProgressPercentsCalculator =
                        new ExtractArchiveProgressPercentsCalculator(dataInstallArchive,
                                PROGRESS_RATE_START + PROGRESS_RATE_DOWNLOAD,
                                PROGRESS_RATE_EXTRACT, progressListener);
                List<DataInstallContent> dataInstallContents = dataInstallArchive.getContents();
                for (int i = 0; i < dataInstallContents.size(); i++) {
                    final int contentIndex = i;
                    DataInstallContent dataInstallContent = dataInstallContents.get(contentIndex);
                    // Builds the entry path inside the zip as archive id, optional location, then
                    // name; for example id "a1", location "img" and name "x.png" give
                    // "a1/img/x.png", and an empty location gives "a1/x.png".
                    StringBuilder contentPathSb = new StringBuilder(dataInstallArchive.getId());
                    String contentLocation = dataInstallContent.getLocation();
                    if (contentLocation.length() > 0) {
                        contentPathSb.append('/');
                        contentPathSb.append(contentLocation);
                    }
                    contentPathSb.append('/');
                    contentPathSb.append(dataInstallContent.getName());
                    String contentPath = contentPathSb.toString();
                    // contentIndex is copied into a final local so the anonymous listener can
                    // report progress for the content being extracted.
                    SimpleFileExtractor.extractFile(downloadedArchiveFile.getAbsolutePath(), contentPath,
                            dataInstallContentsDirPath, tempDirPath, new SimpleFileExtractor.ProgressListener() {

                                @Override
                                public void onProgress(int progress) {
                                    // A zero progress is not passed on, so the size calculator is
                                    // only updated once the extractor reports some progress for
                                    // this content.
                                    if (progress > 0) {
                                        extractArchiveProgressPercentsCalculator.updateSizeProgressPercents(contentIndex, progress);
                                    }
                                }
                            });

                    // The extracted file is expected at the contents directory plus the same
                    // archive-relative path, so the contents keep the archive id as their top
                    // directory.
                    if (!DataInstallChecker.verifyDataInstallContent(dataInstallContent, dataInstallContentsDirPath + "/"
                            + contentPathSb.toString())) {
                        LOGGER.debug("download() extract contents verifyDataInstallContent error");
                        throw new DataInstallException(DataInstallError.DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED);
                    }

                    // Count-based progress moves forward only after the content has been extracted
                    // and verified.
                    extractArchiveProgressPercentsCalculator.updateCountProgressPercents(contentIndex);
                }
                long time4 = System.currentTimeMillis();
                LOGGER.debug("download() extract contents archive:\"{}\" time:{}ms",
                        downloadedArchiveFile.getAbsolutePath(), (time4 - time3));
                LOGGER.debug("download() extract contents start");
            }

            {
                LOGGER.debug("download() save new config start");
                long time3 = System.currentTimeMillis();
                // 100 is reported before the save, so a save failure can follow a report of 100.
                progressListener.onProgress(PROGRESS_TOTAL);
                dataInstallConfig.saveToFile(dataInstallConfigFileAbsolutePath);
                long time4 = System.currentTimeMillis();
                LOGGER.debug("download() save new config file:\"{}\" time:{}ms", dataInstallConfigFileAbsolutePath, (time4 - time3));
                LOGGER.debug("download() save new config end");
            }

            // The cached zip is deleted only here, after everything else has succeeded; on any
            // exception above it stays in the cache and a later call can resume it or reuse it.
            downloadedArchiveFile.dispose();

            long time2 = System.currentTimeMillis();
            LOGGER.debug("download() entire time:{}ms", (time2 - time1));

        } catch (InterruptedException e) {
            LOGGER.debug("download() InterruptedException", e);
            throw e;

        } catch (DataInstallException e) {
            LOGGER.debug("download() DataInstallException", e);
            throw e;

        } catch (SimpleFileExtractorFileSpaceFullException e) {
            LOGGER.debug("download() SimpleFileExtractorFileSpaceFullException", e);
            throw new DataInstallException(e, DataInstallError.FILE_SPACE_FULL);

        } catch (SimpleFileExtractorException e) {
            LOGGER.debug("download() SimpleFileExtractorException", e);
            throw new DataInstallException(e, DataInstallError.DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED);

        } catch (DataInstallConfigException e) {
            LOGGER.debug("download() DataInstallConfigException", e);
            throw new DataInstallException(e, DataInstallError.NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED);

        } finally {
            LOGGER.debug("download() leave");
        }
    }

    /**
     * Returns the stored chunk length, never less than the default; for example a stored 50000 is
     * returned as 102400, and nothing stored also gives 102400.
     */
    public static long getDownloadChunkLength(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        long chunkLength = sharedPreferences.getLong(SETTINGS_PREFERENCE_KEY_DOWNLOAD_CHUNK_LENGTH, DOWNLOAD_CHUNK_LENGTH_DEFAULT);
        return Math.max(DOWNLOAD_CHUNK_LENGTH_DEFAULT, chunkLength);
    }

    /**
     * Stores the value clamped up to the default; apply() writes asynchronously, but later reads
     * through the same preferences see the new value.
     */
    public static void setDownloadChunkLength(Context context, long chunkLength) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SETTINGS_PREFERENCE_KEY_DOWNLOAD_CHUNK_LENGTH, Math.max(DOWNLOAD_CHUNK_LENGTH_DEFAULT, chunkLength));
        editor.apply();
    }

    /**
     * A File for <cacheDir>/data-install-<archiveId>.zip, together with a per-archive preferences
     * file holding the URL and hash that were current when the file was last started from empty.
     * These two values decide whether an existing partial file may be resumed.
     */
    private static final class ArchiveFile extends File {

        private static final String ARCHIVE_FILE_NAME_PREFIX = "data-install-";

        private static final String ARCHIVE_FILE_EXTENSION = ".zip";

        /**
         * One preferences file per archive id, so resume state for different archives is kept
         * apart.
         */
        private static final String STATES_PREFERENCE_NAME_PREFIX = DataInstallDownloader.class.getName() + ".states.";

        private static final String STATES_PREFERENCE_KEY_URL = "url";

        private static final String STATES_PREFERENCE_KEY_HASH = "hash";

        private final DataInstallConfig mConfig;

        private final DataInstallArchive mArchive;

        private final SharedPreferences mStatesSharedPreferences;

        private final Context mContextForSource;

        private final Context mContextForDestination;

        private final ProgressListener mProgressListener;

        /**
         * Construction only fixes the file path and the state preferences; all network and disk
         * work happens in downloadInternal().
         */
        public static ArchiveFile download(Context contextForSource, Context contextForDestination, DataInstallConfig config,
                DataInstallArchive archive, ProgressListener progressListener) throws DataInstallException, InterruptedException {
            ArchiveFile archiveFile = new ArchiveFile(contextForSource, contextForDestination, config, archive, progressListener);
            archiveFile.downloadInternal();
            return archiveFile;
        }

        private ArchiveFile(Context contextForSource, Context contextForDestination, DataInstallConfig config, DataInstallArchive archive,
                ProgressListener progressListener) {
            // The file name depends only on the archive id, so a new URL or hash for the same id
            // reuses this path, and isValid() decides whether the old bytes are kept.
            super(contextForDestination.getCacheDir(), ARCHIVE_FILE_NAME_PREFIX + archive.getId() + ARCHIVE_FILE_EXTENSION);
            mContextForSource = contextForSource;
            mContextForDestination = contextForDestination;
            mConfig = config;
            mArchive = archive;
            mProgressListener = progressListener;
            mStatesSharedPreferences = mContextForDestination.getSharedPreferences(STATES_PREFERENCE_NAME_PREFIX + mArchive.getId(),
                    Context.MODE_PRIVATE);
        }

        /**
         * Deletes the cached zip; a failed delete is only logged, not thrown, so callers cannot
         * rely on the file being gone.
         */
        public void dispose() {
            try {
                LOGGER.debug("ArchiveFile#dispose() enter");
                boolean deleteResult = delete();
                LOGGER.debug("ArchiveFile#dispose() delete():{}", deleteResult);
                mStatesSharedPreferences.edit().apply();
            } finally {
                LOGGER.debug("ArchiveFile#dispose() leave");
            }
        }

        /**
         * Resumes or restarts the download as decided by isValid(), downloads the missing bytes
         * with the path that suits the API level, and verifies the finished file. A file that is
         * already at least as long as the archive is accepted without another verification.
         * Downloader failures are mapped to specific DataInstallError values; the
         * DataInstallException from checkFileSpace() is not caught here and passes through
         * unchanged.
         */
        private void downloadInternal() throws DataInstallException, InterruptedException {
            LOGGER.debug("ArchiveFile#downloadInternal() enter");
            long time1 = System.currentTimeMillis();
            try {

                // When the stored URL or hash differs from the current one, the partial file
                // belongs to another archive version, so reset() deletes it and records the new
                // values.
                if (isValid()) {
                    LOGGER.debug("ArchiveFile#downloadInternal() isValid():true then continue");
                } else {
                    LOGGER.debug("ArchiveFile#downloadInternal() isValid():false then reset");
                    reset();
                }

                // length() is 0 for a missing file, so a reset or never-started file always goes
                // through the download branch.
                if (length() < mArchive.getLength()) {
                    LOGGER.debug("ArchiveFile#downloadInternal() not completed");
                    // Only the bytes still missing are checked against free cache space.
                    checkFileSpace();
                    // Below API 21 the file is fetched in separate chunk requests; from 21 on a
                    // single streaming call fetches the rest.
                    if (Build.VERSION.SDK_INT < 21) {
                        downloadInternalCoreLT5();
                    } else {
                        downloadInternalCore();
                    }
                    LOGGER.debug("ArchiveFile#downloadInternal() just completed");

                    LOGGER.debug("ArchiveFile#downloadInternal() verifyArchive start");
                    // On a verify failure the file is deleted, so the next call starts from 0
                    // bytes. The stored URL and hash stay, so that call counts as a resume of an
                    // empty file. The thrown SimpleDownloaderException is reported as
                    // ARCHIVE_NOT_DOWNLOADED.
                    boolean result = DataInstallChecker.verifyArchive(mArchive, getAbsolutePath());
                    if (!result) {
                        dispose();
                        LOGGER.debug("ArchiveFile#downloadInternal() verifyArchive Illegal Archive");
                        throw new SimpleDownloaderException();
                    }
                    LOGGER.debug("ArchiveFile#downloadInternal() verifyArchive end");

                } else {
                    LOGGER.debug("ArchiveFile#downloadInternal() already completed");
                }
            } catch (InterruptedException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() InterruptedException", e);
                throw e;

            } catch (SimpleDownloaderNetworkDisconnectedException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderNetworkDisconnectedException", e);
                throw new DataInstallException(e, DataInstallError.NETWORK_DISCONNECTED);

            } catch (SimpleDownloaderNetworkAccessTimeoutException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderNetworkAccessTimeoutException", e);
                throw new DataInstallException(e, DataInstallError.NETWORK_ACCESS_TIMEOUT);

            } catch (SimpleDownloaderFileSpaceFullException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderFileSpaceFullException", e);
                throw new DataInstallException(e, DataInstallError.FILE_SPACE_FULL);

            } catch (SimpleDownloaderException e) {
                LOGGER.debug("ArchiveFile#downloadInternal() SimpleDownloaderException", e);
                throw new DataInstallException(e, DataInstallError.ARCHIVE_NOT_DOWNLOADED);

            } finally {
                long time2 = System.currentTimeMillis();
                LOGGER.debug("ArchiveFile#downloadInternal() url:\"{}\" length:{}bytes time:{}ms",
                        mConfig.getBaseUrl() + getUrl(), mArchive.getLength(), (time2 - time1));
                LOGGER.debug("ArchiveFile#downloadInternal() leave");
            }
        }

        /**
         * Splits the remaining bytes into whole chunks plus one shorter tail. Worked example with
         * an archive of 250000 bytes, a chunk of 102400 and 50000 bytes on disk: total=2,
         * remaining bytes=200000, surplus=97600, remaining=1, index=1. One full chunk is fetched
         * at offset 50000, then the 97600-byte tail at offset 152400. Each request starts at the
         * current length(), so the file must grow by each chunk before the next request.
         */
        private void downloadInternalCoreLT5() throws SimpleDownloaderException, InterruptedException {
            SimpleDownloader downloader = SimpleDownloaderFactory.createDownloader(mContextForSource, getUrl(), true);
            long downloadChunkLength = getDownloadChunkLength(mContextForDestination);
            long downloadChunkTotal = mArchive.getLength() / downloadChunkLength;
            long downloadChunkSurplusLength = (mArchive.getLength() - length()) % downloadChunkLength;
            long downloadChunkRemaining = (mArchive.getLength() - length()) / downloadChunkLength;
            long downloadChunkIndex = downloadChunkTotal - downloadChunkRemaining;
            LOGGER.debug("ArchiveFile#downloadInternalCoreLT5() downloadChunkLength:{} downloadChunkTotal:{} downloadChunkSurplusLength:{} downloadChunkRemaining:{} downloadChunkIndex:{}",
                    downloadChunkLength, downloadChunkTotal, downloadChunkSurplusLength, downloadChunkRemaining, downloadChunkIndex);
            for (; downloadChunkIndex < downloadChunkTotal; downloadChunkIndex++) {
                // Progress is reported before each chunk: with total=2 the steps are 1+66*1/3=23
                // and 1+66*2/3=45, and the tail reports 1+66*3/3=67.
                int progress = PROGRESS_RATE_START + (int) (PROGRESS_RATE_DOWNLOAD * (downloadChunkIndex + 1) / (downloadChunkTotal + 1));
                mProgressListener.onProgress(progress);
                downloader.downloadFileChunk(getAbsolutePath(), length(), downloadChunkLength);
            }
            // The tail is skipped when the remaining bytes are an exact multiple of the chunk
            // length.
            if (0 < downloadChunkSurplusLength) {
                int progress = PROGRESS_RATE_START + (int) (PROGRESS_RATE_DOWNLOAD * (downloadChunkIndex + 1) / (downloadChunkTotal + 1));
                mProgressListener.onProgress(progress);
                downloader.downloadFileChunk(getAbsolutePath(), length(), downloadChunkSurplusLength);
            }
        }

        /**
         * Hands the current length as the start offset and the archive length as the end to one
         * downloadFile call, which reports progress through the listener.
         */
        private void downloadInternalCore() throws SimpleDownloaderException, InterruptedException {
            SimpleDownloader downloader = SimpleDownloaderFactory.createDownloader(mContextForSource, getUrl(), true);
            long downloadChunkLength = getDownloadChunkLength(mContextForDestination);
            LOGGER.debug("ArchiveFile#downloadInternalCore() downloadChunkLength:{}", downloadChunkLength);
            downloader.downloadFile(
                    getAbsolutePath(),
                    length(),
                    mArchive.getLength(),
                    new SimpleDownloader.DownloadFileListener() {

                        @Override
                        public void onFileDownloaded(long downloadedLength) {
                            // Maps downloaded bytes onto 1..66; the long cast keeps
                            // 65*downloadedLength from overflowing int. For example 125000 of
                            // 250000 bytes gives 1+32=33, and the full length gives 66.
                            int progress = PROGRESS_RATE_START + (int) (((long) PROGRESS_RATE_DOWNLOAD - 1) * downloadedLength / mArchive.getLength());
                            mProgressListener.onProgress(progress);
                        }
                    });
        }

        /**
         * The same full URL is used for the request and as the resume state compared by isValid().
         */
        private String getUrl() {
            return mConfig.getBaseUrl() + mArchive.getUri();
        }

        /**
         * Returns true only when both a URL and a hash were recorded and both equal the current
         * values; a never-written preferences file yields empty strings and so counts as not
         * valid.
         */
        private boolean isValid() {
            String previousUrl = mStatesSharedPreferences.getString(STATES_PREFERENCE_KEY_URL, "");
            String url = getUrl();
            String previousHash = mStatesSharedPreferences.getString(STATES_PREFERENCE_KEY_HASH, "");
            String hash = mArchive.getHash();

            boolean result = previousUrl.length() > 0 && previousUrl.equals(url) && previousHash.length() > 0 && previousHash.equals(hash);

            LOGGER.debug("ArchiveFile#isValid() previousUrl:{}, url:{}, previousHash:{}, hash:{}, result:{}", previousUrl, url, previousHash,
                    hash,
                    result);

            return result;
        }

        /**
         * Drops any partial bytes and records the current URL and hash, so a later interrupted
         * attempt can be resumed by the next call. The outcome of the delete is only logged.
         */
        private void reset() {
            try {
                LOGGER.debug("ArchiveFile#reset() enter");
                boolean deleteResult = delete();
                LOGGER.debug("ArchiveFile#reset() delete():{}", deleteResult);
                SharedPreferences.Editor edit = mStatesSharedPreferences.edit();
                edit.putString(STATES_PREFERENCE_KEY_URL, getUrl());
                edit.putString(STATES_PREFERENCE_KEY_HASH, mArchive.getHash());
                edit.apply();
            } finally {
                LOGGER.debug("ArchiveFile#reset() leave");
            }
        }

        /**
         * Throws FILE_SPACE_FULL when free cache space is less than the bytes still to fetch; for
         * example a 250000-byte archive with 100000 bytes on disk needs 150000 free. A failure to
         * query the free space is reported as FILE_SPACE_FULL as well.
         */
        private void checkFileSpace() throws DataInstallException {
            try {
                LOGGER.debug("ArchiveFile#checkFileSpace() enter");
                long archiveLength = mArchive.getLength();
                long partialDownloadedArchiveLength = length();
                String cacheDirPath = mContextForDestination.getCacheDir().getAbsolutePath();
                long cacheFileSpace = SimpleFileSpace.getFileSpace(cacheDirPath);
                LOGGER.debug(
                        "ArchiveFile#checkFileSpace() cacheDirPath:\"{}\", cacheFileSpace={}, archiveLength={}, partialDownloadedArchiveLength:{}",
                        cacheDirPath, cacheFileSpace, archiveLength, partialDownloadedArchiveLength);
                if (cacheFileSpace < (archiveLength - partialDownloadedArchiveLength)) {
                    throw new DataInstallException(DataInstallError.FILE_SPACE_FULL);
                }
            } catch (DataInstallException e) {
                LOGGER.debug("ArchiveFile#checkFileSpace() DataInstallException", e);
                throw e;

            } catch (SimpleFileSpaceException e) {
                LOGGER.debug("ArchiveFile#checkFileSpace() SimpleFileSpaceException", e);
                throw new DataInstallException(e, DataInstallError.FILE_SPACE_FULL);

            } finally {
                LOGGER.debug("ArchiveFile#checkFileSpace() leave");
            }
        }

    }

    /**
     * Compares free space in the contents directory with the total length of all contents. Space
     * held by files that extraction will overwrite is not counted, and a failed space query is
     * also reported as FILE_SPACE_FULL.
     */
    private static void checkContentsFileSpace(DataInstallArchive dataInstallArchive, String contentsDirPath) throws DataInstallException {
        try {
            LOGGER.debug("checkExtractingFileSpace() enter");
            long contentsTotalLength = dataInstallArchive.getContentsTotalLength();
            long extractFileSpace = SimpleFileSpace.getFileSpace(contentsDirPath);
            LOGGER.debug("checkExtractingFileSpace() extractFileSpace={}, contentsTotalLength={}", extractFileSpace, contentsTotalLength);
            if (extractFileSpace < contentsTotalLength) {
                throw new DataInstallException(DataInstallError.FILE_SPACE_FULL);
            }

        } catch (DataInstallException e) {
            LOGGER.debug("checkExtractingFileSpace() DataInstallException", e);
            throw e;

        } catch (SimpleFileSpaceException e) {
            LOGGER.debug("checkExtractingFileSpace() SimpleFileSpaceException", e);
            throw new DataInstallException(e, DataInstallError.FILE_SPACE_FULL);

        } finally {
            LOGGER.debug("checkExtractingFileSpace() leave");
        }
    }

    /**
     * Maps the number of finished contents onto the extraction span as start + (i+1)*length/(n+1),
     * in integer arithmetic. With n=3, start 67 and length 33, content 0 gives 75, content 1 gives
     * 83 and content 2 gives 91. The last step stays below start+length, so only the explicit 100
     * in download() reaches the end of the span. Bad arguments throw IllegalArgumentException
     * through Preconditions.
     */
    private static final class ExtractArchiveContentsCountProgressPercentsCalculator {

        private final int mExtractProgressPercentsStart;

        private final int mExtractProgressPercentsLength;

        private final int mContentsCount;

        private ExtractArchiveContentsCountProgressPercentsCalculator(DataInstallArchive archive, int extractProgressPercentsStart,
                int extractProgressPercentsLength) {
            Preconditions.checkArgument(null != archive);
            Preconditions
                    .checkArgument(extractProgressPercentsStart >= 0 && extractProgressPercentsStart <= PROGRESS_TOTAL);
            Preconditions.checkArgument(extractProgressPercentsLength >= 0
                    && extractProgressPercentsStart + extractProgressPercentsLength <= PROGRESS_TOTAL);
            mContentsCount = archive.getContents().size();
            mExtractProgressPercentsStart = extractProgressPercentsStart;
            mExtractProgressPercentsLength = extractProgressPercentsLength;
        }

        private int calculateProgressPercents(int contentIndex) {
            Preconditions.checkArgument(contentIndex >= 0 && contentIndex < mContentsCount);
            return mExtractProgressPercentsStart
                    + ((contentIndex + 1) * mExtractProgressPercentsLength / (mContentsCount + 1));
        }

    }

    /**
     * Splits the extraction span into one division per content, sized in proportion to each
     * content's length. Each division starts at the previous start plus length, truncated to a
     * whole number. For contents of 100 and 300 bytes with start 67 and length 33, division 0 is
     * 67 plus 8.25, and division 1 starts at 75 with length 24.75, so truncation can leave gaps of
     * under one point.
     */
    private static final class ExtractArchiveContentsSizeProgressPercentsCalculator {

        private final PercentsDivision[] mPercentsDivisions;

        private ExtractArchiveContentsSizeProgressPercentsCalculator(DataInstallArchive archive, int extractProgressPercentsStart,
                int extractProgressPercentsLength) {
            Preconditions.checkArgument(null != archive);
            Preconditions
                    .checkArgument(extractProgressPercentsStart >= 0 && extractProgressPercentsStart <= PROGRESS_TOTAL);
            Preconditions.checkArgument(extractProgressPercentsLength >= 0
                    && extractProgressPercentsStart + extractProgressPercentsLength <= PROGRESS_TOTAL);

            List<DataInstallContent> contents = archive.getContents();
            mPercentsDivisions = new PercentsDivision[contents.size()];
            long contentsTotalLength = archive.getContentsTotalLength();
            long lastEnd = extractProgressPercentsStart;
            for (int i = 0; i < mPercentsDivisions.length; i++) {
                float newLength = (float) extractProgressPercentsLength * contents.get(i).getLength() / contentsTotalLength;
                mPercentsDivisions[i] = new PercentsDivision(lastEnd, newLength);
                lastEnd = (long) (mPercentsDivisions[i].getStart() + mPercentsDivisions[i].getLength());
            }
        }

        /**
         * Scales a content's own 0..100 progress into its division and truncates the result; with
         * the division above starting at 75 and 50%, the result is 75+12.375, reported as 87.
         */
        private int calculateProgressPercents(int contentIndex, int contentProgressPercents) {
            Preconditions.checkArgument(contentIndex >= 0 && contentIndex < mPercentsDivisions.length);
            Preconditions.checkArgument(contentProgressPercents >= 0 && contentProgressPercents <= PROGRESS_TOTAL);
            return (int) (mPercentsDivisions[contentIndex].getStart() + contentProgressPercents
                    * mPercentsDivisions[contentIndex].getLength() / PROGRESS_TOTAL);
        }

        private static final class PercentsDivision {

            private final float mStart;

            private final float mLength;

            private PercentsDivision(float start, float length) {
                mStart = start;
                mLength = length;
            }

            private float getStart() {
                return mStart;
            }

            private float getLength() {
                return mLength;
            }

        }

    }

    /**
     * Combines the two calculators: the count value moves when a content is verified and the size
     * value moves during extraction. The listener always receives the larger of the two latest
     * values. The update methods are synchronized, so both fields and the reported maximum are
     * read and written under one lock.
     */
    private static final class ExtractArchiveProgressPercentsCalculator {

        private final ExtractArchiveContentsCountProgressPercentsCalculator mCountProgressPercentsCalculator;

        private final ExtractArchiveContentsSizeProgressPercentsCalculator mSizeProgressPercentsCalculator;

        private final ProgressListener mProgressListener;

        private int mCountProgressPercents;

        private int mSizeProgressPercents;

        private ExtractArchiveProgressPercentsCalculator(DataInstallArchive archive, int extractProgressPercentsStart,
                int extractProgressPercentsLength, ProgressListener progressListener) {
            Preconditions.checkArgument(null != progressListener);
            mCountProgressPercentsCalculator = new ExtractArchiveContentsCountProgressPercentsCalculator(archive,
                    extractProgressPercentsStart, extractProgressPercentsLength);
            mSizeProgressPercentsCalculator = new ExtractArchiveContentsSizeProgressPercentsCalculator(archive,
                    extractProgressPercentsStart, extractProgressPercentsLength);
            mProgressListener = progressListener;
        }

        private synchronized void updateCountProgressPercents(int contentIndex) {
            mCountProgressPercents = mCountProgressPercentsCalculator.calculateProgressPercents(contentIndex);
            updateProgressPercent();
        }

        private synchronized void updateSizeProgressPercents(int contentIndex, int contentProgressPercents) {
            mSizeProgressPercents = mSizeProgressPercentsCalculator.calculateProgressPercents(contentIndex, contentProgressPercents);
            updateProgressPercent();
        }

        private void updateProgressPercent() {
            // Taking the maximum keeps either value from pulling the report back below the other.
            // With contents of 100 and 300 bytes, finishing content 0 sets count to 67+33/3=78
            // while size is only 75. Content 1 at 10% then gives size 77, and the report stays at
            // 78.
            int progressPercent = Math.max(mCountProgressPercents, mSizeProgressPercents);
            mProgressListener.onProgress(progressPercent);
        }

    }

}
