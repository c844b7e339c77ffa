package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Reverse invoker command of the communication recipe.
 */
public enum CommunicationReverseInvokerCommand implements Transportable {

    GET_CONTACT;
}
