/*
 * Checked exception for failures to obtain, parse or save a data install config.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

public class DataInstallConfigException extends Exception {

    public DataInstallConfigException() {
        super();
    }

    public DataInstallConfigException(final Throwable cause) {
        super(cause);
    }

}
