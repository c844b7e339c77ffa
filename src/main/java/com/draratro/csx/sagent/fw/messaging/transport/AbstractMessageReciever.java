/*
 * Receives one serialized request message, hands it to a message agent and writes the agent's
 * reply back, over request and response types that subclasses supply. send() reads a serializer
 * version id from the request and picks a serializer with getSerializer(). It then deserializes
 * the request through getInputResource(), calls the agent, and serializes the reply through
 * getOutputResource() with that same serializer. A request that cannot be deserialized is answered
 * with a MALFORMED_MESSAGE error message, and an agent failure is sent back as a message too.
 * Other failures go to overridable hooks that decide the returned flag.
 */
package com.draratro.csx.sagent.fw.messaging.transport;

import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.draratro.csx.sagent.fw.common.InputResource;
import com.draratro.csx.sagent.fw.common.OutputResource;
import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageAgent;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.messaging.transport.http.Constants;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * サービスがメッセージを受け取りたい場合は、このクラスの send() メソッドを呼ぶ。
 */
public abstract class AbstractMessageReciever<REQ, RES> {

    private final Logger mLogger = LoggerFactory.getLogger(AbstractMessageReciever.class);

    protected AbstractMessageReciever() {
    }

    /**
     * Returns true when the agent produced a reply or when a malformed request was answered with
     * an error message. Returns false when the agent threw SAgentMessageException, although that
     * error is still written back as the reply. It also returns false when a default hook handled
     * another exception.
     */
    public boolean send(REQ req, RES res) {
        boolean handled = false;
        SAgentMessageAgent agent;
        SAgentMessage respMsg;

        try {
            // A null agent throws NullPointerException here, which the Throwable catch below turns
            // into a false result by default.
            agent = Preconditions.checkNotNull(getMessageAgent());

            String serializedVersionId = readSerializedVersionId(req);
            // The same serializer reads the request and writes every reply, including the error
            // reply. An unaccepted version id therefore gets its reply in the default format.
            SAgentSerializer serializer = getSerializer(serializedVersionId);
            handled = false;

            SAgentMessage reqMsg;
            try {
                // SAgentSerializationException is unchecked and caught on its own here.
                // IOExceptions from opening or reading the stream skip this catch and reach
                // handleIOException.
                reqMsg = readRequest(req, serializer);
            } catch (SAgentSerializationException e) {
                mLogger.warn("deserializing request failed", e);
                writeResponse(res,
                        SAgentMessage.of(new SAgentMessageException(SAgentMessageException.Type.MALFORMED_MESSAGE)),
                        serializer);
                return true;
            }

            try {
                respMsg = agent.send(reqMsg);
                handled = true;
            } catch (SAgentMessageException e) {
                mLogger.warn("Failed to send message to agent " + agent, e);
                respMsg = SAgentMessage.of(e);
            }

            writeResponse(res, respMsg, serializer);
        } catch (IOException e) {
            handled = handleIOException(e, req, res);
        } catch (Throwable t) {
            handled = handleThrowable(t, req, res);
        }

        return handled;
    }

    protected boolean handleIOException(IOException e, REQ req, RES res) {
        return handleThrowable(e, req, res);
    }

    /**
     * Logs the throwable and returns false for exceptions. An Error is rethrown instead of being
     * reduced to a boolean.
     */
    protected boolean handleThrowable(Throwable t, REQ req, RES res) {
        mLogger.error("Unexpected exception was thrown", t);
        if (t instanceof Error) {
            throw (Error) t;
        }        
        return false;
    }

    /**
     * The stream is closed even when serialization fails. Closeables.close with true logs and
     * suppresses an IOException from close, so only a serialization failure propagates.
     */
    protected void writeResponse(RES res, SAgentMessage respMsg, SAgentSerializer serializer) throws IOException {
        OutputStream resContent = getOutputResource(res).open();
        try {
            serializer.serialize(respMsg, resContent, SAgentMessage.class);
        } finally {
            Closeables.close(resContent, true);
        }

    }

    protected SAgentMessage readRequest(REQ req, SAgentSerializer serializer) throws IOException {
        InputStream reqContent = getInputResource(req).open();
        try {
            return serializer.deserialize(reqContent, SAgentMessage.class);
        } finally {
            Closeables.close(reqContent, true);
        }
    }

    /**
     * Resolves a request id such as "JSON_1" to a serializer. A null or empty id falls back to
     * Constants.SERIALIZATION_SPEC, and so does an unknown id (idOf throws
     * IllegalArgumentException) or JAVA_1.
     */
    protected SAgentSerializer getSerializer(final String serializerVersionId) {

        SAgentSerializer serializer = null;

        if (StringUtils.isNotEmpty(serializerVersionId)) {
            mLogger.debug("SerializerVersion was specified in Request: {}", serializerVersionId);
            try {
                final SAgentSerializationSpec requestedSpec = DefaultSpec.idOf(serializerVersionId);
                // JAVA_1 is refused even though idOf finds it, so this method never picks Java
                // object serialization from request input.
                if (requestedSpec == DefaultSpec.JAVA_1) {
                    mLogger.warn("SerializerVersion {} was specified in Request, but is not accepted. Use default Serializer instead.",
                            serializerVersionId);
                } else {
                    serializer = SAgentSerialization.createSerializer(requestedSpec);
                    mLogger.debug("SAgentSerializer specified in request was found");
                }
            } catch (IllegalArgumentException e) {
                mLogger.warn("SerializerVersion was specified in Request, but not found in Server. Use default Serializer instead.");
            }
        } else {
            mLogger.info("SerializerVersion was not specified in Request");
        }

        if (serializer == null) {
            serializer = SAgentSerialization.createSerializer(Constants.SERIALIZATION_SPEC);
            Preconditions.checkNotNull(serializer);
            mLogger.info("Serializer is set to Default: {}", serializer.getSpec());
        }

        return serializer;
    }

    protected abstract InputResource getInputResource(REQ req);

    protected abstract OutputResource getOutputResource(RES res);

    protected abstract SAgentMessageAgent getMessageAgent();

    /**
     * A null or empty result makes getSerializer use the default serializer.
     */
    protected abstract String readSerializedVersionId(REQ req) throws IOException;

}
