/*
 * Names the steps of a communication dialog: calling, confirming, picking a number and sending a
 * message.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Step of a communication dialog.
 */
public enum CommunicationType implements Transportable {

    CALL_PHONE,
    CONFIRM_MESSAGE,
    CONFIRM_PHONE,
    SELECT_PHONENUMBER,
    SEND_MESSAGE;
}
