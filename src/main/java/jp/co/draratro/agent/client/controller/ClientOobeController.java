package jp.co.draratro.agent.client.controller;

/**
 * Class for operate to OOBE model.
 */
public interface ClientOobeController extends SAgentController {
    /**
     * Set OOBE flag.
     *
     * @param isOobe OOBE flag.
     */
    void setOobe(boolean isOobe);
}
