package com.draratro.csx.sagent.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the looper of the thread that creates it.
 */
public class HandlerEx extends Handler {

    public HandlerEx() {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    /**
     * Posts the task; with runNowIfOnLooper set and called on this handler's own thread, runs it at once.
     */
    public boolean postEx(boolean runNowIfOnLooper, Runnable task) {
        if (runNowIfOnLooper && Looper.myLooper() == getLooper()) {
            task.run();
            return true;
        }
        return post(task);
    }
}
