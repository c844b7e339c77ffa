/*
 * A base POST sender restricted to https. Its hook rejects any connection that is not an
 * HttpsURLConnection and installs the socket factory from the shared SecureSSLContextFactory, so
 * TLS uses that context instead of the platform default.
 */
package com.draratro.csx.sagent.client.service.lib.net.connection;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.net.SecureSSLContextFactory;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureHttpUrlConnection extends BaseHttpUrlConnection {

    private final Logger mLogger = LoggerFactory.getLogger(SecureHttpUrlConnection.class);

    public SecureHttpUrlConnection(int connectTimeoutMillis, int readTimeoutMillis) {
        super(connectTimeoutMillis, readTimeoutMillis);
        mLogger.trace("constructor");
    }

    @Override
    protected void setUpHttpUrlConnection(HttpURLConnection connection) {
        mLogger.trace("setUpHttpUrlConnection() : in");

        // An http URL passes the base class checks but fails here with IllegalArgumentException,
        // which send does not catch.
        Preconditions.checkArgument((connection instanceof HttpsURLConnection), "Must use https.");

        HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
        sslConnection.setSSLSocketFactory(SecureSSLContextFactory.getInstance().getSocketFactory());

        mLogger.trace("setUpHttpUrlConnection() : out");
    }

}
