package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

/**
 * Request for preparing recipe manager.
 * </p>
 * Target event(s) is described by this request object.
 */
public class PrepareRequest extends InteractionRequest {

    /**
     * Kept as given and returned as is, so the caller and this object share one array.
     */
    private final Event[] mEvents;

    /**
     * Constructor.
     * @param events event(s)
     */
    public PrepareRequest(Event[] events) {
        mEvents = events;
    }

    /**
     * Gets event(s) to prepare.
     * @return event(s)
     */
    public Event[] getEvents() {
        return mEvents;
    }

    @Override
    public String toString() {
        // Prints only the events field, under the name "mEvents".
        return MoreObjects.toStringHelper(PrepareRequest.class)
                .add("mEvents", mEvents)
                .toString();
    }
}
