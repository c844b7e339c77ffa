package com.draratro.csx.sagent.util;

import com.draratro.csx.sagent.util.config.Config;

/**
 * The app's configuration (server addresses, keys), loaded by SAgentConfigLoader. The AccuWeather host
 * and protocol can be overridden for debugging.
 */
public class SAgentConfig extends Config {

    private static final long serialVersionUID = 1L;

    private static final String ACCUWEATHER_HOST = "ACCUWEATHER_HOST";
    private static final String ACCUWEATHER_PROTOCOL = "ACCUWEATHER_PROTOCOL";

    private volatile String mDbgAccuWeatherHost = "";
    private volatile String mDbgAccuWeatherProtocol = "";

    @Override
    public boolean valid() {
        return containsKey("CORE_SERVER_URI");
    }

    /** the debug host when set, otherwise the configured one */
    public String getAccuWeatherHost() {
        return mDbgAccuWeatherHost.isEmpty() ? get(ACCUWEATHER_HOST) : mDbgAccuWeatherHost;
    }

    /** the debug protocol when set, otherwise the configured one */
    public String getAccuWeatherProtocol() {
        return mDbgAccuWeatherProtocol.isEmpty() ? get(ACCUWEATHER_PROTOCOL) : mDbgAccuWeatherProtocol;
    }

    public void setDbgAccuWeatherHost(String host) {
        mDbgAccuWeatherHost = host == null ? "" : host;
    }

    public void setDbgAccuWeatherProtocol(String protocol) {
        mDbgAccuWeatherProtocol = protocol == null ? "" : protocol;
    }
}
