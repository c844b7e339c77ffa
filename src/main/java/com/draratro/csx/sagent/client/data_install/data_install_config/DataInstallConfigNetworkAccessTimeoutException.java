/*
 * Network-timeout variant of DataInstallConfigException, carrying the underlying cause.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

public final class DataInstallConfigNetworkAccessTimeoutException extends DataInstallConfigException {

    public DataInstallConfigNetworkAccessTimeoutException(final Throwable cause) {
        super(cause);
    }

}
