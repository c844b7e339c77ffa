/*
 * A base POST sender whose connection hook only logs, so it uses the default socket factory and
 * accepts both http and https URLs.
 */
package com.draratro.csx.sagent.client.service.lib.net.connection;

import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NormalHttpUrlConnection extends BaseHttpUrlConnection {

    private final Logger mLogger = LoggerFactory.getLogger(NormalHttpUrlConnection.class);

    public NormalHttpUrlConnection(int connectTimeoutMillis, int readTimeoutMillis) {
        super(connectTimeoutMillis, readTimeoutMillis);
        mLogger.trace("constructor");
    }

    @Override
    protected void setUpHttpUrlConnection(HttpURLConnection connection) {
        mLogger.trace("setUpHttpUrlConnection");
    }

}
