package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

/**
 * Request which starts nothing.
 */
public final class NoOperationRequest extends InteractionRequest {
}
