/*
 * Runs check, download, update and remove jobs for one archive on a worker HandlerThread named
 * after the archive id, which starts on the first request. Every start method only posts a
 * runnable, so jobs run one after another in the order posted, and results go to the registered
 * listeners on the worker thread. A shared atomic state lets one job run at a time: a job that
 * finds the state other than READY reports a BUSY failure, and each job sets READY again before it
 * notifies. check() is the blocking form of the check job and uses the same state guard, but it
 * throws instead of notifying. abort() interrupts the worker, and close() stops it and waits for
 * it to end.
 */
package com.draratro.csx.sagent.client.data_install.data_install_executor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfig;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigException;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigNetworkAccessTimeoutException;
import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfigNetworkDisconnectedException;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallChecker;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.data_install.data_install_executor.downloader.DataInstallDownloader;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;
import com.draratro.csx.sagent.client.data_install.data_install_executor.remover.DataInstallRemover;
import com.draratro.csx.sagent.client.data_install.data_install_executor.updater.DataInstallUpdater;
import com.draratro.csx.sagent.util.data_install.DataInstallError;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DataInstallExecutor implements Closeable {

    /**
     * Joined to both the installed and the downloaded directory to give the two config file paths.
     */
    private static final String                       CONFIG_FILE_NAME        = "data-install-config";

    private static final Logger                       LOGGER                  =
                                                                                  LoggerFactory
                                                                                          .getLogger(DataInstallExecutor.class
                                                                                                  .getSimpleName());

    /**
     * The source context goes only to the checker and the downloader; the destination context goes
     * to every job.
     */
    private final Context                             mContextForSource;

    private final Context                             mContextForDestination;

    private final String                              mConfigUri;

    private final String                              mArchiveId;

    private final String                              mInstalledDirPath;

    private final String                              mInstalledConfigFilePath;

    private final String                              mDownloadedDirPath;

    private final String                              mDownloadedConfigFilePath;

    /**
     * Passed through to the downloader and not read anywhere else.
     */
    private final String                              mAreForExtract;

    /**
     * Created here but not started; postRunnable starts it when the first job is posted.
     */
    private final HandlerThread                       mWorkerThread;

    /**
     * Copy-on-write so listeners can be added or removed from any thread while the worker notifies
     * them.
     */
    private final List<NotifyListener>                mNotifyListeners        = new CopyOnWriteArrayList<NotifyListener>();

    /**
     * The single gate for all jobs: each one moves it from READY to its own state with
     * compareAndSet and sets it back to READY in a finally block.
     */
    private final AtomicReference<DataInstallExecutor.State> mState                  = new AtomicReference<DataInstallExecutor.State>(
                                                                                              DataInstallExecutor.State.READY);

    public DataInstallExecutor(Context contextForSource, Context contextForDestination, String configUri,
            String archiveId, String installedDirPath, String downloadedDirPath, String areForExtract)
    {
        mContextForSource = contextForSource;
        mContextForDestination = contextForDestination;
        mConfigUri = configUri;
        mArchiveId = archiveId;
        mInstalledDirPath = installedDirPath;
        // For example, installedDirPath "inst" gives "inst/data-install-config"; the downloaded
        // path is built the same way below.
        mInstalledConfigFilePath = mInstalledDirPath + "/" + CONFIG_FILE_NAME;

        mDownloadedDirPath = downloadedDirPath;
        mDownloadedConfigFilePath = mDownloadedDirPath + "/" + CONFIG_FILE_NAME;
        mAreForExtract = areForExtract;
        mWorkerThread = new HandlerThread(mArchiveId);
    }

    @Override
    public final void close() {
        // Looper quit drops queued runnables that have not started; the running one is not
        // interrupted, so join waits until it ends.
        mWorkerThread.quit();
        try {
            mWorkerThread.join();
        } catch (InterruptedException e) {
            LOGGER.debug(e.toString());
            // Puts the interrupt flag back so the caller can still see that it was interrupted.
            Thread.currentThread().interrupt();
        }
    }

    public final void addNotifyListener(NotifyListener notifyListener) {

        mNotifyListeners.add(notifyListener);
    }

    public final void removeNotifyListener(NotifyListener notifyListener) {

        mNotifyListeners.remove(notifyListener);
    }

    public final void startCheck(String requestorName, boolean hashCheck, boolean downloadableCheck) {
        // Returns at once; the result comes later through onCheckCompleted, onCheckFailed or
        // onCheckAborted.
        postRunnable(mWorkerThread, new CheckRunnable(requestorName, hashCheck, downloadableCheck));
    }

    /**
     * This method is blocking call. Caller should call this method in separate threads.
     * 
     * @return DataInstallCheckerResult
     */
    public DataInstallCheckerResult check(boolean hashCheck, boolean downloadableCheck) throws DataInstallException,
            InterruptedException {
        // Fails at once if any job, queued or synchronous, holds the state, for example a download
        // running on the worker.
        if (!mState.compareAndSet(State.READY, State.CHECKING)) {
            throw new DataInstallException(DataInstallError.BUSY);
        }
        try {
            return DataInstallChecker.check(mContextForSource, mContextForDestination, mArchiveId, mConfigUri,
                    mInstalledConfigFilePath, mDownloadedConfigFilePath, mInstalledDirPath, mDownloadedDirPath,
                    hashCheck, downloadableCheck);
        } catch (DataInstallException e) {
            // Rethrown unchanged; InterruptedException passes through as well, and the finally
            // block sets READY in every case.
            throw e;
        } finally {
            mState.set(State.READY);
        }
    }

    public final void startDownload(String requestorName) {
        // Queued behind any job already posted; it only runs once the worker reaches it.
        postRunnable(mWorkerThread, new DownloadRunnable(requestorName));
    }

    public final void startUpdate(String requestorName) {
        postRunnable(mWorkerThread, new UpdateRunnable(requestorName));
    }

    public final void startRemove(String requestorName) {
        postRunnable(mWorkerThread, new RemoveRunnable(requestorName));
    }

    public final void abort() {
        // Does nothing when no job is running. The interrupt goes to the worker thread, so a
        // synchronous check() running on another thread is not affected.
        if (mState.get() != DataInstallExecutor.State.READY) {
            mWorkerThread.interrupt();
        }
    }

    private static void postRunnable(HandlerThread workerThread, Runnable runnable) {

        // Locking on the thread object stops two threads that post at the same moment from both
        // calling start, which would throw.
        synchronized (workerThread) {
            if (!workerThread.isAlive()) {
                workerThread.start();
            }
        }
        // getLooper blocks until the worker has prepared its looper; each post makes a new
        // Handler, but all of them share that one queue.
        Handler handler = new Handler(workerThread.getLooper());
        handler.post(runnable);
    }

    private enum State {
        READY,
        CHECKING,
        DOWNLOADING,
        UPDATING,
        REMOVING
    }

    private final class CheckRunnable implements Runnable {

        private final String     mRequestorName;
        private final boolean mHashCheck;

        private final boolean mDownloadableCheck;

        public CheckRunnable(String requestorName, boolean hashCheck, boolean downloadableCheck) {

            mRequestorName = requestorName;
            mHashCheck = hashCheck;
            mDownloadableCheck = downloadableCheck;
        }

        @Override
        public void run() {

            // Started is sent before the busy test, so a rejected job still produces a started
            // event and then a failure.
            for (NotifyListener notifyListener : mNotifyListeners) {
                notifyListener.onCheckStarted(mRequestorName);
            }

            boolean busyCatched = false;
            // Clears an interrupt left over from an abort aimed at an earlier job, so it does not
            // cancel this one.
            Thread.interrupted();
            // If a synchronous check() holds the state, this fails and the job reports BUSY
            // without running.
            if (!mState.compareAndSet(State.READY, State.CHECKING)) {
                busyCatched = true;
            }

            DataInstallCheckerResult result = null;
            Exception exception = null;
            if (!busyCatched) {
                try {
                    result =
                            DataInstallChecker.check(mContextForSource, mContextForDestination, mArchiveId, mConfigUri,
                                    mInstalledConfigFilePath, mDownloadedConfigFilePath, mInstalledDirPath,
                                    mDownloadedDirPath, mHashCheck, mDownloadableCheck);
                } catch (DataInstallException e) {
                    exception = e;
                } catch (InterruptedException e) {
                    exception = e;
                } finally {
                    // READY is set before any listener is called, so a listener can start the next
                    // job from its callback.
                    mState.set(State.READY);
                }
            } else {
                exception = new DataInstallException(DataInstallError.BUSY);
            }

            // The outcome decides the callback: no exception means completed, a
            // DataInstallException means failed with its error code, and an InterruptedException
            // means aborted.
            if (exception == null) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onCheckCompleted(mRequestorName, result);
                }
            } else if (exception instanceof DataInstallException) {
                DataInstallException takenException = DataInstallException.class.cast(exception);
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onCheckFailed(mRequestorName, takenException.getError());
                }
            } else if (exception instanceof InterruptedException) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onCheckAborted(mRequestorName);
                }
            }
        }
    }

    private final class DownloadRunnable implements Runnable {

        private final String mRequestorName;

        /**
         * Called by the downloader; it sends each percentage to every listener together with this
         * job's requestor name.
         */
        private final DataInstallDownloader.ProgressListener mProgressListener = new DataInstallDownloader.ProgressListener() {

                                                       @Override
                                                       public void onProgress(int percent) {

                                                           for (NotifyListener notifyListener : mNotifyListeners) {
                                                               notifyListener.onDownloadProgress(mRequestorName,
                                                                       percent);
                                                           }
                                                       }
                                                   };

        public DownloadRunnable(String requestorName) {

            mRequestorName = requestorName;
        }

        @Override
        public void run() {

            for (NotifyListener notifyListener : mNotifyListeners) {
                notifyListener.onDownloadStarted(mRequestorName);
            }

            boolean busyCatched = false;
            Thread.interrupted();
            if (!mState.compareAndSet(State.READY, State.DOWNLOADING)) {
                busyCatched = true;
            }

            Exception exception = null;
            if (!busyCatched) {
                try {
                    // The config is fetched again from mConfigUri for every download, before any
                    // archive data is transferred.
                    DataInstallConfig config = DataInstallConfig.download(mContextForDestination, mConfigUri);
                    DataInstallDownloader.download(mContextForSource, mContextForDestination, config, mArchiveId,
                            mAreForExtract, mDownloadedConfigFilePath, mDownloadedDirPath, mProgressListener);
                } catch (DataInstallConfigNetworkDisconnectedException e) {
                    exception =
                            new DataInstallException(e, DataInstallError.NETWORK_DISCONNECTED);
                } catch (DataInstallConfigNetworkAccessTimeoutException e) {
                    exception = new DataInstallException(e,
                            DataInstallError.NETWORK_ACCESS_TIMEOUT);
                } catch (DataInstallConfigException e) {
                    exception = new DataInstallException(e, DataInstallError.CONFIG_NOT_DOWNLOADED);
                } catch (DataInstallException e) {
                    exception = e;
                } catch (InterruptedException e) {
                    exception = e;
                } finally {
                    // Runs before the notification below, the same as in the other jobs.
                    mState.set(State.READY);
                }
            } else {
                exception = new DataInstallException(DataInstallError.BUSY);
            }

            if (exception == null) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onDownloadCompleted(mRequestorName);
                }
            } else if (exception instanceof DataInstallException) {
                DataInstallException takenException = DataInstallException.class.cast(exception);
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onDownloadFailed(mRequestorName, takenException.getError());
                }
            } else if (exception instanceof InterruptedException) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onDownloadAborted(mRequestorName);
                }
            }
        }
    }

    private final class UpdateRunnable implements Runnable {

        private final String mRequestorName;

        public UpdateRunnable(String requestorName) {

            mRequestorName = requestorName;
        }

        @Override
        public void run() {

            for (NotifyListener notifyListener : mNotifyListeners) {
                notifyListener.onUpdateStarted(mRequestorName);
            }

            boolean busyCatched = false;
            Thread.interrupted();
            if (!mState.compareAndSet(State.READY, State.UPDATING)) {
                busyCatched = true;
            }

            Exception exception = null;
            if (!busyCatched) {
                try {
                    // Given both the downloaded and the installed config and directory paths; the
                    // source context is not used for updates.
                    DataInstallUpdater.update(mContextForDestination, mDownloadedConfigFilePath,
                            mInstalledConfigFilePath, mArchiveId, mDownloadedDirPath, mInstalledDirPath);
                } catch (DataInstallException e) {
                    exception = e;
                } catch (InterruptedException e) {
                    exception = e;
                } finally {
                    mState.set(State.READY);
                }
            } else {
                // Another job holds the state, so the update is reported as failed with BUSY and
                // never runs.
                exception = new DataInstallException(DataInstallError.BUSY);
            }

            if (exception == null) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onUpdateCompleted(mRequestorName);
                }
            } else if (exception instanceof DataInstallException) {
                DataInstallException takenException = DataInstallException.class.cast(exception);
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onUpdateFailed(mRequestorName, takenException.getError());
                }
            } else if (exception instanceof InterruptedException) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onUpdateAborted(mRequestorName);
                }
            }
        }
    }

    private final class RemoveRunnable implements Runnable {

        private final String mRequestorName;

        public RemoveRunnable(String requestorName) {

            mRequestorName = requestorName;
        }

        @Override
        public void run() {

            for (NotifyListener notifyListener : mNotifyListeners) {
                notifyListener.onRemoveStarted(mRequestorName);
            }

            boolean busyCatched = false;
            Thread.interrupted();
            if (!mState.compareAndSet(State.READY, State.REMOVING)) {
                busyCatched = true;
            }

            Exception exception = null;
            if (!busyCatched) {
                try {
                    // Given the same paths as the update, so it can act on both the downloaded and
                    // the installed copies.
                    DataInstallRemover.remove(mContextForDestination, mDownloadedConfigFilePath,
                            mInstalledConfigFilePath, mArchiveId, mDownloadedDirPath, mInstalledDirPath);
                } catch (DataInstallException e) {
                    exception = e;
                } catch (InterruptedException e) {
                    exception = e;
                } finally {
                    mState.set(State.READY);
                }
            } else {
                // Another job holds the state, so the removal is reported as failed with BUSY and
                // never runs.
                exception = new DataInstallException(DataInstallError.BUSY);
            }

            if (exception == null) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onRemoveCompleted(mRequestorName);
                }
            } else if (exception instanceof DataInstallException) {
                DataInstallException takenException = DataInstallException.class.cast(exception);
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onRemoveFailed(mRequestorName, takenException.getError());
                }
            } else if (exception instanceof InterruptedException) {
                for (NotifyListener notifyListener : mNotifyListeners) {
                    notifyListener.onRemoveAborted(mRequestorName);
                }
            }
        }
    }

    /**
     * For posted jobs these callbacks run on the worker thread. Each job sends started, then
     * completed, failed or aborted to match how it ended; downloads also send progress in between.
     */
    public interface NotifyListener {

        public void onCheckStarted(String requestorName);

        public void onCheckCompleted(String requestorName, DataInstallCheckerResult result);

        public void onCheckFailed(String requestorName, DataInstallError error);

        public void onCheckAborted(String requestorName);

        public void onDownloadStarted(String requestorName);

        public void onDownloadProgress(String requestorName, int percentage);

        public void onDownloadCompleted(String requestorName);

        public void onDownloadFailed(String requestorName, DataInstallError error);

        public void onDownloadAborted(String requestorName);

        public void onUpdateStarted(String requestorName);

        public void onUpdateCompleted(String requestorName);

        public void onUpdateFailed(String requestorName, DataInstallError error);

        public void onUpdateAborted(String requestorName);

        public void onRemoveStarted(String requestorName);

        public void onRemoveCompleted(String requestorName);

        public void onRemoveFailed(String requestorName, DataInstallError error);

        public void onRemoveAborted(String requestorName);
    }
}
