package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation.ErrorType;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface MoreMessages {

    /**
     * add plain message
     * plain message means that it dosen't have variable.
     *
     * @param sentence {@code Sentence} which should be presented
     */
    @SingleLanguageOnly
    void add(Sentence sentence);

    /**
     * add {@code Sentence}
     *
     * @param sentence    発話文
     * @param dispSentence use display
     */
    @SingleLanguageOnly
    void add(Sentence sentence, Sentence dispSentence);

    /**
     * add {@link MoreDialogMessage}
     *
     * @param moreDialogMessage
     */
    @SingleLanguageOnly
    void add(MoreDialogMessage moreDialogMessage);

    /**
     * Generator declares no method. A receiver can only use it after testing for SentenceGenerator
     * or MessageGenerator.
     */
    void add(Generator generator);

    /**
     * 更多言語対応文のResourceMapperマッピング
     *
     * @param resourceMapper
     */
    void add(ResourceMapper resourceMapper);

    /**
     * 更多言語対応文のResourceMapperマッピング
     *
     * @param resourceMapper TTS
     * @param dispResourceMapper
     */
    void add(ResourceMapper resourceMapper, ResourceMapper dispResourceMapper);

    /**
     * add {@link ErrorPresentation} with {@link ErrorType}
     *
     * @param errorType
     */
    void addError(ErrorType errorType);

    /**
     * add {@link ErrorPresentation} with {@link ErrorType} and {@code generator}
     *
     * @param errorType
     * @param generator
     */
    void addError(ErrorType errorType, Generator generator);

    /**
     * add {@link ErrorPresentation} with {@link ErrorType} and {@link MoreDialogMessage}
     *
     * @param errorType
     * @param message
     */
    @SingleLanguageOnly
    void addError(ErrorType errorType, MoreDialogMessage message);

    /**
     * add {@link Presentation} and {@code generator}.
     *
     * @param presentation
     * @param generator
     */
    void add(Presentation presentation, Generator generator);

    /**
     * add {@link Presentation} and {@link MoreDialogMessage}.
     *
     * @param presentation
     * @param message
     */
    @SingleLanguageOnly
    void add(Presentation presentation, MoreDialogMessage message);

    /**
     * Lets callers build a Sentence without holding the Resources instance that Sentence.builder
     * requires.
     */
    Sentence.Builder sentenceBuilder();

    /**
     * Lets callers build a MoreDialogMessage without holding the Resources instance that
     * MoreDialogMessage.builder requires.
     */
    MoreDialogMessage.Builder moreDialogMessageBuilder();

    /**
     * Generator of {@link Sentence} which will be converted into message expression key.
     *
     */
    public interface SentenceGenerator extends Generator {

        /**
         * generate a message to present based on the given context.
         *
         * @param context
         * @return
         */
        public Sentence generate(DialogContext context);
    }

    /**
     * generator of {@link MoreDialogMessage}.
     *
     */
    public interface MessageGenerator extends Generator {

        /**
         * generate a MoreDialogMessage to present based on the given context
         *
         * @param context
         * @return
         */
        public MoreDialogMessage generate(DialogContext context);
    }

    /**
     * Marker supertype shared by SentenceGenerator and MessageGenerator, so the add and addError
     * overloads can accept either.
     */
    public interface Generator {
    }

    /**
     * Annotation indicating a SingleLanguageOnly method.
     *
     */
    @Target(ElementType.METHOD)
    public @interface SingleLanguageOnly {
    }
}
