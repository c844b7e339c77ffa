package jp.co.draratro.agent.client.model.notification.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the notification objects: each one gets its own id when built.
 */
public abstract class BaseNotificationObject implements NotificationObject {

    private static final AtomicLong sNextId = new AtomicLong();

    private final String mId;

    protected BaseNotificationObject() {
        mId = String.valueOf(sNextId.incrementAndGet());
    }

    @Override
    public String getId() {
        return mId;
    }
}
