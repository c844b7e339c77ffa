package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Command of a common search presentation.
 */
public enum CommonCommandType implements Transportable {

    WEB_SEARCH;
}
