package com.velnenor.hostapp.xer10.analytics;

import android.app.IntentService;
import android.content.Intent;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Service that rebroadcasts the hourly analytics timer alarm
 * to the receiver handling daily report events.
 */
public class AnalyticsTimerService extends IntentService {

    /**
     * Action for sending Intent is HOURLY TIMER EXPIRE
     */
    public static final String ACTION_HOURLY_TIMER_EXPIRE = "hourly_timer_expire";

    /**
     * Permission for sending Intent is ANALYTICS
     */
    public static final String PERMISSION_ANALYTICS = "xea10.permission.ANALYTICS";

    private static final Class LOG_TAG = AnalyticsTimerService.class;

    /**
     * Constructor for this Service
     */
    public AnalyticsTimerService() {
        this(AnalyticsTimerService.class.getSimpleName());
    }

    public AnalyticsTimerService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        HostAppLog.d(LOG_TAG, "onHandleIntent: " + action);

        if (ACTION_HOURLY_TIMER_EXPIRE.equals(action)) {
            // The alarm's PendingIntent targets this service, which rebroadcasts a fresh intent
            // that only receivers holding PERMISSION_ANALYTICS can get, such as the handler's
            // dynamically registered receiver. Other actions are ignored.
            sendBroadcast(new Intent(AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE), PERMISSION_ANALYTICS);
        }
    }
}
