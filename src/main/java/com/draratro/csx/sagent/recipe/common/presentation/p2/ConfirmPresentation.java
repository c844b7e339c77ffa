/*
 * Presentation that builds its confirmation UI document once, at construction, from a list of
 * question items and a flag, and then hands that document out through getUiDoc.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;

import java.util.List;

public final class ConfirmPresentation extends BasePresentation {

    private ConfirmUiDocImplement mUiDoc;

    public ConfirmPresentation(List<ConfirmUiDocItem> questionList, boolean isMechanicalOnlyToBeConfirmed) {

        // A null question list fails here with NullPointerException before any document is built.
        Preconditions.checkNotNull(questionList);

        mUiDoc = new ConfirmUiDocImplement(questionList, isMechanicalOnlyToBeConfirmed);
    }

    public ConfirmUiDocImplement getUiDoc() {
        return mUiDoc;
    }

}
