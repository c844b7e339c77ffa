/*
 * Turns dialog messages, plain strings, resource keys and error types into entries on the output
 * object of the dialog container held by the given context. Messages tied to a ResourceMapper are
 * completed from the context's resources before the output receives them, and the non-error
 * DialogMessage paths also stamp the message-key flag and component config item onto them. The
 * generator path builds one message for the current context and, for two specific component config
 * ids, one more per closed-caption locale, each from a locale-specific copy of the context. The
 * output, capabilities and context are fixed at construction; only the component config item can
 * change afterward.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettings;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.dialog.ClientCapabilities;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessage;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageBuilder;
import com.draratro.csx.sagent.recipe.core.dialog.Messages;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@link Messages} implementation that adds dialog outputs to the output of the
 * current dialog container.
 */
public final class MessagesImpl implements Messages {

    /**
     * Output of the container, taken once at construction; every add and clear call writes to this
     * same object.
     */
    private final DialogOutputObject mOutput;

    private final ClientCapabilities mClientCapabilities;

    private final DialogContextBase mDialogContextBase;

    /**
     * Mutable and possibly null, but it must be set before any DialogMessage goes through
     * add(DialogMessage), add(Presentation, DialogMessage) or addInternal.
     */
    private ComponentConfigItem mComponentConfigItem;

    MessagesImpl(final DialogContextBase dialogContextBase) {
        mOutput = dialogContextBase.getContainer().getOutput();
        mClientCapabilities = dialogContextBase.getClientCapabilities();
        mDialogContextBase = dialogContextBase;
    }

    MessagesImpl(final DialogContextBase dialogContextBase, final ComponentConfigItem componentConfigItem) {
        this(dialogContextBase);
        mComponentConfigItem = componentConfigItem;
    }

    /**
     * Messages added after this call carry the new item; messages already added keep the item that
     * was stamped on them.
     */
    void setComponentConfigItem(final ComponentConfigItem componentConfigItem) {
        mComponentConfigItem = componentConfigItem;
    }

    ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    @Override
    public void clear() {
        mOutput.clearMessages();
    }

    @Override
    public void add(final DialogMessage message) {
        // Resources fill a missing sentence and display text first, then key settings are applied,
        // so the message is complete when the output receives it.
        constructMessageUsingResources(message, mDialogContextBase);
        setMessageKeySettings(message);
        mOutput.addDialogMessage(message);
    }

    @Override
    public void add(final Presentation presentation, final DialogMessage message) {
        constructMessageUsingResources(message, mDialogContextBase);
        setMessageKeySettings(message);
        mOutput.addDialogMessage(presentation, message);
    }

    @Override
    public void add(final Presentation presentation, final ResourceMapper resourceMapper) {
        add(presentation, new DialogMessageBuilder().addResourceMapper(resourceMapper).build());
    }

    @Override
    public void add(final String dispAndTTSText) {
        // The plain-string overloads go straight to the output with no resource lookup and no
        // message-key settings, so they work even when no config item is set.
        mOutput.addSimpleMessage(dispAndTTSText);
    }

    @Override
    public void add(final String dispAndTTSText, final Long silenceDuration, final Boolean remarks) {
        mOutput.addSimpleMessage(dispAndTTSText, silenceDuration, remarks);
    }

    @Override
    public void add(final String dispAndTTSText, final String... sentenceArgs) {
        mOutput.addSimpleMessage(dispAndTTSText, sentenceArgs);
    }

    @Override
    public void add(final String dispAndTTSText, final Long silenceDuration, final Boolean remarks,
            final String... sentenceArgs) {
        mOutput.addSimpleMessage(dispAndTTSText, silenceDuration, remarks, sentenceArgs);
    }

    @Override
    public void add(final ResourceMapper resourceMapper) {
        // A freshly built message has no sentence, so addInternal looks it up from the mapper;
        // unlike add(DialogMessage), display text is not filled on this path.
        addInternal(new DialogMessageBuilder().addResourceMapper(resourceMapper).build());
    }

    @Override
    public void add(final ResourceMapper resourceMapper, final Long duration, final Boolean isSaid) {
        addInternal(new DialogMessageBuilder().addResourceMapper(resourceMapper).addSilenceDuration(duration)
                .addRemarks(isSaid).build());
    }

    @Override
    public void add(final ResourceMapper resourceMapper, final String... sentenceArguments) {
        addInternal(new DialogMessageBuilder().addResourceMapper(resourceMapper).addSentenceArgs(sentenceArguments)
                .build());
    }

    @Override
    public void add(final ResourceMapper resourceMapper, final Long duration,
            final Boolean isSaid, final String... sentenceArguments) {
        addInternal(new DialogMessageBuilder().addResourceMapper(resourceMapper).addSilenceDuration(duration)
                .addRemarks(isSaid).addSentenceArgs(sentenceArguments).build());
    }

    @Override
    public void addError(final ErrorPresentation.ErrorType errorType) {
        mOutput.addErrorMessage(errorType);
    }

    @Override
    public void addError(final ErrorPresentation.ErrorType errorType, final DialogMessage message) {
        // Error messages get their resources resolved but no message-key settings, so this path
        // does not need a config item.
        constructMessageUsingResources(message, mDialogContextBase);
        mOutput.addErrorMessage(errorType, message);
    }

    @Override
    public void addError(final ErrorPresentation.ErrorType errorType, final ResourceMapper mapper) {
        addErrorInternal(errorType, new DialogMessageBuilder().addResourceMapper(mapper).build());
    }

