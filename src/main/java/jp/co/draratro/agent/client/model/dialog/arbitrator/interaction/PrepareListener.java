package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

/**
 * Callbacks of a prepare interaction.
 */
public interface PrepareListener {

    /**
     * Called when the prepared interaction is about to run.
     * @param queued true if the prepared interaction was queued
     * @param prepareTypeId type id of the prepare interaction
     */
    void onPreparing(boolean queued, String prepareTypeId);

    /**
     * Called when the preparation succeeded.
     * @param prepareTypeId type id of the prepare interaction
     */
    void onPreparedSucceeded(String prepareTypeId);

    /**
     * Called when the preparation failed.
     * @param prepareTypeId type id of the prepare interaction
     */
    void onPreparedFailed(String prepareTypeId);
}
