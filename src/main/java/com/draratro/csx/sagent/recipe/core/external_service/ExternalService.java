/*
 * Abstract base whose subclasses turn an ExternalServiceRequest into an ExternalServiceResponse.
 */
package com.draratro.csx.sagent.recipe.core.external_service;

public abstract class ExternalService {

    abstract public ExternalServiceResponse exec(ExternalServiceRequest req);
}
