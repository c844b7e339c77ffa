/*
 * Disconnect variant of DataInstallConfigException; download throws it for both disconnects and
 * timeouts.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

public final class DataInstallConfigNetworkDisconnectedException extends DataInstallConfigException {

    public DataInstallConfigNetworkDisconnectedException(final Throwable cause) {
        super(cause);
    }

}
