package com.draratro.csx.sagent.client.service.lib.net;

import java.io.Closeable;

/**
 * Blocking HTTP transport that can abort requests in flight. close also aborts them, and its
 * override drops IOException from the signature.
 */
public interface SAgentHttpClient extends Closeable {
    /**
     * Sends request to a specified URL.
     *
     * @param url A server URL.
     * @param content A content.
     * @param logLevel Log level.
     * @return A response content.
     * @throws InterruptedException The sending request is aborted because of some reason.
     * @throws SAgentHttpClientException Failed to execute communication.
     */
    String send(String url, String content, int logLevel) throws InterruptedException, SAgentHttpClientException;

    /**
     * Aborts all connections on going.
     */
    void abortAll();

    @Override
    void close();
}
