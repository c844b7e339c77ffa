/*
 * Builds server URLs from configuration and lets non-empty debug preference values take
 * precedence. getCoreServerUrl appends "?ak=" and the API key to the configured or debug host. The
 * exception is a debug URL containing sagent-core-server, which gets plain http with the debug
 * port and no key.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.util.SAgentConfig;

public class ServerAccessInfo {
    private final DebugPreference mDebugPref;
    private final SAgentConfig mConfig;

    private static final String WEB_API_AK = "?ak=";
    /**
     * Only getCoreServerUrl sets this and nothing clears it, so isDebug is false until that method
     * has run with a debug URL present.
     */
    private boolean mDebugFlag;

    public ServerAccessInfo(DebugPreference debugPref, SAgentConfig config) {
        mDebugPref = debugPref;
        mConfig = config;
    }

    public String getCoreServerUrl() {
        final String debugUrl = mDebugPref.getStringValue("core_server_url_key");
        final String debugPort = mDebugPref.getStringValue("core_server_port_key");
        final String apiKey = mConfig.get("API_KEY.SPOT");
        StringBuilder url = new StringBuilder();

        if (StringUtil.isNotEmpty(debugUrl)) {
            final String[] split = debugUrl.split("/");

            mDebugFlag = true;
            if (debugUrl.contains("sagent-core-server")) {
                url.append("http://");
                url.append(split[0]);
                url.append(":");
                url.append(debugPort);
                for (int index = 1; index < split.length; ++index) {
                    url.append("/");
                    url.append(split[index]);
                }

            } else {
                url.append("https://");
                url.append(debugUrl);
                url.append(WEB_API_AK);
                url.append(apiKey);
            }
        } else {
            url.append(mConfig.get("CORE_SERVER_URI"));
            url.append(WEB_API_AK);
            url.append(apiKey);
        }

        return url.toString();
    }

    public String getServiceStatusUrl() {
        final String defaultUrl = mConfig.get("INFO_SERVER_STATUS_URI");
        final String debugUrl = mDebugPref.getStringValue("service_status_url_key");
        if (StringUtil.isNotEmpty(debugUrl)) {
            return debugUrl;
        }
        return defaultUrl;
    }

    public boolean isDebug() {
        return mDebugFlag;
    }
}
