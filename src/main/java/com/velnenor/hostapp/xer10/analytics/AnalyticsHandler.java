package com.velnenor.hostapp.xer10.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.analytics.gagtm.GaGtmController;
import com.velnenor.hostapp.xer10.remoteconfig.RemoteConfigUtil;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handler dedicated to providing background thread execution for operations
 * regarding daily report events and data handling.
 */
public class AnalyticsHandler extends Handler {

    /**
     * Event Definition for Init Anayltics Handler.
     */
    public static final int ANALYTICS_HANDLER_EVENT_INIT = 1;

    /**
     * Event Definition for Finish Anayltics Handler.
     */
    public static final int ANALYTICS_HANDLER_EVENT_FINISH = 2;

    /**
     * Event Definition for Daily Report.
     */
    public static final int ANALYTICS_HANDLER_EVENT_DAILY_REPORT = 3;

    /**
     * Event Definition for Basic Report.
     */
    public static final int ANALYTICS_HANDLER_EVENT_BASIC_REPORT = 4;

    /**
     * Interval for waking the hourly timer: 1hour
     */
    public static final long CHECK_INTERVAL = (1000 * 60 * 60);

    /**
     * Scheduled hour of daily report: 3hour.
     */
    public static final int DAILY_REPORT_TIME_HOUR = 3;

    /**
     * Scheduled minute of daily report: 0minute.
     */
    public static final int DAILY_REPORT_TIME_MINUTE = 0;


    /**
     * Scheduled second of daily report: 0second.
     */
    public static final int DAILY_REPORT_TIME_SECOND = 0;


    /**
     * Scheduled milliSecond of daily report: 0millisecond.
     */
    public static final int DAILY_REPORT_TIME_MILLI_SECOND = 0;

    private static final Class LOG_TAG = AnalyticsHandler.class;

    public Context mContext;

    private BroadcastReceiver mReceiver;

