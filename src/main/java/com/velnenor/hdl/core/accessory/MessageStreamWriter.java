package com.velnenor.hdl.core.accessory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An interface providing a method to write messages to a stream.
 */
public interface MessageStreamWriter<T> {

    /**
     * Writes the message to the provided stream.
     *
     * @param message
     *             the message to write.
     * @param outputStream
     *             the stream to write the message on.
     * @throws IOException thrown if output to the stream fails.
     */
    public void write(T message, OutputStream outputStream) throws IOException;
}
