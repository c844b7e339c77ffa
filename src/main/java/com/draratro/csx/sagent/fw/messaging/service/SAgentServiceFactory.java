package com.draratro.csx.sagent.fw.messaging.service;

/**
 * Gives the implementation of a service interface.
 */
public interface SAgentServiceFactory {

    /**
     * @throws IllegalArgumentException the service type is not supported
     * @throws AcquireingFailedException the service is supported but could not be obtained
     */
    <S extends SAgentService> S getService(Class<S> serviceType);

    /**
     * A supported service could not be obtained.
     */
    class AcquireingFailedException extends RuntimeException {

        private static final long serialVersionUID = 1L;
    }
}
