/*
 * Contract for posting a request string with headers and getting back the response body.
 */
package com.draratro.csx.sagent.client.service.lib.net.connection;

import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;

import java.util.Map;

public interface UrlConnection {
    String send(String serverUrl, String requestString, Map<String, String> requestHeaderParams)
            throws SAgentHttpClientException, InterruptedException;
}
