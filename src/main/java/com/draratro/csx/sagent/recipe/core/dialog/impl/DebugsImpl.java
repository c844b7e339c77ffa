/*
 * Holds one mutable map per instance for debug values; the constructor argument is ignored, and
 * getLocalMap returns the live map, so callers' changes stay for this object's lifetime.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.Debugs;

import java.util.HashMap;
import java.util.Map;

/**
 * Class is used for getting debug object for developers.
 */
public final class DebugsImpl implements Debugs {

    private final Map<String, Object> mDebugMap = new HashMap<String, Object>();

    DebugsImpl(DialogContextBase dialogContextObject) {
    }

    @Override
    public Map<String, Object> getLocalMap() {
        return mDebugMap;
    }
}
