/*
 * Immutable user act holding one Event, exposed through getEvent and printed by toString.
 */
package jp.co.draratro.agent.client.model.dialog.user_act;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

/**
 * User act event.
 */
public class UserActEvent implements UserAct {

    private final Event mEvent;

    /**
     * Constructor.
     *
     * @param event mEvent.
     */
    public UserActEvent(Event event) {
        // checkNotNull throws NullPointerException for a null event, so getEvent never returns
        // null.
        mEvent = Preconditions.checkNotNull(event);
    }

    /**
     * Get event.
     *
     * @return Event.
     */
    public Event getEvent() {
        return mEvent;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(UserActEvent.class)
                .add("mEvent", mEvent)
                .toString();
    }
}
