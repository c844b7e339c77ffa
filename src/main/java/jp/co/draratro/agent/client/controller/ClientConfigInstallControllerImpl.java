/*
 * Passes each config-install request straight to the ConfigModel given at construction. It adds no
 * checks, state or ordering of its own, so call order and failure handling are left entirely to
 * the model.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.config.ConfigModel;

/**
 * Default Implementation of {@link ClientConfigInstallController}
 */
public class ClientConfigInstallControllerImpl implements ClientConfigInstallController {

    private ConfigModel mConfigModel;

    public ClientConfigInstallControllerImpl(final ConfigModel configModel) {
        // A null model is rejected here with a NullPointerException, which is why the delegating
        // methods need no null checks.
        Preconditions.checkNotNull(configModel);
        mConfigModel = configModel;
    }

    @Override
    public void checkConfigInstall(final String fqdn, final boolean ignoreVersion, final boolean isHttps) {
        mConfigModel.checkConfigInstall(fqdn, ignoreVersion, isHttps);
    }

    @Override
    public void downloadConfigInstall() {
        mConfigModel.downloadConfigInstall();
    }

    @Override
    public void removeConfigInstall() {
        mConfigModel.removeConfigInstall();
    }

    @Override
    public void abortConfigInstall() {
        mConfigModel.abortConfigInstall();
    }
}
