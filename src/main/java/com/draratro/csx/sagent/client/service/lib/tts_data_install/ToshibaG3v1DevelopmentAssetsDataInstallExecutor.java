package com.draratro.csx.sagent.client.service.lib.tts_data_install;

import android.content.Context;

public final class ToshibaG3v1DevelopmentAssetsDataInstallExecutor extends ToshibaG3v1BaseDataInstallExecutor {
    /**
     * The config is read from the APK assets, so this variant does not depend on the debug
     * preference URL.
     */
    private static final String CONFIG_URI = "file:///android_asset/tts-data-config-ja-dev.xml";

    public ToshibaG3v1DevelopmentAssetsDataInstallExecutor(
            Context applicationContext,
            Context contextForInstall) {
        super(applicationContext, contextForInstall, CONFIG_URI);
    }
}
