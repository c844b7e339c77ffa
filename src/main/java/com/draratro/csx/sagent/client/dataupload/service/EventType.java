/*
 * Why the receiver started services: a system event or an alarm.
 */
package com.draratro.csx.sagent.client.dataupload.service;

public enum EventType {

    BOOT_COMPLETED, POWER_CONNECTED, SCHEDULED_TASK

}
