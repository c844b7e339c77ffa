package com.draratro.csx.sagent.util;

import com.draratro.csx.sagent.util.config.Config;

/**
 * The app's configuration (server addresses, keys), loaded by SAgentConfigLoader. The AccuWeather host
 * and protocol and the knowledge lookup's host can be overridden for debugging; the override holds for
 * every config of the process.
 */
public class SAgentConfig extends Config {

    private static final long serialVersionUID = 1L;

    private static final String ACCUWEATHER_HOST = "ACCUWEATHER_HOST";
    private static final String ACCUWEATHER_PROTOCOL = "ACCUWEATHER_PROTOCOL";

    private static volatile String sDbgAccuWeatherHost = "";
    private static volatile String sDbgAccuWeatherProtocol = "";
    private static volatile String sDbgKnowledgeHost = "";

    @Override
    public boolean valid() {
        return containsKey("CORE_SERVER_URI");
    }

    /** the debug host when set, otherwise the configured one */
    public String getAccuWeatherHost() {
        return sDbgAccuWeatherHost.isEmpty() ? get(ACCUWEATHER_HOST) : sDbgAccuWeatherHost;
    }

    /** the debug protocol when set, otherwise the configured one */
    public String getAccuWeatherProtocol() {
        return sDbgAccuWeatherProtocol.isEmpty() ? get(ACCUWEATHER_PROTOCOL) : sDbgAccuWeatherProtocol;
    }

    public void setDbgAccuWeatherHost(String host) {
        sDbgAccuWeatherHost = host == null ? "" : host;
    }

    public void setDbgAccuWeatherProtocol(String protocol) {
        sDbgAccuWeatherProtocol = protocol == null ? "" : protocol;
    }

    /** url, or when a debug knowledge host is set, url asked through it: http://<debug host>/<url's host and path> */
    public static String getKnowledgeUrl(String url) {
        return sDbgKnowledgeHost.isEmpty() ? url : "http://" + sDbgKnowledgeHost + "/" + url.replaceFirst("^https?://", "");
    }

    public void setDbgKnowledgeHost(String host) {
        sDbgKnowledgeHost = host == null ? "" : host;
    }
}
