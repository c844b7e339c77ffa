package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Marks a state of the dialog in the presentation list, e.g. its end.
 */
public class StatePresentation extends BasePresentation {

    /**
     * The dialog state a StatePresentation marks.
     */
    public enum State implements Transportable {
        /** The dialog is finished. */
        DONE
    }

    private State mState;

    public StatePresentation(State state) {
        mState = state;
    }

    public State getState() {
        return mState;
    }
}
