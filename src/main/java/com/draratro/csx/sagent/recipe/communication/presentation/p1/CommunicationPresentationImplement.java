/*
 * Concrete p1 presentation that keeps a UI document and an action type supplied by the caller and
 * returns them through the inherited getters. Both fields start as null, so the getters return
 * null until the matching setter is called.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.PresentationActionType;

/** {@link com.draratro.csx.sagent.recipe.communication.presentation.p1.CommunicationPresentation} を拡張。 */
public final class CommunicationPresentationImplement extends CommunicationPresentation {

    private PresentationActionType actionType;

    private CommunicationUiDocImplement mCommunicationUiDocImplement;

    /**
     * {@inheritDoc}
     */
    @Override
    public CommunicationUiDoc getCommunicationUiDoc() {
        return mCommunicationUiDocImplement;
    }

    /**
     * コミュニケーションAPIボックスを設定する.
     * @param communicationUiDoc
     *            コミュニケーションUIDoc
     */
    public void setCommunicationUiDoc(CommunicationUiDoc communicationUiDoc) {
        // The cast throws ClassCastException if any other CommunicationUiDoc implementation is
        // passed. A null argument passes the cast and clears the stored document.
        mCommunicationUiDocImplement = (CommunicationUiDocImplement) communicationUiDoc;
    }

    @Override
    public PresentationActionType getPresentationActionType() {
        return actionType;
    }

    public void setPresentationActionType(final PresentationActionType actionType) {
        this.actionType = actionType;
    }
}
