/*
 * Controller-side copy of an A2DP states snapshot, built from another snapshot's proxy, device,
 * address and connection state.
 */
package jp.co.draratro.agent.client.audio.bt;

/**
 * {@link BtController}'s states about A2DP.
 */
public final class BtA2dpControlStates extends BtA2dpStates {

    public BtA2dpControlStates(BtA2dpStates states) {
        super(states.getA2dp(), states.getDevice(), states.getBdAddress(), states.getConnectionState());
    }

}
