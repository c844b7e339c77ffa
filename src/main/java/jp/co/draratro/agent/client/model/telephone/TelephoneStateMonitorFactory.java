/*
 * Picks and builds the phone call state monitor that fits the running Android version, handing
 * each one the same context and TelephoneModel. The version check runs once in the constructor,
 * and every call to createTelephoneStateMonitor builds a new monitor from that stored choice.
 */
package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class of TelephoneStateMonitor.
 */
public class TelephoneStateMonitorFactory {

    private final Logger mLogger = LoggerFactory.getLogger(TelephoneStateMonitorFactory.class);

    private final Context mContext;
    private final TelephoneModel mTelephoneModel;
    private final boolean mUseMType;

    /**
     * Creates an instance of this class.
     * @param context context
     * @param telephoneModel telephone model
     */
    public TelephoneStateMonitorFactory(Context context, TelephoneModel telephoneModel) {
        mLogger.debug("ctor() enter");
        mContext = context;
        mTelephoneModel = telephoneModel;
        // SDK_INT 23 or lower gives true and selects the listener-based monitor; 24 or higher
        // gives false and selects the broadcast-based one.
        mUseMType = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
        mLogger.debug("ctor() leave mUseMType:{}", mUseMType);
    }

    /**
     * Creates TelephoneStateMonitor instance.
     * @return TelephoneStateMonitor instance.
     */
    public TelephoneStateMonitor createTelephoneStateMonitor() {
        TelephoneStateMonitor systemMonitor = null;
        try {
            mLogger.debug("createTelephoneStateMonitor() enter");
            if (mUseMType) {
                systemMonitor = new TelephoneStateMonitorMTypeImpl(mContext, mTelephoneModel);
            } else {
                systemMonitor = new TelephoneStateMonitorNTypeImpl(mContext, mTelephoneModel);
            }
        } finally {
            // Runs in finally, so the leave line is logged even when a monitor constructor throws;
            // in that case it logs null.
            mLogger.debug("createTelephoneStateMonitor() leave {}",
                    systemMonitor != null ? systemMonitor.getClass().getSimpleName() : null);
        }

        // Each call returns a fresh monitor that is already registered; the caller keeps it and
        // calls close to stop updates.
        return systemMonitor;
    }
}
