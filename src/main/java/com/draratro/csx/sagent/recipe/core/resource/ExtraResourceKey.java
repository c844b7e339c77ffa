package com.draratro.csx.sagent.recipe.core.resource;

/**
 * Key of an extra resource of a recipe.
 */
public interface ExtraResourceKey {

    /**
     * @return the name the resource is listed under
     */
    String getName();
}
