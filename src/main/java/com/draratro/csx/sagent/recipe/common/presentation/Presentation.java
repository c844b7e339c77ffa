package com.draratro.csx.sagent.recipe.common.presentation;

import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * What the agent says and shows for one step of a recipe.
 */
public interface Presentation {

    UUID getPresentationUUID();

    List<SpeechPresentationMessage> getMessages();

    /**
     * @throws IllegalStateException when the locale has no messages (see {@link #hasMessages(Locale)})
     */
    List<SpeechPresentationMessage> getMessages(Locale locale);

    boolean hasMessages(Locale locale);

    RecipeFunction getRecipeFunction();

    RecipeFunctionState getRecipeFunctionState();
}
