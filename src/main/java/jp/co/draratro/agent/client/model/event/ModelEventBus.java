package jp.co.draratro.agent.client.model.event;

import de.greenrobot.event.EventBus;

/**
 * Model event bus.
 */
public final class ModelEventBus {

    private ModelEventBus() {
        // no instances.
    }

    /**
     * Register model observer.
     *
     * @param observer ModelEventObserver.
     */
    public static void register(final ModelEventObserver observer) {
        // Registering an observer twice is a no-op instead of reaching EventBus.register a second
        // time.
        if (EventBus.getDefault().isRegistered(observer)) {
            return;
        }
        EventBus.getDefault().register(observer);
    }

    /**
     * Unregister model observer.
     *
     * @param observer ModelEventObserver.
     */
    public static void unregister(final ModelEventObserver observer) {
        EventBus.getDefault().unregister(observer);
    }

    /**
     * Post model event object.
     *
     * @param object ModelEventObject.
     */
    public static void post(final ModelEventObject object) {
        // Posts on the process-wide default EventBus, so every registered observer with a matching
        // handler receives it.
        EventBus.getDefault().post(object);
    }
}
