/*
 * Adds session-aware callbacks to the base manager by registering itself as the notify listener on
 * the shared executor and turning each executor callback into an OnConfigDataInstallListener call.
 * The session name serves both as the requestor name for start calls and as the reference for
 * isOwnSession, which is true when a callback's session name equals it. Because the executor is
 * shared per destination, this manager also receives events started by other managers, flagged
 * false. The state of the latest completed check is cached for getDataInstallStates.
 */
package com.draratro.csx.sagent.client.service.lib.config;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class to wrap {@link DataInstallExecutor}
 */
public class ConfigDataInstallManager extends ConfigBaseDataInstallManager implements DataInstallExecutor.NotifyListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigDataInstallManager.class.getSimpleName());

    /**
     * Same value handed to super as the requestor name, so events from this manager's own start
     * calls can be recognised by comparing against it.
     */
    private final String mSessionName;

    /**
     * May be null; every callback checks it and then drops the event, though onCheckCompleted
     * still caches the state.
     */
    private OnConfigDataInstallListener mOnConfigDataInstallListener;

    /**
     * Null until the first onCheckCompleted arrives, whichever session caused it.
     */
    private DataInstallState mResultStates;

    public ConfigDataInstallManager(Context mainContext, Context fileLocation, String sessionName, String updateNotifyUri, String destinationName,
            OnConfigDataInstallListener onConfigDataInstallListener,
            Class<? extends DataInstallExecutor> dataInstallExecutorClass) {
        super(mainContext, fileLocation, sessionName, updateNotifyUri, destinationName, dataInstallExecutorClass);
        mSessionName = sessionName;
        mOnConfigDataInstallListener = onConfigDataInstallListener;
        // Called last so every field the callbacks read is assigned before the executor can call
        // back into this object.
        setNotifyListener(this);
    }

    @Override
    public void onCheckStarted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            // equals is called on the executor's session name, so that value must be non-null.
            mOnConfigDataInstallListener.onCheckStarted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onCheckCompleted(String sessionName, DataInstallCheckerResult dataInstallCheckerResult) {
        // Cached before and regardless of the listener and the session match. Example: managers A
        // ("a") and B ("b") share a destination; when B's check completes with state S, A's
        // getDataInstallStates returns S and A's listener gets isOwnSession false.
        mResultStates = dataInstallCheckerResult.getState();
        if (mOnConfigDataInstallListener != null) {
            // The state is passed separately even though it is also inside the result; both come
            // from the same getState call target.
            mOnConfigDataInstallListener.onCheckCompleted(sessionName.equals(mSessionName), dataInstallCheckerResult.getState(), dataInstallCheckerResult);
        }
    }

    @Override
    public void onCheckAborted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onCheckAborted(sessionName.equals(mSessionName));
        }
    }

    /**
     * A failed or aborted check leaves the cached state at its previous value.
     */
    @Override
    public void onCheckFailed(String sessionName, DataInstallError dataInstallError) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onCheckFailed(sessionName.equals(mSessionName), dataInstallError);
        }
    }

    @Override
    public void onDownloadStarted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onDownloadStarted(sessionName.equals(mSessionName));
        }
    }

    /**
     * Progress is forwarded unchanged; the listener's parameter calls it percentage.
     */
    @Override
    public void onDownloadProgress(String sessionName, int progress) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onDownloadProgress(sessionName.equals(mSessionName), progress);
        }
    }

    @Override
    public void onDownloadCompleted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onDownloadCompleted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onDownloadAborted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onDownloadAborted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onDownloadFailed(String sessionName, DataInstallError dataInstallError) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onDownloadFailed(sessionName.equals(mSessionName), dataInstallError);
        }
    }

    @Override
    public void onUpdateStarted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onUpdateStarted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onUpdateCompleted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onUpdateCompleted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onUpdateAborted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onUpdateAborted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onUpdateFailed(String sessionName, DataInstallError dataInstallError) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onUpdateFailed(sessionName.equals(mSessionName), dataInstallError);
        }
    }

    @Override
    public void onRemoveStarted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onRemoveStarted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onRemoveCompleted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onRemoveCompleted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onRemoveAborted(String sessionName) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onRemoveAborted(sessionName.equals(mSessionName));
        }
    }

    @Override
    public void onRemoveFailed(String sessionName, DataInstallError dataInstallError) {
        if (mOnConfigDataInstallListener != null) {
            mOnConfigDataInstallListener.onRemoveFailed(sessionName.equals(mSessionName), dataInstallError);
        }
    }

    /**
     * Returns the latest cached check state, or null if no check has completed since construction.
     */
    public DataInstallState getDataInstallStates() {
        return mResultStates;
    }
}
