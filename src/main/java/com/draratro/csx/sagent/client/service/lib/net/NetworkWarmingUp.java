/*
 * Sends a single throwaway HTTP request on a background thread to a location-search URL built from
 * the config's protocol, host and API key. The response and any checked failure are discarded.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.io.IOException;

public final class NetworkWarmingUp {

    private static final String ACC_WEATHER_LOCATION = "%s://%s/locations/v1/search?q=tokyo&apikey=%s&language=en&alias=always";
    private static final int CONNECT_TIME_OUT_MILLIS = 10 * 1000;
    private static final int READ_TIME_OUT_MILLIS = 5 * 1000;

    /**
     * Set under the class lock before the thread starts and cleared by that thread after the
     * request, so calls made while a warm-up runs return at once and later calls can start
     * another.
     */
    private static volatile boolean sWarming;

    private NetworkWarmingUp() {
    }

    public static synchronized void warmUP(final NetworkHelper networkChecker, final SAgentConfig config) {
        if (sWarming) {
            return;
        }
        sWarming = true;
        new Thread() {
            @Override
            public void run() {
                final SimpleTextDownloader simpleTextDownloader =
                        new SimpleTextDownloader(networkChecker, CONNECT_TIME_OUT_MILLIS, READ_TIME_OUT_MILLIS);
                try {
                    simpleTextDownloader.downloadText(String.format(ACC_WEATHER_LOCATION, config.getAccuWeatherProtocol(),
                            config.getAccuWeatherHost(),
                            config.get("ACCUWEATHER_API_KEY")));
                } catch (SAgentHttpClientException | IOException e) {
                    // Warm-up failures are ignored.
                }
                sWarming = false;
            }
        }.start();
    }
}
