package com.velnenor.hostapp.xer10.mtbf;

/**
 * Interface for sending MTBF information.
 *
 */
public interface MtbfSender {

    /**
     * Sends a report on the accessory crash.
     *
     *@param reason    the reason why the accessory crashed
     *@param ver       version of SW in accessory
     *@param mac       MAC address of the accessory
     */
    void sendAccessoryCrashInfo(int reason, String ver, String mac);

    /**
     * Sends a status report on the accessory.
     *
     *@param ver       version of SW in accessory
     *@param mac       MAC address of the accessory
     */
    void sendAccessoryStatusInfo(String ver, String mac);

}
