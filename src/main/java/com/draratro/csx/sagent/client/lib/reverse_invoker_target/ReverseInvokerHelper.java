package com.draratro.csx.sagent.client.lib.reverse_invoker_target;

import com.draratro.csx.sagent.recipe.common.news.NewsData;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.smart_alarm.SmartAlarmSetResult;

import java.util.List;

/**
 * Services a reverse invoker target can call back into. Every method except getConfig and
 * getSessionName declares InterruptedException, so callers must either pass interruption on or
 * handle it. getAccessoryBatteryStatus may return null, so callers have to check the result before
 * reading a level.
 */
public interface ReverseInvokerHelper {
    /**
     * Returns SAgentConfig object
     *
     * @return SAgentConfig object
     */
    SAgentConfig getConfig();

    /**
     * Returns news data.
     *
     * @return news data
     */
    NewsData getNewsData() throws InterruptedException;

    /**
     * Returns music data.
     *
     * @return MusicInfo
     */
    MusicInfo getMusicInfo() throws InterruptedException;

    /**
     * Returns battery status from accessory.
     *
     * @return Battery of the accessory, or null if it is not available.
     */
    BatteryStatus getAccessoryBatteryStatus() throws InterruptedException;

    /**
     * Returns notified message list.
     *
     * @return notified message list
     */
    List<NotifiedMsgItem> getNotifiedMsgList() throws InterruptedException;

    /**
     * Returns session name.
     *
     * @return session name
     */
    String getSessionName();

    /**
     * Stores performance data to the client
     *
     * @param key performance parameter name
     * @param value performance value
     * @return result
     */
    int setGAPerformanceValue(String key, String value) throws InterruptedException;

    /**
     * Set a smart alarm to a device.
     *
     * @param timeInSec Time to wake the device up, in seconds.
     * @return SmartAlarmSetResult Result of a smart alarm set attempt.
     */
    SmartAlarmSetResult setSmartAlarm(long timeInSec) throws InterruptedException;

}
