package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Closing words after the news were read (p2).
 */
public class NewsEndingPresentation extends BasePresentation {
}
