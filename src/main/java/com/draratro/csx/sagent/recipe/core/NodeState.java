package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Life-cycle state of the current dialog node.
 */
public enum NodeState implements Transportable {

    /** Not invoked yet. */
    NEW,

    /** Invoked; the next input is analyzed. */
    INVOKED,

    /** Interrupted by another dialog; resumed next. */
    INTERRUPTED,

    /** Waiting for a reverse invoker result from the client. */
    WAITING_CLIENT,

    /** Waiting for an event. */
    WAITING_EVENT
}
