/*
 * Gives a named requestor a handle on an executor shared by every manager built with the same
 * executor class in the process. The constructor finds or reflectively creates that executor. The
 * start methods forward work tagged with the requestor name. The handle tracks at most one notify
 * listener, which setNotifyListener swaps and close detaches from the shared executor.
 */
package com.draratro.csx.sagent.client.data_install.data_install_manager;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor;
import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor.NotifyListener;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.data_install.data_install_executor.exception.DataInstallException;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataInstallManager implements Closeable {

    /**
     * Holds one executor per class for the whole process. Nothing here removes an entry, so an
     * executor keeps the contexts of the first manager that built it, and later managers' contexts
     * go unused.
     */
    private static final Map<Class<? extends DataInstallExecutor>, DataInstallExecutor> EXECUTOR_MAP = new ConcurrentHashMap<Class<? extends DataInstallExecutor>, DataInstallExecutor>();

    private static final Object EXECUTOR_MAP_CRITICAL_SECTION = new Object();

    private final String mRequestorName;

    private final DataInstallExecutor mExecutor;

    private NotifyListener mNotifyListener;

    public DataInstallManager(Context appContext, Context pathContext, String requestorName,
            Class<? extends DataInstallExecutor> executorClass) {
        this.mRequestorName = requestorName;

        // The lookup and the put run under one lock, so two threads asking for the same class
        // cannot both build an executor.
        synchronized (EXECUTOR_MAP_CRITICAL_SECTION) {
            DataInstallExecutor executor = EXECUTOR_MAP.get(executorClass);
            if (executor == null) {
                try {
                    // The class needs a public constructor taking (appContext, pathContext). Every
                    // reflective failure, including an exception thrown by that constructor, is
                    // rethrown as an unchecked RuntimeException.
                    Constructor<? extends DataInstallExecutor> constructor = executorClass.getConstructor(Context.class, Context.class);
                    executor = constructor.newInstance(appContext, pathContext);
                    EXECUTOR_MAP.put(executorClass, executor);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
            }
            this.mExecutor = executor;
        }
    }

    /**
     * NOTE : You must call this method when you don't use this. This method
     * remove DataInstallExecutor.NotifyListener from DataInstallExecutor.
     */
    @Override
    public void close() {
        if (this.mNotifyListener != null) {
            this.mExecutor.removeNotifyListener(this.mNotifyListener);
        }
    }

    public void setNotifyListener(final NotifyListener listener) {
        // Detaching the old listener first means a replacement never leaves two listeners from
        // this manager on the executor; passing null only detaches.
        if (this.mNotifyListener != null) {
            this.mExecutor.removeNotifyListener(this.mNotifyListener);
        }
        this.mNotifyListener = listener;
        if (this.mNotifyListener != null) {
            this.mExecutor.addNotifyListener(this.mNotifyListener);
        }
    }

    public void startCheck(boolean provisioningCheck, boolean forceCheck) {
        // The asynchronous start methods tag each request with the requestor name, while check
        // below runs synchronously and passes no name.
        this.mExecutor.startCheck(this.mRequestorName, provisioningCheck, forceCheck);
    }

    public DataInstallCheckerResult check(boolean provisioningCheck, boolean forceCheck) throws DataInstallException, InterruptedException {
        return this.mExecutor.check(provisioningCheck, forceCheck);
    }

    public void startDownload() {
        this.mExecutor.startDownload(this.mRequestorName);
    }

    public void startUpdate() {
        this.mExecutor.startUpdate(this.mRequestorName);
    }

    public void startRemove() {
        this.mExecutor.startRemove(this.mRequestorName);
    }

    /**
     * abort carries no requestor name and goes to the executor shared with every other manager of
     * the same class.
     */
    public void abort() {
        this.mExecutor.abort();
    }
}
