/*
 * Holds the parser, sender and link that all connections for one accessory share, and builds a
 * fresh GaiaAccessoryConnection from them on request.
 */
package com.velnenor.hdl.core.accessory.bluetooth.gaia;

import com.velnenor.hdl.core.accessory.AccessoryConnection;

public class GaiaAccessoryConnectionFactory<T> {

    private final GaiaAccessoryMessageParser<T> mMessageParser;

    private final GaiaAccessoryMessageSender<T> mMessageWriter;

    private final GaiaLinkWrapper mGaiaLink;

    public GaiaAccessoryConnectionFactory(GaiaAccessoryMessageParser<T> messageParser,
                                          GaiaAccessoryMessageSender<T> messageWriter,
                                          GaiaLinkWrapper gaiaLink) {
        mMessageParser = messageParser;
        mMessageWriter = messageWriter;
        mGaiaLink = gaiaLink;
    }

    /**
     * Each call returns a new instance that registers its own receiver callback on the link at
     * once.
     */
    public AccessoryConnection<T> create() {
        return new GaiaAccessoryConnection<T>(mMessageParser, mMessageWriter, mGaiaLink);
    }
}
