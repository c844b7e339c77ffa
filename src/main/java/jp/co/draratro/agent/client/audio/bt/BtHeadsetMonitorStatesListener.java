/*
 * Callbacks that BtHeadsetMonitor invokes on its handler thread, for each new state snapshot and
 * each vendor-specific headset event.
 */
package jp.co.draratro.agent.client.audio.bt;

/**
 * <code>BtHeadsetMonitorStatesListener</code>は、<code>BtHeadsetMonitor</code>で扱うべき
 * 状態変更イベントのリスナです。
 */
public interface BtHeadsetMonitorStatesListener extends BtListener {
    void onStatesChanged(BtHeadsetStates states);

    void onVenderSpecificEvent(BtHeadsetVendorSpecificEvent event);
}
