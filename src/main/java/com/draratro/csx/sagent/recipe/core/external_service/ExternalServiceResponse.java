package com.draratro.csx.sagent.recipe.core.external_service;

/**
 * Marker interface with no methods, the return type of ExternalService.exec.
 */
public interface ExternalServiceResponse {
}
