package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

/**
 * Request which starts the presentation of the recipe result.
 */
public final class PresentationRequest extends InteractionRequest {
}
