package com.velnenor.hdl.core.feature;

import android.content.Context;

/**
 * Looks up a feature (or a platform service) by name through the application context, whose
 * getSystemService asks the host app's service repository first.
 */
public final class Feature {

    private Feature() {
    }

    /**
     * @param name Feature name, e.g. "hdl_feature_accessory", or a platform service name.
     * @param context any context of the application.
     * @return the feature, or null if nothing is known under that name.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String name, Context context) {
        return (T) context.getApplicationContext().getSystemService(name);
    }
}
