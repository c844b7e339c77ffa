/*
 * Binds DataInstallExecutor to the app's files directory. For destination key k it passes the
 * absolute paths <filesDir>/k and <filesDir>/k.download, plus the value stored under the
 * DOWNLOADED_RESOURCE_ZIP_PASS property read through fileLocation. Its public constructor matches
 * the (Context, Context, String, String) signature that ConfigBaseDataInstallManager looks up by
 * reflection.
 */
package com.draratro.csx.sagent.client.service.lib.config;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor;
import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.File;

/**
 * A default Implementation of {@link DataInstallExecutor}
 */
public class ConfigDataInstallExecutor extends DataInstallExecutor {
    public ConfigDataInstallExecutor(final Context mainContext, final Context fileLocation, final String updateNotifyUri, final String destionKey) {
        super(mainContext, fileLocation, updateNotifyUri, destionKey, new File(fileLocation.getFilesDir(), destionKey).getAbsolutePath(), new File(fileLocation.getFilesDir(), destionKey + ".download")
                .getAbsolutePath(), getDownloadedZipPass(fileLocation));
    }

    /**
     * Static because it is evaluated inside the super(...) arguments, before the instance exists;
     * properties are loaded again on each construction.
     */
    private static String getDownloadedZipPass(final Context fileLocation) {
        return SAgentConfigLoader.loadProperties(fileLocation).get("DOWNLOADED_RESOURCE_ZIP_PASS");
    }

}
