package jp.co.draratro.agent.client.audio.bt;

/**
 * Listener interface about A2DP profile states change.
 */
public interface BtA2dpMonitorStatesListener extends BtListener {

    /**
     * Called when states changed.
     *
     * @param states Changed states
     */
    public void onStatesChanged(BtA2dpStates states);

}
