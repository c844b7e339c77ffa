package com.velnenor.hostapp.xer10.analytics;

/**
 * Host app analytics controller.
 */
public class Xea10AnalyticsController {

    /**
     * The feature name for Xer10 analytics.
     */
     public final static String FEATURE_NAME = "hostapp_feature_host_app_analytics";

    /**
     * Report type
     */
    public enum  ReportType {
        BASIC,
        DAILY
    };

    /**
     * Analytics Provider
     */
    private Xea10AnalyticsProvider mProvider;

    /**
     * set an Analytics Provider to use through Analytics Controller.
     * @param provider allows sending analytics report.
     */
    public void setProvider(Xea10AnalyticsProvider provider){
        mProvider = provider;
    }

    /**
     * Send analytics report through provider set to controller.
     */
    public void sendBasicReport(int type, long sessionId){
        // Every call is a no-op while no provider is set, and setProvider(null) returns to that
        // state.
        if(mProvider != null) {
            mProvider.sendBasicReport(type, sessionId);
        }
    }

    /**
     * Send analytics report through provider set to controller.
     */
    public void sendDailyReport(){
        if(mProvider != null) {
            mProvider.sendDailyReport();
        }
    }

    /**
     * Start recording a simple event
     * @param type - Type of report
     * @param code - request or result code
     * @return sessionId from the provider, or -1 if no provider is set
     */
    public long simpleTimeEventStart(ReportType type, int code){
        // When no provider is set, -1 is returned and later End or Cancel calls are silently
        // ignored. Session ids go to whichever provider is current, even if it was replaced after
        // the start.
        long sessionId = -1;
        if(mProvider != null) {
            sessionId = mProvider.simpleTimeEventStart(type, code);
        }
        return sessionId;
    }

    /**
     * finish record a simple event
     * @param sessionId identifier from simpleTimeEventStart
     */
    public void simpleTimeEventEnd(long sessionId){
        if(mProvider != null) {
            mProvider.simpleTimeEventEnd(sessionId);
        }
    }

    /**
     * cancel record a simple event
     * @param sessionId identifier from simpleTimeEventStart
     */
    public void simpleTimeEventCancel(long sessionId){
        if(mProvider != null) {
            mProvider.simpleTimeEventCancel(sessionId);
        }
    }

}
