/*
 * Schedules one Event to be passed to a bridge ServiceSide's startEvent after a delay, using its
 * own HandlerThread with this object as the posted Runnable. postEvent stores the event and
 * schedules a run, while removeEvent and close cancel every pending run and drop the event. The
 * lock on this guards the stored event, because callers and the handler thread both touch it.
 */
package jp.co.draratro.agent.service.smartear;

import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SmartEarEventDelayedExecution implements Runnable, Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final SmartEarBridge.ServiceSide mSmartEarServiceSide;

    private final HandlerThread mHandlerThread;

    private final Handler mHandler;

    private Event mEvent;

    public SmartEarEventDelayedExecution(SmartEarBridge.ServiceSide smartEarServiceSide) {
        mLogger.debug("ctor() enter");
        mSmartEarServiceSide = smartEarServiceSide;
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        synchronized (this) {
            mLogger.debug("close() sync");
            mHandler.removeCallbacks(this);
            mEvent = null;
        }
        mHandlerThread.quitSafely();
        try {
            mHandlerThread.join();
        } catch (InterruptedException e) {
            mLogger.debug("close() interrupted");
        }
        mLogger.debug("close() leave");
    }

    /**
     * Replaces the stored event but does not cancel earlier posts, and the first run to fire sends
     * whatever is stored. For example, postEvent(A, 1000) followed by postEvent(B, 200) sends B at
     * 200 ms, and the run at 1000 ms finds null and does nothing.
     */
    public void postEvent(Event event, long delayMillis) {
        mLogger.debug("postEvent(event:{}, delay:{}) enter", event.getEventType(), delayMillis);
        synchronized (this) {
            mLogger.debug("postEvent() sync");
            mEvent = event;
            mHandler.postDelayed(this, delayMillis);
        }
        mLogger.debug("postEvent() leave");
    }

    public void removeEvent() {
        mLogger.debug("removeEvent() enter");
        synchronized (this) {
            mLogger.debug("removeEvent() sync");
            mHandler.removeCallbacks(this);
            mEvent = null;
        }
        mLogger.debug("removeEvent() leave");
    }

    @Override
    public void run() {
        mLogger.debug("run() enter");
        synchronized (this) {
            mLogger.debug("run() sync");
            if (mEvent != null) {
                // With SmartEarBridgeImpl, startEvent only posts to the bridge's service thread,
                // so holding the lock here does not wait on the listener.
                mSmartEarServiceSide.startEvent(mEvent);
                mEvent = null;
            } else {
                mLogger.debug("run() mEvent is null then nothing to do");
            }
        }
        mLogger.debug("run() leave");
    }
}
