package jp.co.draratro.agent.client.controller;

/**
 * This interface is controller between model and view.
 */
public interface ClientUserPolicyController extends SAgentController {

    /**
     * Privacy agreed.
     */
    void setAgreed(boolean agreed);
}
