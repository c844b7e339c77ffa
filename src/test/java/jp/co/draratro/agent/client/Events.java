package jp.co.draratro.agent.client;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObject;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;

/** Records every event posted on the model event bus, in posting order. */
public final class Events implements ModelEventObserver {
    private final List<ModelEventObject> mEvents = new ArrayList<>();

    public static Events record() {
        Events events = new Events();
        ModelEventBus.register(events);
        return events;
    }

    public void onEvent(ModelEventObject event) {
        synchronized (mEvents) {
            mEvents.add(event);
        }
    }

    /** The recorded events of the given class. */
    public <T> List<T> of(Class<T> type) {
        List<T> out = new ArrayList<>();
        synchronized (mEvents) {
            for (ModelEventObject e : mEvents) {
                if (type.isInstance(e)) {
                    out.add(type.cast(e));
                }
            }
        }
        return out;
    }

    /** Whether an event equal to the given one (enum events) or of the given type was posted. */
    public boolean has(Object eventOrType) {
        synchronized (mEvents) {
            for (ModelEventObject e : mEvents) {
                if (e == eventOrType || (eventOrType instanceof Class && ((Class<?>) eventOrType).isInstance(e))) {
                    return true;
                }
            }
        }
        return false;
    }
}
