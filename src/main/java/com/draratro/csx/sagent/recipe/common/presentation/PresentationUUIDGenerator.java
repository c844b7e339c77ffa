package com.draratro.csx.sagent.recipe.common.presentation;

import java.util.UUID;

/**
 * The Class PresentationUUIDGenerator.
 * 
 */
public abstract class PresentationUUIDGenerator {

    /**
     * Generate presentation id.
     *
     * @return the uuid
     */
    public static UUID generatePresentationId() {
        // Every call returns a new random UUID; nothing is cached or reused.
        return UUID.randomUUID();
    }

}
