/*
 * Enumerates exactly two commands, WEATHER and TRAIN, with no state.
 */
package com.draratro.csx.sagent.recipe.core.external_service;

public enum ExternalServiceCommand {
    WEATHER, TRAIN
}
