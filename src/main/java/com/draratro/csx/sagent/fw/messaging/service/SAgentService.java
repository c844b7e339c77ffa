package com.draratro.csx.sagent.fw.messaging.service;

/**
 * Marker for service interfaces that can be called through an SAgentServiceFactory.
 */
public interface SAgentService {
}