    @Override
    public void addError(final ErrorPresentation.ErrorType errorType, final ResourceMapper mapper, final Long duration,
            final Boolean isSaid, final String... sentenceArguments) {
        addErrorInternal(errorType, new DialogMessageBuilder().addResourceMapper(mapper)
                .addSilenceDuration(duration).addRemarks(isSaid).addSentenceArgs(sentenceArguments).build());
    }

    @Override
    public void add(final Messages.DialogMessageGenerator generator) {
        // The locale list depends only on the component config id, so it holds either US and JAPAN
        // or nothing.
        final List<Locale> locales = getClosedCaptionLocales();
        final Map<Locale, DialogMessage> messages;
        // The map stays null when there are no caption locales, so the output receives only the
        // single contextual message.
        if (locales.size() != 0) {
            messages = new HashMap<>();
            for (final Locale locale : locales) {
                // Each locale gets its own context copy, so the generator and the resource lookup
                // run in that locale; for US and JAPAN the map first holds two locale-specific
                // messages.
                final DialogContextBase localeDialogContextBase = mDialogContextBase.copyForLocale(locale);
                messages.put(locale, generateDialogMessage(localeDialogContextBase, generator));
            }
        }
        else {
            messages = null;
        }

        // The contextual message is generated after the per-locale ones and uses the original,
        // uncopied context.
        final DialogMessage dialogMessage = generateDialogMessage(mDialogContextBase, generator);

        if (messages != null) {
            // Example: with caption locales US and JAPAN and user speech locale JAPAN, the JAPAN
            // entry from the copied context is replaced and the map keeps two entries; with user
            // speech locale GERMANY a third entry is added.
            final Locale userSpeechLocale = mDialogContextBase.getContainer().getClientAppInfo()
                    .getLocaleForUserSpeech();
            // Overwrite the messages for user speech locale by contextual message
            messages.put(userSpeechLocale, dialogMessage);
        }

        mOutput.addDialogMessage(dialogMessage, messages);
    }

    /**
     * Runs the generator and completes its result from the same context's resources, so a locale
     * copy resolves resource keys in its own locale.
     */
    private static DialogMessage generateDialogMessage(final DialogContextBase dialogContextBase,
            final Messages.DialogMessageGenerator generator) {
        final DialogMessage dialogMessage = generator.generate(dialogContextBase);
        constructMessageUsingResources(dialogMessage, dialogContextBase);
        return dialogMessage;
    }

    private void setMessageKeySettings(final DialogMessage message) {
        // Guava throws IllegalStateException here when no config item has been set.
        Preconditions.checkState(mComponentConfigItem != null);
        // The flag is true only when the client setting equals exactly "SETTING_ENABLE"; null or
        // any other value turns message keys off.
        message.setMessageKeyEnabled("SETTING_ENABLE".equals(mClientCapabilities
                .getCommonDialogSetting(CommonDialogSettings.MESSAGE_KEY_ENABLED)));
        message.setComponentConfigItem(mComponentConfigItem);
    }

    private void addInternal(final DialogMessage message) {
        // A sentence the caller already set is kept; a lookup happens only when a mapper exists
        // and the sentence is still null.
        if (message.getResourceMapper() != null && message.getSentence() == null) {
            final String sentence = mDialogContextBase.getResources().get(message.getResourceMapper());
            message.setSentence(sentence);
        }
        setMessageKeySettings(message);
        mOutput.addDialogMessage(message);
    }

    private void addErrorInternal(final ErrorPresentation.ErrorType errorType, final DialogMessage message) {
        if (message.getResourceMapper() != null && message.getSentence() == null) {
            final String sentence = mDialogContextBase.getResources().get(message.getResourceMapper());
            message.setSentence(sentence);
        }
        mOutput.addErrorMessage(errorType, message);
    }

    private static void constructMessageUsingResources(final DialogMessage message,
            final DialogContextBase dialogContextBase) {
        // The TTS sentence is taken from the mapper only when it is still null, so a
        // caller-supplied sentence wins.
        if (message.getResourceMapper() != null) {
            if (message.getSentence() == null) {
                // Set TTS using ResourceMapper
                message.setSentence(dialogContextBase.getResources().get(message.getResourceMapper()));
            }
            // When sentence variables are present and no display text was given, display text
            // stays null at this step.
            if ((message.getDispText() == null) && (message.getSentenceVariables() == null)) {
                // Set disp text using only ResourceMapper when no variables are set in sentence
                message.setDispText(dialogContextBase.getResources().get(message.getResourceMapper()));
            }
        }
        // The display mapper is applied last and unconditionally, so it replaces any display text
        // set earlier, including one just copied from the TTS mapper.
        if (message.getDispResourceMapper() != null) {
            // Set disp text using only disp ResourceMapper
            message.setDispText(dialogContextBase.getResources().get(message.getDispResourceMapper()));
        }
    }

    /**
     * Compares the component config id's name with two literal ids; any other id gives an empty
     * list, which turns off per-locale generation in add(generator).
     */
    private List<Locale> getClosedCaptionLocales() {
        final String componentConfigId = mDialogContextBase.getComponentConfigId().getName();

        if ("ooy_2".equals(componentConfigId) || "ooykmegumi_1".equals(componentConfigId)) {
            return Arrays.asList(Locale.US, Locale.JAPAN);
        }
        else {
            return Collections.emptyList();
        }
    }
}
