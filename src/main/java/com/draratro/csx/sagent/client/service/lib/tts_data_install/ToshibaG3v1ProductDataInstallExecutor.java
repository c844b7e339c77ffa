/*
 * Installer variant for the product data: it reads the same debug preference key as its sibling
 * variants and appends "ja", so only the suffix sets it apart from them.
 */
package com.draratro.csx.sagent.client.service.lib.tts_data_install;

import android.content.Context;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

public final class ToshibaG3v1ProductDataInstallExecutor extends ToshibaG3v1BaseDataInstallExecutor {

    public ToshibaG3v1ProductDataInstallExecutor(
            Context applicationContext,
            Context contextForInstall) {
        super(applicationContext, contextForInstall, getConfigUri());
    }

    /**
     * Static so it can feed super(); concatenation is literal, so a base "x/" becomes "x/ja", and
     * a base without a trailing separator gets "ja" attached directly to its end.
     */
    private static String getConfigUri() {
        String baseUrl = PreferenceFactory.getFactory().getPreference(DebugPreference.class)
                .getStringValue("tts_data_uri_key");
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("ja");
        return sb.toString();
    }
}
