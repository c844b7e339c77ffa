package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Outcome of one dialog turn, returned by a node and carried back to the client.
 */
public enum DialogState implements Transportable {

    /** Go on with the next node in the same turn. */
    CONTINUE,

    /** The dialog is finished. */
    DONE,

    /** The dialog ended with an error. */
    ERROR,

    /** Waiting for the client to run a reverse invoker. */
    WAIT_CLIENT,

    /** Waiting for an event. */
    WAIT_EVENT,

    /** Interrupted by another dialog; resumed later. */
    WAIT_INTERRUPT,

    /** Handed over to another dialog; resumed later. */
    WAIT_TRAVERSE,

    /** Waiting for the user's next utterance. */
    WAIT_USER
}
