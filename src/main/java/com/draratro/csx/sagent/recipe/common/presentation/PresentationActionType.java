package com.draratro.csx.sagent.recipe.common.presentation;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Whether a presentation only shows its content or asks the client to act on it.
 */
public enum PresentationActionType implements Transportable {

    SHOW,
    EXECUTE;
}
