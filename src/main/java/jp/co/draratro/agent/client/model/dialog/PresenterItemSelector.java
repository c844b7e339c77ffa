package jp.co.draratro.agent.client.model.dialog;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

import jp.co.draratro.agent.client.model.common.PresenterItem;

/**
 * Chooses the presenter item for a presentation.
 */
public interface PresenterItemSelector {

    /**
     * @param presentation the presentation
     * @return the presenter item which presents it
     */
    PresenterItem selectPresenterItem(Presentation presentation);
}
