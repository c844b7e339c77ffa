/*
 * Wraps a DataInstallExecutor that is shared per destination name. The executor is created by
 * reflection the first time a destination is seen and reused by every later manager with that
 * name. Each manager passes its own requestor name to the executor's start calls and keeps at most
 * one notify listener registered on the shared executor; close removes that listener. Several
 * managers with the same destination therefore drive one executor, and all of their listeners
 * receive its notifications.
 */
package com.draratro.csx.sagent.client.service.lib.config;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A base class to wrap {@link DataInstallExecutor}
 */
public class ConfigBaseDataInstallManager implements Closeable {
    // One shared executor per destination name
    private static final Map<String, DataInstallExecutor> EXECUTOR_MAP = new ConcurrentHashMap<String, DataInstallExecutor>();

    /**
     * Lock that makes the constructor's get-then-put atomic. ConcurrentHashMap makes each single
     * call thread-safe but not the check-and-create pair, so without it two threads could build
     * two executors for one destination.
     */
    private static final Object EXECUTOR_MAP_CRITICAL_SECTION = new Object();

    /**
     * Passed to startCheck, startDownload, startUpdate and startRemove as the requesting name;
     * check and abort do not take it.
     */
    private final String mRequestorName;

    private final DataInstallExecutor mExecutor;

    /**
     * Listener this manager has registered on the shared executor, or null; kept so it can be
     * removed before a replacement and on close.
     */
    private DataInstallExecutor.NotifyListener mNotifyListener;

    /**
     * getConstructor finds only a public (Context, Context, String, String) constructor, which
     * receives mainContext, fileLocation, updateNotifyUri and destinationName in that order. If
     * the destination is already mapped, mainContext, fileLocation, updateNotifyUri and the class
     * are ignored: two managers for destination "x" with different classes both get the first
     * one's executor.
     */
    public ConfigBaseDataInstallManager(Context mainContext, Context fileLocation, String requestorName, String updateNotifyUri, String destinationName,
            Class<? extends DataInstallExecutor> dataInstallExecutorClass) {
        mRequestorName = requestorName;

        synchronized (EXECUTOR_MAP_CRITICAL_SECTION) {
            DataInstallExecutor executor = EXECUTOR_MAP.get(destinationName);

            if (executor == null) {
                // Any reflective failure, including an exception thrown inside the executor's
                // constructor (wrapped as InvocationTargetException), is rethrown unchecked.
                // Nothing is stored, so a later manager for the same destination tries again.
                try {
                    executor = dataInstallExecutorClass.getConstructor(Context.class, Context.class,
                            String.class, String.class).newInstance(mainContext, fileLocation, updateNotifyUri, destinationName);
                    EXECUTOR_MAP.put(destinationName, executor);

                } catch (final IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (final InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (final IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (final InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (final NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
            }

            mExecutor = executor;

        }

    }

    /**
     * Only unregisters this manager's listener; the executor stays in the static map so later
     * managers with the same destination reuse it.
     */
    @Override
    public void close() {
        if (mNotifyListener != null) {
            mExecutor.removeNotifyListener(mNotifyListener);
        }
    }

    /**
     * The old listener is removed before the new one is added, so at most one per manager is
     * registered; passing null just unregisters the old one.
     */
    public void setNotifyListener(DataInstallExecutor.NotifyListener notifyListener) {
        if (mNotifyListener != null) {
            mExecutor.removeNotifyListener(mNotifyListener);
        }

        mNotifyListener = notifyListener;

        if (mNotifyListener != null) {
            mExecutor.addNotifyListener(mNotifyListener);
        }
    }

    public void startCheck(boolean forcibly, boolean downloadAfterCheck) {
        mExecutor.startCheck(mRequestorName, forcibly, downloadAfterCheck);
    }

    /**
     * Synchronous variant that blocks the caller and, unlike startCheck, passes no requestor name.
     */
    public DataInstallCheckerResult check(boolean forcibly, boolean downloadAfterCheck) throws DataInstallException, InterruptedException {
        return mExecutor.check(forcibly, downloadAfterCheck);
    }

    public void startDownload() {
        mExecutor.startDownload(mRequestorName);
    }

    public void startUpdate() {
        mExecutor.startUpdate(mRequestorName);
    }

    public void startRemove() {
        mExecutor.startRemove(mRequestorName);
    }

    /**
     * Called on the executor shared by every manager with the same destination name.
     */
    public void abort() {
        mExecutor.abort();
    }
}
