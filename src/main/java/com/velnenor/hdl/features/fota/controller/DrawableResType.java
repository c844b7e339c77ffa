package com.velnenor.hdl.features.fota.controller;

/**
 * The possible types of drawable resource.
 */
public enum DrawableResType {
    /**
     * The notification icon for the available state.
     */
    AVAILABLE_NOTIFICATION_ICON,

    /**
     * The card background for the available state.
     */
    AVAILABLE_CARD_BACKGROUND_IMG,

    /**
     * The notification icon for the preparing state.
     */
    PREPARING_NOTIFICATION_ICON,

    /**
     * The card background for the preparing state.
     */
    PREPARING_CARD_BACKGROUND_IMG,

    /**
     * The notification icon for the transferring state.
     */
    TRANSFERRING_NOTIFICATION_ICON,

    /**
     * The card background for the transferring state.
     */
    TRANSFERRING_CARD_BACKGROUND_IMG,

    /**
     * The notification icon for the validating state.
     */
    VALIDATING_NOTIFICATION_ICON,

    /**
     * The card background for the validating state.
     */
    VALIDATING_CARD_BACKGROUND_IMG,

    /**
     * The notification icon for the transfer complete state.
     */
    TRANSFER_COMPLETE_NOTIFICATION_ICON,

    /**
     * The card background for the transfer complete state.
     */
    TRANSFER_COMPLETE_CARD_BACKGROUND_IMG,

    /**
     * The notification icon for the rebooting state.
     */
    REBOOTING_NOTIFICATION_ICON,

    /**
     * The card background for the rebooting state.
     */
    REBOOTING_CARD_BACKGROUND_IMG,

    /**
     * The notification icon for the complete state.
     */
    COMPLETE_NOTIFICATION_ICON,

    /**
     * The card background for the complete state.
     */
    COMPLETE_CARD_BACKGROUND_IMG,

    /**
     * The notification icon for the failed state.
     */
    FAILED_NOTIFICATION_ICON,

    /**
     * The card background for the failed state.
     */
    FAILED_CARD_BACKGROUND_IMG
}
