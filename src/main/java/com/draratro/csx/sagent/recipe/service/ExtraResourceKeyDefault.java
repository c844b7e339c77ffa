package com.draratro.csx.sagent.recipe.service;

/**
 * The key used when a request names none.
 */
public enum ExtraResourceKeyDefault implements ExtraResourceKeyForClient {

    DEFAULT;

    @Override
    public String getName() {
        return name();
    }
}
