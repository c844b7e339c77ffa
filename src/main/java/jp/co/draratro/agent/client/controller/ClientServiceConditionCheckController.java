package jp.co.draratro.agent.client.controller;

/**
 * Class for client update check
 */
public interface ClientServiceConditionCheckController extends SAgentController {

    /**
     * Request to check client update information.
     */
    void checkClientUpdateInfo();

    /**
     * Request to check service notice.
     */
    void checkServiceNotice();
}