    /**
     * Constructor for this Handler
     * @param context The context
     * @param looper The looper instance
     */
    public AnalyticsHandler(Context context, Looper looper) {
        super(looper);
        HostAppLog.d(LOG_TAG, "AnalyticsHandler");
        mContext = context;
        IntentFilter filter = new IntentFilter(AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                HostAppLog.d(LOG_TAG, "onReceive: " + action);
                if (AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE.equals(action)) {
                    onReceiveHourlyExpire();
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    onUpdateTime();
                } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    onUpdateTimeZone();
                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    onUpdateTimeDate();
                }
            }

        };
        // This handler as scheduler makes onReceive run on this handler's looper, so these
        // preference reads and writes run in turn with handleMessage. Only senders
        // holding PERMISSION_ANALYTICS are delivered, and the receiver stays registered until the
        // FINISH message.
        mContext.registerReceiver(mReceiver, filter, AnalyticsTimerService.PERMISSION_ANALYTICS, this);
    }

    private void onReceiveHourlyExpire() {
        HostAppLog.d(LOG_TAG, "onReceiveHourlyExpire");
        Calendar calendar = Calendar.getInstance();

        HostAppLog.d(LOG_TAG, "now: " + applyFormatToCalendar(calendar));

        long todaySchedule = getTodayDailyReportTime();
        HostAppLog.d(LOG_TAG, "todaySchedule: " + applyFormatToCalendar(todaySchedule));

        long lastdate = getLatestDailyReportTime();
        HostAppLog.d(LOG_TAG, "latestReport: " + applyFormatToCalendar(lastdate));

        // Order matters: first clear a stored report time that lies in the future, then derive the
        // done flag from what is left, and only then decide whether to send. The values read above
        // are used only for logging.
        checkLatestDailyReportDate();
        updateDailyReportDoneFlag();

        // Sends only after today's 03:00:00.000 local time. Example: last report on the 2nd at
        // 03:10 and now the 3rd at 04:00 gives a false flag and a send. The 05:00 tick sees the
        // same date at or after 03:00, so the flag is true and nothing is resent.
        if (calendar.getTimeInMillis() >= todaySchedule) {
            sendDailyData();
        }
    }

    private void onUpdateTime() {
        HostAppLog.d(LOG_TAG, "onUpdateTime");
        // The alarm is rebased only when stored state was cleared. Otherwise the existing alarm
        // keeps running.
        if (checkLatestDailyReportDate()) {
            stopHourlyAlarmForDailyReport();
            startHourlyAlarmForDailyReport();
        }
    }

    private void onUpdateTimeZone() {
        HostAppLog.d(LOG_TAG, "onUpdateTimeZone");

        if (checkLatestDailyReportDate()) {
            stopHourlyAlarmForDailyReport();
            startHourlyAlarmForDailyReport();
        }
    }

    private void onUpdateTimeDate() {
        HostAppLog.d(LOG_TAG, "onUpdateTimeDate");
        if (checkLatestDailyReportDate()) {
            stopHourlyAlarmForDailyReport();
            startHourlyAlarmForDailyReport();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        HostAppLog.d(LOG_TAG, "handleMessage: " + msg.what);
        switch (msg.what) {
            case ANALYTICS_HANDLER_EVENT_INIT:
                handleInit();
                break;
            case ANALYTICS_HANDLER_EVENT_FINISH:
                handleFinish();
                break;
            case ANALYTICS_HANDLER_EVENT_DAILY_REPORT:
                handleDailyReport();
                break;
            case ANALYTICS_HANDLER_EVENT_BASIC_REPORT:
                handleBasicReport(msg.arg1, msg.obj);
                break;
        }
    }

    private void handleInit() {
        HostAppLog.d(LOG_TAG, "handleInit");
        //Init Google Analytics and Tag Manager
        GaGtmController.init(mContext);

        //If the tutorial is not completed, set the last report date for later processing
        TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(mContext);
        // While the tutorial is incomplete, every init overwrites the stored time with the latest
        // 03:00 that has passed, so hasOldData is false. Example: at 01:30 it stores yesterday
        // 03:00, so today's 03:00 report still goes out. At 10:00 it stores today 03:00, which
        // marks today as done.
        if (!tutorialSettingsManager.isTutorialProgressCompleted()) {
            long todayDailyReportTime = getTodayDailyReportTime();
            Calendar now = Calendar.getInstance();

            if (now.getTimeInMillis() >= todayDailyReportTime) {
                setLatestDailyReportTime(todayDailyReportTime);
            } else {
                Calendar previousDay = getCalendarFromMillTime(todayDailyReportTime);
                previousDay.add(Calendar.DATE, -1);
                setLatestDailyReportTime(previousDay.getTimeInMillis());
            }
        }

        // Catch-up must run before the alarm starts. An absent stored time reads as 0, so a first
        // run with a completed tutorial reports at once.
        sendOldDailyData();
        startHourlyAlarmForDailyReport();
    }

    private void handleFinish() {
        HostAppLog.d(LOG_TAG, "handleFinish");
        // Drops every pending message, including any queued after FINISH, before the alarm and
        // receiver are released.
        removeCallbacksAndMessages(null);
        stopHourlyAlarmForDailyReport();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private void handleDailyReport() {
        HostAppLog.d(LOG_TAG, "handleDailyReport");
        checkServerNoticeData();
        // This sends unconditionally and does not touch the done flag. The next hourly tick
        // derives the flag from the new send time.
        sendDailyReport();
    }

    private void handleBasicReport(int code, Object params) {
        HostAppLog.d(LOG_TAG, "handleBasicReport: " + code);
    }

    /**
     * This function is used for reporting daily data.
     * It first send server notice if needed, then send daily report data.
     */
    private void sendDailyData() {
        HostAppLog.d(LOG_TAG, "sendDailyData");

        //send server notice
        checkServerNoticeData();

        //send daily report data
        if (!getDailyReportDoneFlag()) {
            // The flag stops repeat sends on later hourly ticks of the same day. The server notice
            // is fetched on every tick after 03:00 regardless of the flag.
            sendDailyReport();
            //update daily report flag
            setDailyReportDoneFlag(true);
        }
    }

    /**
     * This function is used for reporting old daily data if needed.
     */
    private void sendOldDailyData() {
        HostAppLog.d(LOG_TAG, "sendOldDailyData");
        // check if there is old data that need to be sent.
        if (hasOldData()) {
            sendDailyReport();
        }
    }

    /**
     * This function is used for checking server notice data from RemoteConfig.
     * If there is a new notification content, it will be shown immediately.
     */
    private void checkServerNoticeData() {
        //reset show flags
        RemoteConfigUtil.resetShowFlags();

        //fetch server notice
        RemoteConfigUtil.fetchServerNotice(mContext, new RemoteConfigUtil.ServerNoticeCallback() {
            @Override
            public void onFetchComplete(boolean isSuccessful, RemoteConfigUtil.ServerNoticeData serverNoticeData) {
                HostAppLog.d(LOG_TAG, "RemoteConfig onFetchComplete success:" + isSuccessful);
                if (!isSuccessful) {
                    //do nothing if the fetch failed.
                    return;
                }

                if (serverNoticeData == null || serverNoticeData.isExpired()) {
                    //do nothing if there is no data or data is expired.
                    return;
                }

                //check for notice content
                final RemoteConfigUtil.ServerNoticeData.Content content = serverNoticeData.selectContent(null);
                if (content == null) {
                    //do nothing if there is no content
                    return;
                }

                //show server notice notification on the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                // The notification is always shown from the main looper, whatever thread delivers
                // the fetch result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HostAppLog.d(LOG_TAG, "checkServerNoticeData show notification");
                        RemoteConfigUtil.showServerNoticeNotification(mContext, content);
                    }
                });
            }
        });
    }

    /**
     * Check if there is data from yesterday that need to be sent
     * @return True if there is data that needs to be sent
     */
    private boolean hasOldData() {
        HostAppLog.d(LOG_TAG, "hasOldData");
        // The threshold is yesterday's 03:00. Example: on the 10th, a last report of the 9th at
        // 02:59 counts as old.
        Calendar todaySchedule = getCalendarFromMillTime(getTodayDailyReportTime());
        todaySchedule.add(Calendar.DATE, -1);
        return getLatestDailyReportTime() < todaySchedule.getTimeInMillis();
    }

    /**
     * Send the Daily report and record the time it was sent.
     */
    private void sendDailyReport() {
        HostAppLog.d(LOG_TAG, "sendDailyReport");
        GaGtmController.sendDailyReport(mContext);
        Calendar calendar = Calendar.getInstance();
        // This stores the actual send time, not the scheduled time. A catch-up sent at 01:00 is
        // earlier than today's 03:00, so it does not mark today as done, and another report
        // follows after 03:00.
        setLatestDailyReportTime(calendar.getTimeInMillis());
    }

    private void setDailyReportDoneFlag(boolean isDailyReportDone) {
        HostAppLog.d(LOG_TAG, "setDailyReportDoneFlag: " + isDailyReportDone);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_key_daily_report_done);
        preferences.edit().putBoolean(key, isDailyReportDone).apply();
    }

    private boolean getDailyReportDoneFlag() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_key_daily_report_done);
        boolean isDailyReportDone = preferences.getBoolean(key, false);
        HostAppLog.d(LOG_TAG, "getDailyReportDoneFlag: " + isDailyReportDone);
        return isDailyReportDone;
    }

    private void removeDailyReportDoneFlag() {
        HostAppLog.d(LOG_TAG, "removeDailyReportDoneFlag");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_key_daily_report_done);
        preferences.edit().remove(key).apply();
    }

    /**
     * Set the latest time that the daily report has been sent
     * @param date time in milliseconds
     */
    private void setLatestDailyReportTime(long date) {
        HostAppLog.d(LOG_TAG, "setLatestDailyReportTime: " + applyFormatToCalendar(date));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_key_last_daily_report_date);
        preferences.edit().putLong(key, date).apply();
    }

    private long getLatestDailyReportTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_key_last_daily_report_date);
        // The default 0 is the epoch, which is older than any threshold, so it reads as never
        // reported.
        long date = preferences.getLong(key, 0);
        HostAppLog.d(LOG_TAG, "getLatestDailyReportTime: " + applyFormatToCalendar(date));
        return date;
    }

    private void removeLatestDailyReportTime() {
        HostAppLog.d(LOG_TAG, "removeLatestDailyReportTime");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_key_last_daily_report_date);
        preferences.edit().remove(key).apply();
    }

    private void updateDailyReportDoneFlag() {
        HostAppLog.d(LOG_TAG, "updateDailyReportFlag");
        Calendar today = Calendar.getInstance();
        Calendar lastDate = getCalendarFromMillTime(getLatestDailyReportTime());

        // Dates are compared field by field in the default time zone. A cleared time (0) never
        // matches today.
        if (today.get(Calendar.YEAR) == lastDate.get(Calendar.YEAR) && today.get(Calendar.MONTH) == lastDate.get(Calendar.MONTH)
                && today.get(Calendar.DATE) == lastDate.get(Calendar.DATE)) {
            // A report from today that was sent before 03:00 does not count as today's report,
            // so the flag is cleared.
            if (getTodayDailyReportTime() <= getLatestDailyReportTime()) {
                //completed to report today.
                setDailyReportDoneFlag(true);
            } else {
                setDailyReportDoneFlag(false);
            }
        } else {
            //not reported yet today.
            setDailyReportDoneFlag(false);
        }
    }

    private boolean checkLatestDailyReportDate() {
        HostAppLog.d(LOG_TAG, "checkLatestDailyReportDate");
        boolean refresh = false;
        Calendar now = Calendar.getInstance();
        //check if current time is smaller than the last daily report time
        if (now.getTimeInMillis() < getLatestDailyReportTime()) {
            //reset flag and last daily report time
            HostAppLog.d(LOG_TAG, "reset flag because latest daily report time is bigger than now");
            removeDailyReportDoneFlag();
            removeLatestDailyReportTime();
            refresh = true;
        }
        return refresh;
    }

    /**
     * Start the hourly timer to schedule the daily report
     */
    private void startHourlyAlarmForDailyReport() {
        HostAppLog.d(LOG_TAG, "startHourlyAlarmForDailyReport");
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        //start time is the current hour with zero minutes, seconds and milliseconds.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, getJustTime(), CHECK_INTERVAL, getPendingIntentForHourlyTimer());
    }

    /**
     * Stop the hourly timer for scheduling the daily report
     */
    private void stopHourlyAlarmForDailyReport() {
        HostAppLog.d(LOG_TAG, "stopHourlyAlarmForDailyReport");
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntentForHourlyTimer());
    }

    /**
     * Get a pending intent for the service that will receive the hourly timer pulse
     * @return The Pending intent for the Service
     */
    private PendingIntent getPendingIntentForHourlyTimer() {
        HostAppLog.d(LOG_TAG, "getPendingIntentForHourlyTimer");
        Intent intent = new Intent(mContext, AnalyticsTimerService.class);
        intent.setAction(AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE);
        // Start and cancel must build an identical intent and request code 1, or cancel would not
        // match the alarm set by start.
        return PendingIntent.getService(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Calendar getCalendarFromMillTime(long date) {
        return getCalendarFromMillTime(date, TimeZone.getDefault());
    }

    private Calendar getCalendarFromMillTime(long date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(date);

        return calendar;
    }

    private long getTodayDailyReportTime() {
        return getTodayDailyReportTime(TimeZone.getDefault());
    }

    /**
     * All callers pass the default zone, so the result is today's 03:00:00.000 local time, even
     * when that moment is still ahead.
     */
    private long getTodayDailyReportTime(TimeZone timeZone) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.MILLISECOND, DAILY_REPORT_TIME_MILLI_SECOND);
        date.set(Calendar.SECOND, DAILY_REPORT_TIME_SECOND);
        date.set(Calendar.MINUTE, DAILY_REPORT_TIME_MINUTE);
        date.set(Calendar.HOUR_OF_DAY, DAILY_REPORT_TIME_HOUR);

        HostAppLog.d(LOG_TAG, "getTodayDailyReportTime : " + applyFormatToCalendar(date));

        date.setTimeZone(timeZone);
        return date.getTimeInMillis();
    }

    private long getJustTime() {
        return getJustTime(TimeZone.getDefault());
    }

    /**
     * This is the start of the current hour. Example: 14:37:12.500 gives 14:00:00.000.
     */
    private long getJustTime(TimeZone timeZone) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        HostAppLog.d(LOG_TAG, "getJustTime: " + applyFormatToCalendar(date));
        date.setTimeZone(timeZone);
        return date.getTimeInMillis();
    }

    private String applyFormatToCalendar(long mills) {
        return applyFormatToCalendar(mills, TimeZone.getDefault());
    }

    private String applyFormatToCalendar(long mills, TimeZone timeZone) {
        Calendar calendar = getCalendarFromMillTime(mills, timeZone);
        return applyFormatToCalendar(calendar);
    }

    private String applyFormatToCalendar(Calendar calendar) {
        // The English locale keeps digits ASCII. The output is used only in logs.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm.ss.SSS", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        return simpleDateFormat.format(calendar.getTime());
    }

}
