package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.PresentationActionType;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation of the communication recipe (p1); the final Implement class holds the values.
 */
public abstract class CommunicationPresentation extends BasePresentation {

    public abstract CommunicationUiDoc getCommunicationUiDoc();

    public abstract PresentationActionType getPresentationActionType();
}
