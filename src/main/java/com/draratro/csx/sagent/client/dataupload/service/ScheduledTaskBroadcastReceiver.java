/*
 * Receives system and alarm broadcasts and starts the scheduled task services listed by a concrete
 * subclass. Boot-completed and power-connected broadcasts start every listed service. Any other
 * broadcast is treated as a scheduled alarm and starts only the listed service whose class name
 * the intent carries. Each started service is told this receiver's concrete class name so it can
 * aim its next alarm back at the same receiver.
 */
package com.draratro.csx.sagent.client.dataupload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ScheduledTaskBroadcastReceiver extends BroadcastReceiver {

    private final Logger mLogger = LoggerFactory.getLogger(ScheduledTaskBroadcastReceiver.class);

    /**
     * Receive Broadcasts and start ScheduledTaskServices
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Defaults to SCHEDULED_TASK, so any action other than the two system ones, a null action
        // included, is handled as an alarm.
        EventType eventType = EventType.SCHEDULED_TASK;
        String action = intent.getAction();
        mLogger.debug("ScheduledTaskBroadcastReceiver.onReceive() : action = {}", action);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            eventType = EventType.BOOT_COMPLETED;

        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            eventType = EventType.POWER_CONNECTED;
        }

        if (eventType == EventType.SCHEDULED_TASK) {
            startScheduledService(eventType, context, intent);

        } else {
            startAllServcie(eventType, context, intent);
        }
    }

    private void startAllServcie(EventType eventType, Context context, Intent intent) {
        Class<? extends ScheduledTaskService>[] serviceClasses = getScheduledServiceClasses();
        for (Class<? extends ScheduledTaskService> serviceClass : serviceClasses) {
            startOneService(serviceClass, eventType, context, intent);
        }
    }

    private void startScheduledService(EventType eventType, Context context, Intent intent) {

        String serviceClassName = intent.getStringExtra(ScheduledTaskService.EXTRA_SERVICE_CLASS_NAME);
        // Alarm intents set by ScheduledTaskService carry the service class name; without it there
        // is nothing to match, so the broadcast is ignored.
        if (serviceClassName == null) {
            return;
        }

        Class<? extends ScheduledTaskService>[] serviceClasses = getScheduledServiceClasses();
        for (Class<? extends ScheduledTaskService> serviceClass : serviceClasses) {
            // Only classes returned by the subclass can be started; an unknown name starts
            // nothing, and the first match wins.
            if (serviceClass.getName().equals(serviceClassName)) {
                startOneService(serviceClass, eventType, context, intent);
                break;
            }
        }
    }

    private void startOneService(Class<? extends ScheduledTaskService> serviceClass, EventType eventType, Context context, Intent intent) {

        Class<? extends ScheduledTaskService> clazz = serviceClass;
        Intent serviceIntent = new Intent(context, clazz);
        // getClass() yields the concrete subclass rather than this abstract class, so the service
        // later schedules its alarm to the registered receiver.
        serviceIntent.putExtra(ScheduledTaskService.EXTRA_RECEIVER_CLASS_NAME, getClass().getName());
        context.startService(serviceIntent);
    }

    /**
     * @return service classes
     */
    protected abstract Class<? extends ScheduledTaskService>[] getScheduledServiceClasses();
}
