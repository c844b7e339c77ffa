/*
 * Turns each call on a service interface into a remote round trip: `getService` returns a dynamic
 * proxy whose every call is sent through the configured message agent as a
 * `MethodInvocationMessage`, and the reply is unwrapped. `setMessageAgent` must be called before
 * `getService`. A `MethodReturnMessage` reply yields the return value and a
 * `MethodExceptionMessage` reply rethrows the remote exception to the caller. Transport failures
 * surface as `SAgentServiceRemoteException` carrying the message exception's code.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageAgent;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link SAgentServiceFactory}の実装クラスです。
 * サービス使用時に要求された{@link SAgentService}と呼び出されるメソッドをリモートに送信する{@link SAgentService}の実装クラスのインスタンスを動的
 * に生成して返します。
 */
public class MessageDispatcherServiceFactory implements SAgentServiceFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageDispatcherServiceFactory.class);

    /** リモート環境に呼び出しを送信する{@link SAgentMessageAgent}です。 */
    private volatile SAgentMessageAgent mMessageAgent;

    /**
     * リモート環境に呼び出しを送信する{@link SAgentMessageAgent}を設定します。
     * 
     * @param agent リモート環境に呼び出しを送信する{@link SAgentMessageAgent}です。
     * @throws NullPointerException {@code agent}が null の場合。
     */
    public void setMessageAgent(SAgentMessageAgent agent) {
        // Null is rejected here, so the check in `getService` only fails when no agent was ever
        // set.
        mMessageAgent = Assertions.notNull(agent, "agent");
    }

    /**
     * 設定されたリモート環境に呼び出しを送信する{@link SAgentMessageAgent}を取得します。
     * 
     * @return リモート環境に呼び出しを送信する{@link SAgentMessageAgent}
     */
    protected SAgentMessageAgent getMessageAgent() {
        return mMessageAgent;
    }

    /**
     * 要求された{@link SAgentService}の型に基づき、リモート環境にメッセージを送信する{@link SAgentService}のインスタンスを動的に生成して返します。
     */
    @Override
    public <S extends SAgentService> S getService(Class<S> serviceType) {

        // Reading the volatile field once means the null check and the proxy use the same agent;
        // the handler captures this local, so a later `setMessageAgent` does not affect proxies
        // already returned.
        final SAgentMessageAgent agent = mMessageAgent;
        if (agent == null) {
            throw new IllegalStateException("Set\u3000MessageAgent\u3000before call getService()");
        }
        // The agent check runs first, so a missing agent is reported as `IllegalStateException`
        // even when `serviceType` is also null.
        Assertions.notNull(serviceType, "serviceType");

        // The proxy implements only `serviceType` and is defined in the thread's context class
        // loader, so `serviceType` must be an interface visible from that loader; the cast then
        // cannot fail.
        return serviceType.cast(Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class<?>[] {serviceType}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
                        try {
                            // `Proxy` routes every call here, including `equals`, `hashCode` and
                            // `toString`, so each one becomes a remote message.
                            return handleInvocation(agent, method, arguments);
                        } catch (SAgentMessageException e) {
                            // Only transport failures are wrapped; exceptions thrown by the remote
                            // method leave `handleInvocation` unchanged.
                            LOGGER.info("Transporting MethodInvocationMessage was failed", e);
                            // The message exception's code becomes the message of the unchecked
                            // exception, so callers need not declare `SAgentMessageException`.
                            throw new SAgentServiceRemoteException(e.getCode(), e);
                        }
                    }
                }));
    }

    /**
     * Sends the request synchronously and chooses the outcome from the reply's concrete type.
     */
    private static Object handleInvocation(SAgentMessageAgent agent, Method method, Object[] arguments)
            throws Throwable {
        SAgentMessage message = agent.send(new MethodInvocationMessage(method, arguments));
        if (message instanceof MethodReturnMessage) {
            return ((MethodReturnMessage) message).getReturn();
        } else if (message instanceof MethodExceptionMessage) {
            // Rethrowing the carried exception makes the remote failure appear to the caller as if
            // it were thrown locally.
            throw ((MethodExceptionMessage) message).getThrown();
        }
        // Any other reply type ends here, and so does a null reply, because `instanceof` is false
        // for null.
        throw new SAgentMessageException(SAgentMessageException.Type.NOT_ACCEPTABLE_MESSAGE_TYPE, message);
    }
}
