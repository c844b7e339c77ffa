package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Request object which describes "what" should be started.
 * </p>
 * e.g. open recipe manager, start recognition, and have recipe manager process an event object.
 */
public abstract class InteractionRequest {

    @Override
    public String toString() {
        // Uses the runtime class, so a subclass without its own toString prints its own simple
        // name with no fields.
        return MoreObjects.toStringHelper(this.getClass()).toString();
    }
}
