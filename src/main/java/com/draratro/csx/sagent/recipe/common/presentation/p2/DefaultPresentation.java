package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * The fallback answer when no recipe took the utterance (p2).
 */
public class DefaultPresentation extends BasePresentation {

    /** Whether a sound is played before the answer. */
    private boolean mPreSound;

    public boolean isPreSound() {
        return mPreSound;
    }
}
