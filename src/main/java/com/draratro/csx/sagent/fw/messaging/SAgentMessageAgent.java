/*
 * Sends a message and gets one back, sends without a result, or waits up to a timeout for an
 * incoming message.
 */
package com.draratro.csx.sagent.fw.messaging;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface SAgentMessageAgent {

	public SAgentMessage send(SAgentMessage message) throws SAgentMessageException;

	public void sendAsync(SAgentMessage message) throws SAgentMessageException;

	public SAgentMessage recieve(long timeout, TimeUnit timeUnit) throws SAgentMessageException, TimeoutException;
}
