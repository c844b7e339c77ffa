package jp.co.draratro.agent.client.audio.bt;

/**
 * Bluetooth Device Type
 */
public enum BtDeviceType {

    /**
     * Value reported by each controller's getDeviceType().
     */
    GENERIC,
    KIZI,
    AMURO,
}
