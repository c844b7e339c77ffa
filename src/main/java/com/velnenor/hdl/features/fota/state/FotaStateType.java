/*
 * FOTA states, mapped one-to-one to FotaState subclasses by FotaStateFactory and compared in
 * FotaState.isEqual.
 */
package com.velnenor.hdl.features.fota.state;

/**
 * Enumeration of FOTA states.
 *
 */
public enum FotaStateType {
    FOTA_NOT_RUNNING,
    FOTA_NEW_FIRMWARE_AVAILABLE,
    FOTA_PREPARING_TO_TRANSFER,
    FOTA_TRANSFERRING,
    FOTA_VALIDATING_IMAGE,
    FOTA_TRANSFER_COMPLETE,
    FOTA_REBOOTING,
    FOTA_COMPLETE,
    FOTA_FAILED,
}
