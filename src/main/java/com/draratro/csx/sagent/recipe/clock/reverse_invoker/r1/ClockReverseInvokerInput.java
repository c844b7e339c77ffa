package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Input ReverseInvoker for Clock LP to check whether Alarm can be set to FAP.
 */
public class ClockReverseInvokerInput implements Transportable {

    /**
     * To convert numerical data to String.
     *
     * <p>
     * This field is String type, but it has meaning as numerical data.<br>
     * It may be composed of the following settings.
     *
     * <ul>
     * <li>Absolute time(milliseconds) of clock alarm.</li>
     * </ul>
     * </p>
     */
    private String mData;

    /**
     * Defines the type of pending processing commands.
     * 
     * <p>
     * This field is used in following ways.
     * <ul>
     * <li>Request to check whether the clock alarm can be set. (ALARM_SET_CHECK)</li>
     * </ul>
     * </p>
     */
    private ClockReverseInvokerCommand mCommandType;

    /**
     * A boxed Long that stays null until setAlarmTimeInMillis is called. It is separate from
     * mData, so setting one never updates the other.
     */
    private Long mAlarmTimeInMillis;

    /**
     * Only the command is set here. The data and the alarm time remain null until their setters
     * run.
     */
    public ClockReverseInvokerInput(ClockReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    /**
     * @return {@link #mData}
     */
    public String getData() {
        return mData;
    }

    /**
     * @param _data Set {@link #mData}
     */
    public void setData(String _data) {
        this.mData = _data;
    }

    /**
     * @return {@link #mCommandType}
     */
    public ClockReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * @param _commandType Set {@link #mCommandType}
     */
    public void setCommandType(ClockReverseInvokerCommand _commandType) {
        this.mCommandType = _commandType;
    }

    public Long getAlarmTimeInMillis() {
        return mAlarmTimeInMillis;
    }

    public void setAlarmTimeInMillis(Long alarmTime) {
        this.mAlarmTimeInMillis = alarmTime;
    }

}
