package com.draratro.csx.sagent.util;

import android.content.Context;

import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.util.config.ConfigUtilAsset;
import com.draratro.csx.sagent.util.config.JsonConfigLoader;

/**
 * Loads SAgentConfig from the JSON asset "SAgentConfig.json".
 */
public final class SAgentConfigLoader {

    private static final String CONFIG_ASSET = "SAgentConfig.json";

    private SAgentConfigLoader() {
    }

    /**
     * A fresh config on each call; empty when the asset cannot be read.
     */
    public static SAgentConfig loadProperties(Context context) {
        final SAgentConfig config = new SAgentConfig();
        ConfigUtilAsset.loadConfigFromAsset(new SystemContextAndroid(context), CONFIG_ASSET,
                new JsonConfigLoader(), config);
        return config;
    }
}
