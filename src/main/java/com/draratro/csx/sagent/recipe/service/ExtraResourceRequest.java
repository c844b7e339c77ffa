/*
 * Describes one resource request: a config string, a dialog type, a locale and a resource key. The
 * key is kept only as its name string, read from the key object when the request is built.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Locale;

public class ExtraResourceRequest implements Transportable {

    private String mResourceConfig;
    private String mDialogType;
    private Locale mLocale;
    private String mResourceKey;

    public ExtraResourceRequest(String resourceConfig, String dialogType, Locale locale) {
        // Uses ExtraResourceKeyDefault.DEFAULT as the key when the caller supplies none.
        this(resourceConfig, dialogType, locale, ExtraResourceKeyDefault.DEFAULT);
    }

    public ExtraResourceRequest(String resourceConfig, String dialogType, Locale locale,
            ExtraResourceKeyForClient resourceKey) {
        mResourceConfig = resourceConfig;
        mDialogType = dialogType;
        mLocale = locale;
        // Only the key's name is stored. A null resourceKey throws NullPointerException here.
        mResourceKey = resourceKey.getName();
    }

    public String getResourceConfig() {
        return mResourceConfig;
    }

    public String getDialogType() {
        return mDialogType;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getResourceKey() {
        return mResourceKey;
    }
}
