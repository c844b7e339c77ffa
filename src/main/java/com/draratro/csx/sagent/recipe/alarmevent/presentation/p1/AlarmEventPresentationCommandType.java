/*
 * Single-constant enum naming what an alarm-event presentation shows; it implements Transportable
 * like the other recipe enums.
 */
package com.draratro.csx.sagent.recipe.alarmevent.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * What an alarm-event presentation shows.
 */
public enum AlarmEventPresentationCommandType implements Transportable {

    ALARM_EVENT;
}
