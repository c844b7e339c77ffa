package jp.co.draratro.agent.client.audio.bt;

/**
 * States about A2DP.
 */
public class BtA2dpStates extends BtProfileStates {

    /**
     * Null until the service connects and again after it disconnects; receiver updates keep
     * whatever value is current.
     */
    private final BtA2dp mA2dp;

    /**
     * Constructor.
     *
     * @param a2dp              {@link BtA2dp}
     * @param device            {@link BtDevice}
     * @param bdAddress         {@link BtBdAddress}
     * @param connectionState   {@link BtConnectionState}
     */
    public BtA2dpStates(final BtA2dp a2dp, final BtDevice device, final BtBdAddress bdAddress, final BtConnectionState connectionState) {
        // The base class holds device, address and connection state; this class only adds the
        // proxy.
        super(device, bdAddress, connectionState);
        mA2dp = a2dp;
    }

    /**
     * Gets {@link BtA2dp}
     *
     * @return {@link BtA2dp}
     */
    public BtA2dp getA2dp() {
        return mA2dp;
    }
}
