package com.velnenor.hostapp.xer10.analytics;

/**
 * Xea10AnalyticsController provider.
 */
public interface Xea10AnalyticsProvider{

    /**
     * Send analytics report.
     */
    public void sendBasicReport(int type, long sessionId);

    /**
     * Send analytics report.
     */
    public void sendDailyReport();

    /**
     * record a simple event start
     * @param type - Report type
     * @param code - request code or result code
     */
    public long simpleTimeEventStart(Xea10AnalyticsController.ReportType type, int code);

    /**
     * record a simple event finish
     * @param sessionId - identifier from simpleTimeEventStart
     */
    public void simpleTimeEventEnd(long sessionId);

    /**
     * record a simple event cancel
     * @param sessionId - identifier from simpleTimeEventStart
     */
    public void simpleTimeEventCancel(long sessionId);

}
