/*
 * Holds a presentation's speech messages in two separate stores: one default list, and lists keyed
 * by locale. It also keeps a random id fixed at construction, a recipe function, a function state
 * and a response complexity. The default list is read through getMessages(). A locale list is
 * created by addMessage(Locale, ...) and must exist before getMessages(Locale) is called, or that
 * call throws. clearMessage() empties both stores, while clearMessage(Locale) drops one locale
 * only. The recipe function and state are kept in container objects and are set only from enum
 * constants.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.PresentationUUIDGenerator;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The Class BasePresentation.
 * 
 */
public class BasePresentation implements Presentation {

    /** The m presentation uuid. */
    private UUID mPresentationId = PresentationUUIDGenerator.generatePresentationId();

    /** The m messages. */
    private List<SpeechPresentationMessage> mSpeechMessages = new ArrayList<SpeechPresentationMessage>();

    /** The m messages per locale. */
    private Map<Locale, List<SpeechPresentationMessage>> mLocaleSpeechMessages = new HashMap<Locale, List<SpeechPresentationMessage>>();

    /** The m recipe function name */
    private RecipeFunctionInfo mRecipeFunctionInfo = new RecipeFunctionInfo();

    /** The m recipe function state */
    private RecipeFunctionStateInfo mRecipeFunctionStateInfo = new RecipeFunctionStateInfo();

    /** The m response complexity */
    private ResponseComplexity mResponseComplexity;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draratro.csx.sagent.recipe.common.presentation.Presentation#getPresentationUUID()
     */
    @Override
    public final UUID getPresentationUUID() {
        // The id is assigned once by the field initializer, so each instance keeps the same random
        // UUID for its whole life.
        return mPresentationId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.draratro.csx.sagent.recipe.common.presentation.Presentation#getMessages
     * ()
     */
    @Override
    public final List<SpeechPresentationMessage> getMessages() {
        // The backing list itself is returned, so changes a caller makes to it change this
        // presentation's default messages.
        return mSpeechMessages;
    }

    public final void addMessage(SpeechPresentationMessage message) {
        mSpeechMessages.add(message);
    }

    public final void clearMessage() {
        mSpeechMessages.clear();
        mLocaleSpeechMessages.clear();
    }

    @Override
    public final List<SpeechPresentationMessage> getMessages(Locale locale) {

        List<SpeechPresentationMessage> messages = mLocaleSpeechMessages.get(locale);

        // A locale with no entry throws instead of giving an empty list; hasMessages(locale) tells
        // whether this call will succeed.
        if (messages == null) {
            throw new IllegalStateException("Unsupported language.");
        }

        return messages;
    }

    public final void addMessage(Locale locale, SpeechPresentationMessage message) {

        List<SpeechPresentationMessage> messages = mLocaleSpeechMessages.get(locale);

        // The first message for a locale creates its list; the put below stores that new list, and
        // re-putting an existing list changes nothing.
        if (messages == null) {
            messages = new ArrayList<SpeechPresentationMessage>();
        }

        messages.add(message);

        mLocaleSpeechMessages.put(locale, messages);
    }

    public final void clearMessage(Locale locale) {
        // Once the key is gone, hasMessages(locale) is false and getMessages(locale) throws until
        // a message for that locale is added again.
        mLocaleSpeechMessages.remove(locale);
    }

    @Override
    public boolean hasMessages(Locale locale) {
        return mLocaleSpeechMessages.keySet().contains(locale);
    }

    @Override
    public RecipeFunction getRecipeFunction() {

        if (mRecipeFunctionInfo == null) {
            return null;
        }

        return mRecipeFunctionInfo.getRecipeFunction();
    }

    public void setRecipeFunction(RecipeFunction recipeFunction) {

        // A value that is not an enum constant, for example a plain class implementing
        // RecipeFunction, is ignored and the earlier function stays.
        if (!(recipeFunction instanceof Enum) || mRecipeFunctionInfo == null) {
            return;
        }

        mRecipeFunctionInfo.setRecipeFunction(recipeFunction);

    }

    @Override
    public RecipeFunctionState getRecipeFunctionState() {

        if (mRecipeFunctionStateInfo == null) {
            return null;
        }

        return mRecipeFunctionStateInfo.getRecipeFunctionState();
    }

    public void setRecipeFunctionState(RecipeFunctionState recipeFunctionState) {

        // Values that are not enum constants are ignored, leaving the earlier state in place.
        if (!(recipeFunctionState instanceof Enum) || mRecipeFunctionInfo == null) {
            return;
        }

        mRecipeFunctionStateInfo.setRecipeFunctionState(recipeFunctionState);

    }

    /**
     * Null until setResponseComplexity is first called, since the field has no initializer; after
     * that it cannot go back to null.
     */
    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    public void setResponseComplexity(ResponseComplexity responseComplexity) {
        // null is not allowed to set as ResponseComplexity
        Preconditions.checkNotNull(responseComplexity);
        this.mResponseComplexity = responseComplexity;
    }

}
