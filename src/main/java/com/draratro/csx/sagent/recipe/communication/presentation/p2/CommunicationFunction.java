/*
 * Lists what the communication recipe did: sending or checking messages over several services,
 * replying, and placing, returning, reconnecting, redialing or reviewing missed calls.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * What the communication recipe did.
 */
public enum CommunicationFunction implements RecipeFunction {

    MESSAGE_SEND_FACEBOOK,
    MESSAGE_SEND_LINE,
    MESSAGE_SEND_WHATSAPP,
    MESSAGE_SEND_SMS,
    MESSAGE_SEND_MAIL,
    PHONE_CALL,
    MESSAGE_CHECK_FACEBOOK,
    MESSAGE_REPLY,
    MESSAGE_CHECK_EVENT,
    MESSAGE_CHECK_LINE,
    MESSAGE_CHECK_WHATSAPP,
    MESSAGE_CHECK_SMS,
    MESSAGE_CHECK_MAIL,
    PHONE_RETURN_CALL,
    PHONE_RECONNECT,
    PHONE_REDIAL,
    PHONE_CHECK_MISSED_CALL;
}
