/*
 * Sends analytics through GaGtmUtilsWrapper in two ways. As an AnalyticsController instance it
 * forwards screen views and timings one at a time. The static sendDailyReport builds the entries
 * with DailyReportData, drops those whose target build type does not match this build, and pushes
 * the rest by their runtime subclass as event, timing or forwarded event. The static init only
 * passes the context on to the wrapper.
 */
package com.velnenor.hostapp.xer10.analytics.gagtm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.analytics.data.DailyReportData;

import java.util.List;

/**
 * Entry point of the Google Analytics / Tag Manager reporting: initializes the wrapper and sends
 * the daily report, each entry by its kind (event, timing or forwarded event). An instance is the
 * app's screen-view and timing sink ("hostapp_feature_analytics").
 */
public class GaGtmController implements AnalyticsController {
    private static final Class<GaGtmController> LOG_TAG = GaGtmController.class;

    public GaGtmController() {
    }

    @Override
    public void pushAppView(Activity activity) {
        // A screen view goes out as an event: category screen_view, the activity's simple class
        // name as action, no label and value 0.
        GaGtmUtilsWrapper.pushEvent("screen_view", activity.getClass().getSimpleName(), null, 0);
    }

    @Override
    public void pushTiming(String category, long value, String variable, String label) {
        // The wrapper takes variable and label before the value, so the arguments are reordered
        // here.
        GaGtmUtilsWrapper.pushTiming(category, variable, label, value);
    }

    public static void init(Context context) {
        GaGtmUtilsWrapper.init(context);
    }

    public static void sendDailyReport(Context context) {
        List<GaGtmData> dataList = new DailyReportData(context).getDailyReportData(true);
        // The FLAG_DEBUGGABLE bit of the application info marks a debug build; it decides which
        // entries pass isTargeted.
        boolean debugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        for (GaGtmData data : dataList) {
            if (!isTargeted(data.getTargetBuildType(), debugBuild)) {
                continue;
            }
            if (data instanceof GaGtmData.GaGtmEventData) {
                GaGtmData.GaGtmEventData event = (GaGtmData.GaGtmEventData) data;
                GaGtmUtilsWrapper.pushEvent(event.getCategory(), event.getAction(), event.getLabel(),
                        event.getValue());
            } else if (data instanceof GaGtmData.GaGtmTimingData) {
                GaGtmData.GaGtmTimingData timing = (GaGtmData.GaGtmTimingData) data;
                GaGtmUtilsWrapper.pushTiming(timing.getCategory(), timing.getVar(), timing.getLabel(),
                        timing.getValue());
            } else if (data instanceof GaGtmData.GaGtmForwardEventData) {
                GaGtmData.GaGtmForwardEventData event = (GaGtmData.GaGtmForwardEventData) data;
                GaGtmUtilsWrapper.pushForwardEvent(event.getCategory(), event.getAction(), event.getLabel(),
                        event.getValue());
            } else {
                // Entries of any other subclass are only logged and skipped.
                HostAppLog.d(LOG_TAG, "sendDailyReport unknown data " + data.getType());
            }
        }
    }

    private static boolean isTargeted(GaGtmData.TargetBuildType target, boolean debugBuild) {
        if (target == null || target == GaGtmData.TargetBuildType.ALL) {
            return true;
        }
        // Example: a DEBUG_ONLY entry passes only when debugBuild is true; any other non-null
        // target that is not ALL passes only on a non-debug build.
        return debugBuild == (target == GaGtmData.TargetBuildType.DEBUG_ONLY);
    }
}
