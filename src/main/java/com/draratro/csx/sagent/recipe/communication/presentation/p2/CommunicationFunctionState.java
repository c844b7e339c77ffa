/*
 * Sub-states that refine a communication function: a call in progress or an SMS being sent.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

/**
 * State of a communication function.
 */
public enum CommunicationFunctionState implements RecipeFunctionState {

    CALLING,
    SENDING_SMS;
}
