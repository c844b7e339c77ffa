/*
 * Runs one task per start request on the service's thread, then schedules the next run with a
 * repeating alarm. onStartCommand counts the request and posts exec, which checks battery and
 * network through the subclass's executor and either runs the task or finishes at once. Completion
 * is posted back to the handler, where the next alarm is set to broadcast to the recorded
 * receiver. The service stops itself once every counted request has finished.
 */
package com.draratro.csx.sagent.client.dataupload.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.battery.BatteryUtil;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ScheduledTaskService extends Service {

    private final Logger mLogger = LoggerFactory.getLogger(ScheduledTaskService.class);

    public static final String EXTRA_SERVICE_CLASS_NAME = "EXTRA_SERVICE_CLASS_NAME";

    /** The concrete receiver that started this service; the next alarm is sent to it. */
    public static final String EXTRA_RECEIVER_CLASS_NAME = "EXTRA_RECEIVER_CLASS_NAME";

    /**
     * Falls back to the abstract receiver's name until a start intent supplies the concrete one;
     * the last intent carrying the extra wins.
     */
    private String mReceiverClassName = ScheduledTaskBroadcastReceiver.class.getName();

    private static final int TASK_REQUEST_CODE = 0;

    private Handler mServiceHandler;
    private SystemContextAndroid mSysContext;
    /**
     * Start requests not yet finished, incremented per onStartCommand and decremented per finished
     * task, both on the main thread.
     */
    private int mPendingTaskCount = 0;

    private TaskListener mTaskListener = new TaskListener() {

        @Override
        public void onFinished() {
            mLogger.debug("ScheduledTaskService.TaskListener.onFinished()");

            // Posting moves the finishing work onto the handler created in onCreate, so the
            // counter and alarm are touched on one thread.
            mServiceHandler.post(new Runnable() {

                @Override
                public void run() {
                    onTaskFinished();
                }
            });
        }
    };

    protected SystemContextAndroid getSysContext() {
        return mSysContext;
    }

    @Override
    public void onCreate() {
        mLogger.debug("ScheduledTaskService.onCreate()");

        mServiceHandler = new Handler();
        mSysContext = new SystemContextAndroid(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        mLogger.debug("ScheduledTaskService.onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("ScheduledTaskService.onStartCommand()");
        // A sticky restart can deliver a null intent; the previously recorded receiver name is
        // then kept.
        if (intent != null && intent.hasExtra(EXTRA_RECEIVER_CLASS_NAME)) {
            mReceiverClassName = intent.getStringExtra(EXTRA_RECEIVER_CLASS_NAME);
        }

        mPendingTaskCount++;
        mServiceHandler.post(mExecRunnable);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // binding is not supported
        return null;
    }

    private Runnable mExecRunnable = new Runnable() {

        @Override
        public void run() {
            exec(mTaskListener);
        }
    };

    private void exec(TaskListener listener) {
        mLogger.debug("ScheduledTaskService.exec()");
        BatteryStatus batteryStatus = BatteryUtil.getBatteryStatus(mSysContext);
        NetworkHelper networkHelper = new NetworkHelper(mSysContext);
        boolean networkConnected = networkHelper.isConnected();

        ScheduledTaskExecutor executor = getTaskExecutor();
        DeviceCondition condition = new DeviceCondition(batteryStatus, networkConnected);
        // When the executor declines, the listener is called directly, so the next alarm is still
        // set and the pending count still drops.
        if (executor.checkExecCondition(condition)) {
            executor.excecTask(listener);

        } else {
            listener.onFinished();
        }
    }

    private void onTaskFinished() {
        mLogger.debug("ScheduledTaskService.onTaskFinished()");
        // getTaskExecutor is called again here, so the interval comes from whatever executor the
        // subclass returns at this point.
        long periodMills = getTaskExecutor().getNextTaskIntervalMillis();
        setNextTask(periodMills, mReceiverClassName, this.getClass());
        // Example: two starts before any finish make the count 2; the first finish leaves 1 and
        // keeps running, the second reaches 0 and stops the service. The reset keeps the count
        // from going negative.
        if (--mPendingTaskCount <= 0) {
            mPendingTaskCount = 0;
            stopSelf();
        }
    }

    private void setNextTask(long intervalMillis, String broadcastReceiver, Class<? extends Service> service) {
        mLogger.debug("ScheduledTaskService.setNextTask()");
        Intent intent = new Intent().setClassName(getApplicationContext(), broadcastReceiver);
        intent.putExtra(ScheduledTaskService.EXTRA_SERVICE_CLASS_NAME, service.getName());
        // Request code 0 and the same receiver class give an equal pending intent each time, and
        // setting an alarm for an equal pending intent cancels the earlier alarm rather than
        // adding another.
        PendingIntent pintent = PendingIntent.getBroadcast(this, TASK_REQUEST_CODE, intent, 0);
        // RTC uses wall-clock time and does not wake the device; with a 3600000 ms interval the
        // first run is one hour from now and the log shows 60 minutes.
        long firstMillis = System.currentTimeMillis() + intervalMillis;
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, firstMillis, intervalMillis, pintent);
        mLogger.debug("ScheduledTaskService.setNextTask() : next time = {}, interval minutes = {}", new Date(firstMillis).toString(),
                (intervalMillis / 60 / 1000));
    }

    /**
     * @return task executor
     */
    protected abstract ScheduledTaskExecutor getTaskExecutor();
}
