package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation.ErrorType;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

/**
 * Overloads accept plain text, ResourceMapper keys, a prebuilt DialogMessage or a generator. For
 * the ResourceMapper forms, silenceDuration and isRemarks can be given alongside.
 */
public interface Messages {

    /**
     * add plain message
     * plain message means that it dosen't have variable.
     *
     * @param message
     */
    void add(String message);

    /**
     * add plain message
     * plain message means that it dosen't have variable.
     *
     * @param message
     * @param silenceDuration
     * @param isRemarks
     */
    void add(String message, Long silenceDuration, Boolean isRemarks);

    /**
     * add plain message
     * plain message means that it dosen't have variable.
     *
     * @param message
     * @param silenceDuration
     * @param isRemarks
     * @param additionals
     */
    void add(String message, Long silenceDuration, Boolean isRemarks, String... additionals);

    /**
     * Plain text with extra strings, without silenceDuration or isRemarks.
     */
    void add(String message, String... additionals);

    /**
     * add {@link DialogMessage}
     *
     * @param dialogMessage
     */
    void add(DialogMessage dialogMessage);

    /**
     * The generator receives a DialogContext, so the message can depend on the context rather than
     * being fixed when add is called.
     */
    void add(DialogMessageGenerator generator);

    /**
     * add {@link ResourceMapper}
     *
     * @param resourceMapper
     */
    void add(ResourceMapper resourceMapper);

    /**
     * add {@link ResourceMapper}
     *
     * @param resourceMapper
     * @param silenceDuration
     * @param isRemarks
     */
    void add(ResourceMapper resourceMapper, Long silenceDuration, Boolean isRemarks);

    /**
     * add {@link ResourceMapper}
     * @param resourceMapper
     * @param silenceDuration
     * @param isRemarks
     * @param args
     */
    void add(ResourceMapper resourceMapper, Long silenceDuration, Boolean isRemarks, String... args);

    /**
     * add {@link ResourceMapper}
     *
     * @param resourceMapper
     * @param additionals
     */
    void add(ResourceMapper resourceMapper, String... additionals);

    /**
     * add {@link Presentation}
     *
     * @param presentation
     * @param message
     */
    void add(Presentation presentation, DialogMessage message);

    /**
     * add {@link Presentation} and {@code expressionKey}.
     *
     * @param presentation
     * @param expressionKey
     */
    void add(Presentation presentation, ResourceMapper expressionKey);

    /**
     * add {@link ErrorPresentation}
     *
     * @param errorType
     */
    void addError(ErrorType errorType);

    /**
     * add {@link ErrorPresentation} with {@link ErrorType} and {@code expressionKey}
     *
     * @param errorType
     * @param expressionKey
     */
    void addError(ErrorType errorType, ResourceMapper expressionKey);

    /**
     * add {@link ErrorPresentation} with {@link ErrorType} and {@code expressionKey}
     *
     * @param errorType
     * @param expressionKey
     * @param silenceDuration
     * @param isRemarks
     * @param args
     */
    void addError(ErrorType errorType, ResourceMapper expressionKey, Long silenceDuration, Boolean isRemarks, String... args);
    /**
     * add {@link ErrorPresentation} with {@link ErrorType} and {@link DialogMessage}
     *
     * @param errorType
     * @param message
     */
    public void addError(ErrorType errorType, DialogMessage message);

    void clear();

    /**
     * generator of {@link DialogMessage}.
     *
     */
    public interface DialogMessageGenerator {

        /**
         * generate a DialogMessage to present based on the given context
         *
         * @param context
         * @return
         */
        public DialogMessage generate(DialogContext context);
    }
}
