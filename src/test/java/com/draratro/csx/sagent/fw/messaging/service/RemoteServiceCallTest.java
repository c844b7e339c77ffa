/*
 * Wires a MessageDispatcherServiceFactory client to an in-process ServiceDispatcherMessageAgent.
 * The client's message agent turns each request into JSON_1 text and back before the server sees
 * it, and does the same to the reply, so every call passes through the wire format. The server's
 * factory knows only ClientLoggingService, whose implementation records each log or throws for
 * user id "reject". The tests check that an argument arrives intact, that a service exception
 * reaches the caller with its type and message, and that an unknown service surfaces as
 * SAgentServiceRemoteException.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.csx.sagent.core.common.recipe_manager.FeedbackService;
import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageAgent;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.logging.exception.ExceptionLog;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;
import com.draratro.csx.sagent.logging.service.ClientLoggingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/** A client proxy whose calls travel as JSON_1 text to ServiceDispatcherMessageAgent and back. */
public class RemoteServiceCallTest {

    /**
     * Logs that reached the server-side service, in call order. JUnit makes a new test instance
     * per method, so each test starts with an empty list.
     */
    private final List<SAgentClientLog> mReceived = new ArrayList<>();
    private MessageDispatcherServiceFactory mClient;

    @Before
    public void setUp() {
        final ServiceDispatcherMessageAgent server = new ServiceDispatcherMessageAgent();
        server.setServiceFactory(new SAgentServiceFactory() {
            @Override
            public <S extends SAgentService> S getService(Class<S> type) {
                // Any other service type is refused with IllegalArgumentException.
                if (type != ClientLoggingService.class) {
                    throw new IllegalArgumentException(type.getName());
                }
                return type.cast(new ClientLoggingService() {
                    @Override
                    public void logging(SAgentClientLog log) {
                        // A user id of "reject" sends the call down the failure path.
                        if ("reject".equals(log.getUserId())) {
                            throw new IllegalStateException("rejected");
                        }
                        mReceived.add(log);
                    }
                });
            }
        });
        final SAgentCharacterBasedSerializer json = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.JSON_1);
        mClient = new MessageDispatcherServiceFactory();
        mClient.setMessageAgent(new SAgentMessageAgent() {
            @Override
            public SAgentMessage send(SAgentMessage message) throws SAgentMessageException {
                // Passes the text form rather than the object, so any field or runtime type that
                // JSON_1 loses makes these tests fail.
                SAgentMessage request = json.deserialize(json.serializeToString(message, SAgentMessage.class), SAgentMessage.class);
                SAgentMessage reply = server.send(request);
                return json.deserialize(json.serializeToString(reply, SAgentMessage.class), SAgentMessage.class);
            }

            @Override
            public void sendAsync(SAgentMessage message) {
                // Only send is expected to be used. The other two methods throw, so any other use
                // shows up as a test failure.
                throw new UnsupportedOperationException();
            }

            @Override
            public SAgentMessage recieve(long timeout, TimeUnit unit) {
                throw new UnsupportedOperationException();
            }
        });
    }

    @Test
    public void callReachesTheServiceWithItsArgument() {
        // The report wraps an ExceptionLog of an IllegalArgumentException. After the round trip,
        // only the exception's class name is checked.
        SAgentClientErrorReport report = new SAgentClientErrorReport(new ExceptionLog(new IllegalArgumentException("boom")));
        report.setUserId("user1");

        mClient.getService(ClientLoggingService.class).logging(report);

        assertEquals(1, mReceived.size());
        // The cast works only if the report's runtime subtype survives both serializations.
        SAgentClientErrorReport got = (SAgentClientErrorReport) mReceived.get(0);
        assertEquals("user1", got.getUserId());
        assertEquals(IllegalArgumentException.class.getName(), got.getExceptionLog().getExceptionName());
    }

    @Test
    public void exceptionThrownByTheServiceIsRethrownAtTheCaller() {
        SAgentClientErrorReport report = new SAgentClientErrorReport();
        report.setUserId("reject");
        try {
            mClient.getService(ClientLoggingService.class).logging(report);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("rejected", expected.getMessage());
        }
    }

    @Test
    public void serviceTheServerLacksIsARemoteError() {
        try {
            // The argument does not matter, because the server has no FeedbackService.
            mClient.getService(FeedbackService.class).outputLog(null);
            fail();
        } catch (SAgentServiceRemoteException expected) {
            // The remote exception wraps a SAgentMessageException of type MALFORMED_MESSAGE.
            assertTrue(expected.getCause() instanceof SAgentMessageException);
            assertEquals(SAgentMessageException.Type.MALFORMED_MESSAGE,
                    ((SAgentMessageException) expected.getCause()).getErrorType());
        }
    }
}
