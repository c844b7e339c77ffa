/*
 * Adds no behaviour to Interaction; its type alone marks the summary info presentation.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;

/**
 * The interaction presenting the prepared summary info.
 */
public class SummaryInfoInteraction extends Interaction {

    /**
     * Package-private, so only this package can create it.
     */
    SummaryInfoInteraction(InteractionParams params, InteractionRequest firstRequest) {
        super(params, firstRequest);
    }
}
