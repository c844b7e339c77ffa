package jp.co.draratro.agent.client.controller;

import jp.co.draratro.agent.client.model.telephone.TelephoneModel;

/**
 * The implementation rejects a null state.
 */
public interface ClientTelephoneController extends SAgentController {
    /**
     * Set telephone state.
     *
     * @param state telephone state.
     */
    void setTelephoneState(TelephoneModel.TelephoneState state);
}
