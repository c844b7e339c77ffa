package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * UiDoc of the communication recipe (p1).
 */
public interface CommunicationUiDoc extends UiDoc {
}
