package com.draratro.csx.sagent.speech_recognizer_ex.nuance;

import com.draratro.csx.sagent.client.dataupload.config.ServerConfigS3;
import com.draratro.csx.sagent.common.util.common.SystemContext;
import com.draratro.csx.sagent.util.config.Config;
import com.draratro.csx.sagent.util.config.ConfigUtilAsset;
import com.draratro.csx.sagent.util.config.JsonConfigLoaderCrypto;

/**
 * Config utils for Nuance.
 */
public final class NuanceConfigUtils {
    private static final String CONFIG_FILE_NAME = "Voice";
    // decryption key of the config asset (placeholder)
    private static final byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Static helpers only, so no instances are made.
     */
    private NuanceConfigUtils() {
    }

    /**
     * Load config for Nuance.
     *
     * @param systemContext system context
     * @return config
     */
    public static Config loadConfig(SystemContext systemContext) {
        JsonConfigLoaderCrypto configLoader = new JsonConfigLoaderCrypto(KEY);
        ServerConfigS3 config = new ServerConfigS3();

        // The same ServerConfigS3 instance passed in here is returned, typed as Config.
        ConfigUtilAsset.loadConfigFromAsset(systemContext, CONFIG_FILE_NAME, configLoader, config);
        return config;
    }

}
