/*
 * Loads the app's config through SAgentConfigLoader and checks a few keys from the bundled asset.
 * It then shows that the debug host and protocol overrides set on one loaded config are also seen
 * by a config loaded later. Clearing the overrides brings back the host configured in the asset.
 */
package com.draratro.csx.sagent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SAgentConfigLoaderTest {

    @Test
    public void configIsLoadedFromTheAsset() {
        Context context = RuntimeEnvironment.getApplication();
        SAgentConfig config = SAgentConfigLoader.loadProperties(context);

        // Only the scheme is checked, so the test holds whatever host the asset names.
        assertTrue(config.get("CORE_SERVER_URI").startsWith("https://"));
        assertTrue(config.containsKey("INFO_SERVER_TTS_DATA_URI"));
        assertTrue(config.containsKey("INFO_SERVER_CONFIG_BASE_URI"));
        assertEquals("https", config.get("ACCUWEATHER_PROTOCOL"));
    }

    @Test
    public void debugAccuWeatherHostOverridesEveryConfigUntilCleared() {
        SAgentConfig config = SAgentConfigLoader.loadProperties(RuntimeEnvironment.getApplication());
        String configured = config.get("ACCUWEATHER_HOST");

        config.setDbgAccuWeatherHost("127.0.0.1:8080");
        config.setDbgAccuWeatherProtocol("http");
        // The overrides were set on the first config but are read from one loaded afterwards, so
        // they outlive a single instance.
        SAgentConfig later = SAgentConfigLoader.loadProperties(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1:8080", later.getAccuWeatherHost());
        assertEquals("http", later.getAccuWeatherProtocol());

        config.setDbgAccuWeatherHost("");
        config.setDbgAccuWeatherProtocol("");
        // The later config returns the asset's host again; the protocol is not checked after
        // clearing.
        assertEquals(configured, later.getAccuWeatherHost());
    }
}
