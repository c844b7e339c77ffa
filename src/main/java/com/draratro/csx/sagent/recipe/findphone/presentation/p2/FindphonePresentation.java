package com.draratro.csx.sagent.recipe.findphone.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Answer of the find-phone recipe (p2).
 */
public class FindphonePresentation extends BasePresentation {
}
