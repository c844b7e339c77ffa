package com.velnenor.hostapp.xer10.analytics.gagtm;

import android.content.Context;

/**
 * Every method here has an empty body, so init and each push call return at once and send nothing.
 */
class GaGtmUtilsWrapper {
    @SuppressWarnings("unused")
    private static final Class<GaGtmUtilsWrapper> LOG_TAG = GaGtmUtilsWrapper.class;

    public static void init(Context context) {
    }

    public static void pushTiming(String category, String var, String label, long value) {
    }

    public static void pushEvent(String category, String action, String label, long value) {
    }

    public static void pushForwardEvent(String category, String action, String label, long value) {
    }
}
