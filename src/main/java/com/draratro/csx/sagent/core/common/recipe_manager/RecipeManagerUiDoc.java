package com.draratro.csx.sagent.core.common.recipe_manager;

/**
 * UiDoc String for RecipeManager
 */
public final class RecipeManagerUiDoc extends RecipeManagerInput
{
    /** ClassName part of UiDoc */
    private String mClassName;

    /** Object part of UiDoc. Object should be compressed. */
    private String mObject;

    /**
     * Constructs an instance of {@link RecipeManagerUiDoc}.
     * 
     * @param className
     *            className of UiDoc
     * @param object
     *            object of UiDoc. Object should be compressed.
     * @param sentenceUniqueId
     *            SentenceUniqueId string. Should not be null.
     * @param interactionId
     *            Interaction ID. It should be actual interaction ID string when interaction is on. Null otherwise.
     */
    public RecipeManagerUiDoc(final String className, final String object, final String sentenceUniqueId,
            final String interactionId)
    {
        super(sentenceUniqueId, interactionId);

        mClassName = className;
        // The object string is stored as given; nothing here compresses it.
        mObject = object;
    }

    /**
     * Returns className part of UiDoc.
     * 
     * @return {@link #mClassName}.
     */
    public String getClassName()
    {
        return mClassName;
    }

    /**
     * Returns object(compressed) part of UiDoc.
     * 
     * @return {@link #mObject}.
     */
    public String getObject()
    {
        return mObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Format is the base fields, then className and object, each after a colon; a null field
        // prints as "null".
        return new StringBuilder(super.toString() + ":" + mClassName + ":" + mObject).toString();
    }
}
