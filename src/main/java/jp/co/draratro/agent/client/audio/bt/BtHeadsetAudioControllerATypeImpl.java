/*
 * Controls the Bluetooth SCO audio link through AudioManager, using isBluetoothScoOn() as the
 * single connected test. connect() returns at once if SCO is already on. Otherwise it turns SCO
 * on, starts it, polls every 100 ms for up to 3000 ms, and on success sleeps the given stable
 * delay. disconnect() mirrors this: it stops SCO, turns it off, and polls for up to 1000 ms.
 * Interruptions from the sleeps propagate to the caller.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.media.AudioManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bluetooth Headset Connection Control at AudioManager
 */
public class BtHeadsetAudioControllerATypeImpl extends BtHeadsetAudioControllerBase {
    private final Logger mLogger = LoggerFactory.getLogger(BtHeadsetAudioControllerATypeImpl.class.getSimpleName());
    /**
     * Both the connection test and the connect and disconnect steps go through this one
     * AudioManager.
     */
    private final AudioManager mAudioManager;

    /**
     * Constructor
     *
     * @param audioManager AudioManager
     */
    public BtHeadsetAudioControllerATypeImpl(AudioManager audioManager) {
        mLogger.debug("ctor() enter");
        mAudioManager = audioManager;
        mLogger.debug("ctor() leave");
    }

    @Override
    public boolean isConnected() {
        mLogger.debug("isConnected() enter");
        boolean isConnected = false;
        try {
            // If isBluetoothScoOn() throws, the finally block still logs and the exception
            // propagates.
            isConnected = mAudioManager.isBluetoothScoOn();
        } finally {
            mLogger.debug("isConnected() leave {}", isConnected);
        }
        return isConnected;
    }

    @Override
    public boolean connect(long stableDelayTime) throws InterruptedException {
        try {
            mLogger.debug("connect({}) enter", stableDelayTime);
            // Already connected returns true without the stable delay sleep.
            if (isConnected()) {
                mLogger.debug("connect() already connected");
                return true;
            }
            return internalConnect(stableDelayTime);
        } catch (InterruptedException e) {
            mLogger.debug("connect() interrupted");
            throw e;
        } finally {
            mLogger.debug("connect() leave");
        }
    }

    /**
     * Control Bluetooth Headset Audio Connection
     *
     * @param stableDelayTime msecond
     * @return true:succeeded, false:failed
     * @throws InterruptedException interrupted
     */
    private boolean internalConnect(long stableDelayTime) throws InterruptedException {
        try {
            mLogger.debug("internalConnect({}) enter", stableDelayTime);
            // Both the SCO switch and the SCO start are issued before polling begins.
            mAudioManager.setBluetoothScoOn(true);
            mAudioManager.startBluetoothSco();
            // 3000 ms at 100 ms per poll allows at most 30 sleeps.
            final long maxWaitTime = 3000;
            if (waitForConnected(maxWaitTime)) {
                mLogger.debug("internalConnect() succeeded");
                // The stable delay is added only after a confirmed connection, so a successful
                // connect takes the poll time plus stableDelayTime.
                Thread.sleep(stableDelayTime);
                mLogger.debug("internalConnect() stabled");
                return true;
            }
            mLogger.debug("internalConnect() waitForConnected timeout");
            return false;
        } catch (InterruptedException e) {
            mLogger.debug("internalConnect() interrupted");
            throw e;
        } finally {
            mLogger.debug("internalConnect() leave");
        }
    }

    @Override
    public boolean disconnect() throws InterruptedException {
        try {
            mLogger.debug("disconnect() enter");
            // Already disconnected counts as success without issuing any SCO calls.
            if (!isConnected()) {
                mLogger.debug("disconnect() already disconnected");
                return true;
            }
            return internalDisconnect();
        } finally {
            mLogger.debug("disconnect() leave");
        }
    }

    /**
     * Control Disconnection Of Bluetooth Audio Device
     *
     * @return true:succeeded, false:failed
     * @throws InterruptedException Interrupted
     */
    private boolean internalDisconnect() throws InterruptedException {
        try {
            mLogger.debug("internalDisconnect() enter");
            // These are the connect steps in reverse order: stop SCO first, then switch it off.
            mAudioManager.stopBluetoothSco();
            mAudioManager.setBluetoothScoOn(false);
            // 1000 ms allows at most 10 sleeps of 100 ms.
            final long maxWaitTime = 1000;
            if (waitForDisconnected(maxWaitTime)) {
                mLogger.debug("internalDisconnect() succeeded");
                return true;
            } else {
                mLogger.debug("internalDisconnect() waitForDisconnected timeout");
                return false;
            }
        } finally {
            mLogger.debug("internalDisconnect() leave");
        }
    }

    /**
     * Waits headset audio to be connected.
     *
     * @param maxWaitTime msec, maximum time of waiting
     * @return true if headset is connected, false otherwise
     * @throws InterruptedException Interrupted
     */
    protected boolean waitForConnected(long maxWaitTime) throws InterruptedException {
        try {
            mLogger.debug("waitForConnected({}) enter", maxWaitTime);
            // Counts only sleep time, so the real elapsed time can exceed maxWaitTime by the time
            // spent in the isConnected() calls and logging.
            long passed = 0;
            // A maxWaitTime of 0 or less returns false without checking the connection even once.
            while (passed < maxWaitTime) {
                if (isConnected()) {
                    mLogger.debug("waitForConnected() passed:{}", passed);
                    return true;
                }
                // Because the check comes before each sleep, a link already up returns true with
                // passed 0.
                Thread.sleep(100);
                passed += 100;
            }
            mLogger.debug("waitForConnected() timeout");
            return false;
        } catch (InterruptedException e) {
            mLogger.debug("waitForConnected() interrupted");
            throw e;
        } finally {
            mLogger.debug("waitForConnected() leave");
        }
    }

    /**
     * Waits headset audio to be disconnected.
     *
     * @param maxWaitTime msec, maximum time of waiting
     * @return true if headset is disconnected, false otherwise
     * @throws InterruptedException Interrupted
     */
    protected boolean waitForDisconnected(long maxWaitTime) throws InterruptedException {
        try {
            mLogger.debug("waitForDisconnected({}) enter", maxWaitTime);
            long passed = 0;
            while (passed < maxWaitTime) {
                // Example: with maxWaitTime 1000, if SCO goes off after about 250 ms, the third
                // check finds it off and returns true with passed 300.
                if (!isConnected()) {
                    mLogger.debug("waitForDisconnected() passed:{}", passed);
                    return true; // disconnected.
                }
                Thread.sleep(100);
                passed += 100;
            }
            mLogger.debug("waitForDisconnected() timeout");
            return false;
        } catch (InterruptedException e) {
            mLogger.debug("waitForDisconnected() interrupted");
            throw e;
        } finally {
            mLogger.debug("waitForDisconnected() leave");
        }
    }
}
