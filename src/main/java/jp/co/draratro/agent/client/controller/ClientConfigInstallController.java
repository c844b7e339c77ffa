package jp.co.draratro.agent.client.controller;

/**
 * Class for operate to config install.
 */
public interface ClientConfigInstallController extends SAgentController {
    /**
     * Check config install.
     *
     * @param fqdn Fully qualified domain name.
     * @param ignoreVersion Ignore version flag.
     * @param isHttps HTTPS flag.
     */
    void checkConfigInstall(String fqdn, boolean ignoreVersion, boolean isHttps);

    /**
     * Download config install.
     */
    void downloadConfigInstall();

    /**
     * Remove config install.
     */
    void removeConfigInstall();

    /**
     * Abort config install.
     */
    void abortConfigInstall();
}
