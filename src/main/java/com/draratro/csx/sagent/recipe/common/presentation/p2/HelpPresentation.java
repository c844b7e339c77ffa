package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Answer of the help recipe (p2); its messages and recipe function tell what is shown.
 */
public class HelpPresentation extends BasePresentation {
}
