package com.draratro.csx.sagent.recipe.core.resource;

import java.util.ArrayList;

/**
 * The lines of one extra resource file, each divided by its {@link ExtraResourceControl}.
 */
public class ExtraResource extends ArrayList<ExtraResourceLine> {

    private static final long serialVersionUID = 1L;
}
