/*
 * Passes each accessory crash or status report unchanged to the MtbfSender given at construction,
 * so callers can report through this controller while the sender implementation stays swappable.
 */
package com.velnenor.hostapp.xer10.mtbf;

/**
 * Controller for sending MTBF information.
 *
 */
public class MtbfController implements MtbfSender {

    public static final String FEATURE_NAME = "hostapp_feature_mtbf";

    /**
     * Sole delegate; both report methods call it directly.
     */
    private MtbfSender mMtbfSender;

    /**
     * Constructor.
     *
     * @param sender Implementation of MtbfSender.
     */
    public MtbfController(MtbfSender sender) {
        mMtbfSender = sender;
    }

    @Override
    public void sendAccessoryCrashInfo(int reason, String ver, String mac) {
        mMtbfSender.sendAccessoryCrashInfo(reason, ver, mac);
    }

    @Override
    public void sendAccessoryStatusInfo(String ver, String mac) {
        mMtbfSender.sendAccessoryStatusInfo(ver, mac);
    }

}
