/*
 * Sends one SAgentMessage synchronously over HTTP and returns the server's reply. send serializes
 * the request with the JSON_1 spec and posts it through the injected SAgentHttpClient to the core
 * server URL, with "/algebra" swapped for "/message". It then deserializes the reply with the same
 * serializer. Failures along the way become SAgentException error codes or SAgentMessageException,
 * and the asynchronous methods throw UnsupportedOperationException.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageAgent;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

public class HttpSAgentMessageSender implements SAgentMessageAgent {
    /**
     * Volatile so that a level set through setLogLevel from another thread is seen by the next
     * send.
     */
    private volatile int mLogLevel = 0;
    private final SAgentHttpClient mHttpClient;
    private final ServerAccessInfo mConnectionInfo;

    public HttpSAgentMessageSender(int logLevel, SAgentHttpClient httpClient, ServerAccessInfo connectionInfo) {
        mLogLevel = logLevel;
        mHttpClient = httpClient;
        mConnectionInfo = connectionInfo;
    }

    @Override
    public SAgentMessage send(SAgentMessage request) throws SAgentMessageException {
        // A new serializer is built on each call, and the same one both encodes the request and
        // decodes the reply.
        final SAgentCharacterBasedSerializer serializer = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.JSON_1);
        String encodedResponse;
        try {
            encodedResponse = serializer.serializeToString(request, SAgentMessage.class);
        } catch (NullPointerException e) {
            // Only a NullPointerException whose stack trace passes through
            // TypeVariableImpl.hashCode becomes the type-variable error code; any other one is
            // rethrown as is.
            if (isTypeVariableImplError(e)) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERIALIZE_TYPEVARIABLE_EXCEPTION, e);
            }
            throw e;
        }

        final String url = mConnectionInfo.getCoreServerUrl();

        try {
            SAgentMessage response;
            final String responseString;

            final String newUrl = url.replace("/algebra", "/message");
            try {
                responseString = mHttpClient.send(newUrl, encodedResponse, mLogLevel);
            } catch (InterruptedException e) {
                // An interrupted or aborted HTTP send is reported as a dispatch failure that
                // carries the original request.
                throw new SAgentMessageException(SAgentMessageException.Type.DISPATCH_FAILED, request, e);
            }

            LogWriter.writePerformanceLog(TransitTimeClientKey.C_RESPONSE_TO_OBJECT_START);
            // An empty or null body is treated the same as a server timeout.
            if (StringUtils.isEmpty(responseString)) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION);
            }

            response = serializer.deserialize(responseString, SAgentMessage.class);
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_RESPONSE_TO_OBJECT_END);
            return response;
        } catch (SAgentMessageException e) {
            throw e;
        } catch (SAgentException e) {
            throw e;
        } catch (SAgentHttpClientException e) {
            // Timeout and certificate failures keep their own codes, and every other client
            // failure type, such as network inactive or HTTP status error, becomes a generic send
            // error.
            if (e.getExceptionType() == SAgentHttpClientException.ExceptionType.TIMEOUT) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION, e);
            } else if (e.getExceptionType() == SAgentHttpClientException.ExceptionType.CERTIFICATE_ERROR) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_CERTIFICATE_ERROR_EXCEPTION, e);
            }
            throw new SAgentException(SAgentErrorCode.COMMUNICATION_SEND_SERVER_EXCEPTION, e);
        } catch (Exception e) {
            // Anything else, such as a deserialization failure, is reported as an invalid server
            // response with no cause attached.
            throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
        }
    }

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    @Override
    public void sendAsync(SAgentMessage request) throws SAgentMessageException {
        throw new UnsupportedOperationException();
    }

    @Override
    public SAgentMessage recieve(long timeout, TimeUnit unit) throws SAgentMessageException, TimeoutException {
        throw new UnsupportedOperationException();
    }

    /**
     * Checks whether the exception was raised from TypeVariableImpl.hashCode.
     *
     * @return {@code true} if the specified exception is the one for type variable impl.
     */
    protected boolean isTypeVariableImplError(NullPointerException e) {
        // Writes the full stack trace, causes included, into a string so that the frame name can
        // be searched for.
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        final String trace = stringWriter.toString();
        printWriter.close();
        return trace.contains("libcore.reflect.TypeVariableImpl.hashCode");
    }

    protected String getComponentName() {
        return "com.draratro.csx.spot.core";
    }
}
