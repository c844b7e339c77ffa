package com.velnenor.hostapp.xer10.analytics.gagtm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the report entries to the analytics library: one event per entry, named by its category,
 * with the action (or timing variable), label and value as parameters. Nothing is sent before init.
 */
class GaGtmUtilsWrapper {
    @SuppressWarnings("unused")
    private static final Class<GaGtmUtilsWrapper> LOG_TAG = GaGtmUtilsWrapper.class;

    private static FirebaseAnalytics sAnalytics;

    public static void init(Context context) {
        sAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static void pushTiming(String category, String var, String label, long value) {
        push(category, "variable", var, label, value);
    }

    public static void pushEvent(String category, String action, String label, long value) {
        push(category, "action", action, label, value);
    }

    public static void pushForwardEvent(String category, String action, String label, long value) {
        push(category, "forward_action", action, label, value);
    }

    private static void push(String category, String kindKey, String kind, String label, long value) {
        FirebaseAnalytics analytics = sAnalytics;
        if (analytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(kindKey, kind);
        params.putString("label", label);
        params.putLong("value", value);
        analytics.logEvent(category, params);
    }
}
