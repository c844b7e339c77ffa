package com.velnenor.hdl;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Registers a feature under its name for Feature.get, as the host's service repository does.
 */
public final class TestFeatures {

    private TestFeatures() {
    }

    public static <T> T put(String name, T feature) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(name, feature);
        return feature;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String name) {
        return (T) RuntimeEnvironment.getApplication().getSystemService(name);
    }
}
