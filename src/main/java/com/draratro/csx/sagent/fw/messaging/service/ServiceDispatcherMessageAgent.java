/*
 * Server side of service messaging. `send` accepts a `MethodInvocationMessage`, obtains the
 * service for the method's declaring interface from the configured factory, invokes the method
 * reflectively and returns the outcome as a reply message. An exception thrown by the service
 * becomes a `MethodExceptionMessage`, while a bad request or a service that cannot be obtained or
 * called becomes `SAgentMessageException`. `setServiceFactory` must run before `send`; `sendAsync`
 * and `recieve` only throw `UnsupportedOperationException`.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageAgent;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAgentServiceに基づくメッセージサービスのディスパッチャ実装です。
 *
 * サービスのメソッド呼び出し要求を表す MethodInvocationMessageを受け取ると、
 * サービスオブジェクトのメソッドを呼び出し、その結果を MethodReturnMessageまたはMethodExceptionMessageとして返します。
 */
public class ServiceDispatcherMessageAgent implements SAgentMessageAgent {

    /**
     * Volatile so that a factory set on one thread is seen by `send` on another.
     */
    private volatile SAgentServiceFactory mServiceFactory;

    /** {@link #send(SAgentMessage)}の呼び出しの成否のログ出力を担うオブジェクトです。 */
    private final Logger mLogger = LoggerFactory.getLogger(ServiceDispatcherMessageAgent.class);

    /**
     * 内部に保持するサービスファクトリを設定します。
     *
     * @param serviceFactory サービスファクトリ
     */
    public void setServiceFactory(SAgentServiceFactory serviceFactory) {
        // Null is rejected, so the assertion in `send` only fails when no factory was ever set.
        mServiceFactory = Assertions.notNull(serviceFactory, "serviceFactory");
    }

    /**
     * 内部に設定されたサービスファクトリを取得します。
     *
     * @return サービスファクトリ
     */
    protected SAgentServiceFactory getServiceFactory() {
        return mServiceFactory;
    }

    @Override
    public SAgentMessage send(SAgentMessage message) throws SAgentMessageException {
        // setServiceFactory()すら済んでない状態になることはない想定
        Assertions.assertTrue(mServiceFactory != null,
                "send(SAgentMessage message) was called before SAgentServiceFactory is set.");

        // Only invocation requests are dispatched; any other message, including null, is rejected
        // as `NOT_ACCEPTABLE_MESSAGE_TYPE`.
        if (!(message instanceof MethodInvocationMessage)) {
            throw new SAgentMessageException(SAgentMessageException.Type.NOT_ACCEPTABLE_MESSAGE_TYPE, message);
        }

        MethodInvocationMessage mim = (MethodInvocationMessage) message;
        Object[] args = mim.getArguments();
        Method method = mim.getMethod();
        // The method's declaring interface selects the service; a method declared elsewhere, such
        // as `Object.toString`, makes `asSubclass` throw `ClassCastException`.
        Class<? extends SAgentService> serviceClass = method.getDeclaringClass().asSubclass(SAgentService.class);
        SAgentService service;
        try {
            service = mServiceFactory.getService(serviceClass);
        } catch (IllegalArgumentException e) {
            mLogger.warn("Requested Service {} is not supported by serviceFactory {}. Throwing MessageException.",
                    serviceClass.getName(), mServiceFactory);
            // The factory signals an unsupported service type with `IllegalArgumentException`, so
            // the request is classed as malformed.
            throw new SAgentMessageException(SAgentMessageException.Type.MALFORMED_MESSAGE, message, e);
        } catch (SAgentServiceFactory.AcquireingFailedException e) {
            mLogger.warn("Requested Service {} can not get from serviceFactory {}. Throwing MessageException.",
                    serviceClass.getName(), mServiceFactory);
            // A supported service that could not be acquired is a dispatch failure rather than a
            // bad request.
            throw new SAgentMessageException(SAgentMessageException.Type.DISPATCH_FAILED, message, e);
        }

        try {
            // `Method.invoke` throws `IllegalArgumentException` when the arguments do not fit the
            // parameters, and `InvocationTargetException` when the service itself throws.
            Object ret = method.invoke(service, args);
            mLogger.debug("invocation returns {}", ret);
            return new MethodReturnMessage(mim, ret);
        } catch (IllegalArgumentException e) {
            mLogger.warn("Requested method {} and argument(s) are not assignable, {}. Throwing MessageException.",
                    method, args);
            throw new SAgentMessageException(SAgentMessageException.Type.MALFORMED_MESSAGE, message, e);
        } catch (IllegalAccessException e) {
            mLogger.error("Requested method {} is not accessible.",
                    method);
            throw new SAgentMessageException(SAgentMessageException.Type.DISPATCH_FAILED, message, e);
        } catch (InvocationTargetException e) {
            mLogger.debug("invocation throws exception {}", e.getCause());
            // The cause is the service's own exception, returned as a reply so the caller can
            // rethrow it while `send` completes normally.
            return new MethodExceptionMessage(mim, e.getCause());
        }
    }

    @Override
    public void sendAsync(SAgentMessage message) throws SAgentMessageException {
        // This agent answers only synchronously through `send`, so asynchronous sending is
        // refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public SAgentMessage recieve(long timeout, TimeUnit unit) throws SAgentMessageException, TimeoutException {
        throw new UnsupportedOperationException();
    }
}
