/*
 * Builds speech presentations from sentences, resource keys or generators and adds them to the
 * output of the context's container. Each MoreDialogMessage becomes a SpeechPresentationMessage
 * with the replaced TTS text, optional display text and, when the client enables message keys, a
 * message key carrying its variables. Generator-based adds produce one message from the current
 * context plus one per closed-caption locale read from the client capabilities, each generated
 * from a locale-specific copy of the context. The message-key setting is read from the
 * capabilities on each add, and the component config item is passed along unchecked and may be
 * null.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.google.common.base.Strings;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettings;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.recipe.core.dialog.ClientCapabilities;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.core.dialog.Dialogs;
import com.draratro.csx.sagent.recipe.core.dialog.MessageVariableKey;
import com.draratro.csx.sagent.recipe.core.dialog.MoreDialogMessage;
import com.draratro.csx.sagent.recipe.core.dialog.MoreMessages;
import com.draratro.csx.sagent.recipe.core.dialog.Sentence;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.LocaleUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoreMessagesImpl implements MoreMessages {

    private final Logger mLogger = LoggerFactory.getLogger(MoreMessagesImpl.class);

    private final DialogOutputObject mOutput;

    private final ClientCapabilities mClientCapabilities;

    private final DialogContextBase mDialogContextBase;

    /**
     * May be null; it is passed as is to Dialogs.createMessageKey whenever message keys are
     * enabled.
     */
    private ComponentConfigItem mComponentConfigItem;

    MoreMessagesImpl(final DialogContextBase dialogContextBase) {
        mOutput = dialogContextBase.getContainer().getOutput();
        mClientCapabilities = dialogContextBase.getClientCapabilities();
        mDialogContextBase = dialogContextBase;
    }

    MoreMessagesImpl(final DialogContextBase dialogContextBase, final ComponentConfigItem componentConfigItem) {
        this(dialogContextBase);
        mComponentConfigItem = componentConfigItem;
    }

    void setComponentConfigItem(final ComponentConfigItem componentConfigItem) {
        mComponentConfigItem = componentConfigItem;
    }

    ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    @Override
    public void add(final Generator generator) {
        // Uses a new SimplePresentation as the container, so generator messages still get
        // multi-language handling.
        add(new SimplePresentation(), generator);
    }

    @Override
    public void add(final ResourceMapper resourceKey) {
        // Wrapping the key in a generator defers the resource lookup to each context it runs in,
        // so every caption locale resolves the key in its own language.
        add(new MessageGenerator() {

            @Override
            public MoreDialogMessage generate(final DialogContext context) {
                return context.getMoreMessages().moreDialogMessageBuilder().addSentence(resourceKey).build();
            }
        });
    }

    @Override
    public void add(final ResourceMapper ttsResourceKey, final ResourceMapper dispResourceKey) {
        add(new MessageGenerator() {

            @Override
            public MoreDialogMessage generate(final DialogContext context) {
                return context.getMoreMessages().moreDialogMessageBuilder().addSentence(ttsResourceKey)
                        .addDispSentence(dispResourceKey).build();
            }
        });
    }

    @Override
    public void add(final Sentence sentence) {
        // Unlike the ResourceMapper overloads, a ready Sentence is built once with this context's
        // resources and added without any per-locale copies.
        add(moreDialogMessageBuilder().addSentence(sentence).build());
    }

    @Override
    public void add(final Sentence ttsSentence, final Sentence dispSentence) {
        add(moreDialogMessageBuilder().addSentence(ttsSentence).addDispSentence(dispSentence).build());
    }

    @Override
    public void add(final MoreDialogMessage message) {
        // Each message added this way becomes its own single-message SimplePresentation.
        final SimplePresentation presentation = new SimplePresentation(Collections.singletonList(createPresentationMessage(
                message, isMessageKeyEnabled(), mComponentConfigItem)));
        mOutput.addPresentation(presentation);
    }

    @Override
    public void add(final Presentation presentation, final MoreDialogMessage message) {
        // The presentation must be a BasePresentation or the cast throws ClassCastException; the
        // message is appended to the caller's presentation, which is then added to the output.
        final BasePresentation basePresentation = (BasePresentation) presentation;
        basePresentation.addMessage(createPresentationMessage(message, isMessageKeyEnabled(), mComponentConfigItem));
        mOutput.addPresentation(basePresentation);
    }

    @Override
    public void add(final Presentation presentation, final Generator generator) {
        // Same cast rule; all locale messages are attached before the presentation reaches the
        // output.
        addMultiLanguageMessages((BasePresentation) presentation, generator);
        mOutput.addPresentation(presentation);
    }

    @Override
    public void addError(final ErrorPresentation.ErrorType errorType) {
        // With no message given, the error presentation is added without any message added here.
        final ErrorPresentation errorPresentation = new ErrorPresentation(errorType);
        mOutput.addPresentation(errorPresentation);
    }

    @Override
    public void addError(final ErrorPresentation.ErrorType errorType, final MoreDialogMessage message) {
        // Error overloads reuse the presentation paths, so error messages get the same conversion
        // and locale handling as normal ones.
        add(new ErrorPresentation(errorType), message);
    }

    @Override
    public void addError(final ErrorPresentation.ErrorType errorType, final Generator generator) {
        add(new ErrorPresentation(errorType), generator);
    }

    @Override
    public Sentence.Builder sentenceBuilder() {
        // Builders are bound to this context's resources, so keys resolve in this context's
        // locale.
        return Sentence.builder(mDialogContextBase.getResources());
    }

    @Override
    public MoreDialogMessage.Builder moreDialogMessageBuilder() {
        return MoreDialogMessage.builder(mDialogContextBase.getResources());
    }

    private static SpeechPresentationMessage createPresentationMessage(final MoreDialogMessage message,
            final boolean isMessageKeyEnabled, final ComponentConfigItem componentConfigItem) {
        // The TTS sentence must be non-null because its replaced text is read unconditionally; the
        // display sentence is optional.
        final Sentence ttsSentence = message.getSentence();
        final Sentence dispSentence = message.getDispSentence();
        final SpeechPresentationMessage result = new SpeechPresentationMessage(ttsSentence.getReplacedSentence(),
                message.getSilenceDurationMillis(), null, null);
        if (dispSentence != null) {
            result.setDispText(dispSentence.getReplacedSentence(), null);
        }
        // The key is built from the TTS sentence only and can be null when that sentence carries
        // no resource key.
        if (isMessageKeyEnabled) {
            result.setMessageKey(createMessageKey(ttsSentence, componentConfigItem));
        }
        return result;
    }

    private static MessageKey createMessageKey(final Sentence sentence,
            final ComponentConfigItem componentConfigItem) {
        final ResourceMapper sentenceKey = sentence.getSentenceKey();
        // Sentences with no resource key get no message key.
        if (sentenceKey == null) {
            return null;
        }
        final MessageKey.Builder builder = MessageKey.builder(Dialogs.createMessageKey(componentConfigItem,
                sentenceKey));
        Map<MessageVariableKey, Sentence> variables = sentence.getVariables();
        if (variables != null) {
            // Each variable is appended under its enum constant name with its replaced text, in
            // the map's iteration order.
            for (Map.Entry<MessageVariableKey, Sentence> value : variables.entrySet()) {
                builder.appendVariable(value.getKey().name(), value.getValue().getReplacedSentence());
            }
        }
        return builder.build();
    }

    private boolean isMessageKeyEnabled() {
        // True only when the setting equals exactly "SETTING_ENABLE".
        return "SETTING_ENABLE".equals(mClientCapabilities
                .getCommonDialogSetting(CommonDialogSettings.MESSAGE_KEY_ENABLED));
    }

    private void addMultiLanguageMessages(final BasePresentation presentation, final Generator generator) {
        // Read once so every locale's message in this call uses the same setting.
        final boolean isMessageKeyEnabled = isMessageKeyEnabled();
        final List<Locale> locales = getClosedCaptionLocales();
        if (locales.size() != 0) {
            for (final Locale locale : locales) {
                // Each caption locale gets a message generated from a context copy for that locale
                // and stored under that locale.
                final DialogContextBase localeDialogContextBase = mDialogContextBase.copyForLocale(locale);
                presentation.addMessage(locale, generateDialogMessage(localeDialogContextBase, generator,
                        isMessageKeyEnabled, mComponentConfigItem));
            }
        }

        // The contextual message from the original context is added without a locale.
        final SpeechPresentationMessage dialogMessage = generateDialogMessage(mDialogContextBase, generator,
                isMessageKeyEnabled, mComponentConfigItem);

        presentation.addMessage(dialogMessage);

        // Example: with caption locales US and JAPAN and user speech locale GERMANY, the
        // contextual message is also stored under GERMANY; with user speech locale US the US entry
        // from the copied context stays and nothing more is added.
        if (locales.size() != 0) {
            final Locale userSpeechLocale = mDialogContextBase.getContainer().getClientAppInfo()
                    .getLocaleForUserSpeech();
            if (!locales.contains(userSpeechLocale)) {
                // Add the contextual message for the user speech locale when it is not a closed caption locale
                presentation.addMessage(userSpeechLocale, dialogMessage);
            }
        }
    }

    private static SpeechPresentationMessage generateDialogMessage(final DialogContextBase dialogContextBase,
            final Generator generator, final boolean isMessageKeyEnabled, final ComponentConfigItem componentConfigItem) {
        final MessageGenerator messageGenerator;
        // A SentenceGenerator is wrapped so its Sentence becomes a message built with the passed
        // context's builder; a generator of neither kind fails the cast below with
        // ClassCastException.
        if (generator instanceof SentenceGenerator) {
            final SentenceGenerator sentenceGenerator = (SentenceGenerator) generator;
            messageGenerator = new MessageGenerator() {

                @Override
                public MoreDialogMessage generate(final DialogContext context) {
                    return context.getMoreMessages().moreDialogMessageBuilder()
                            .addSentence(sentenceGenerator.generate(context)).build();
                }
            };
        }
        else {
            messageGenerator = (MessageGenerator) generator;
        }
        return createPresentationMessage(messageGenerator.generate(dialogContextBase), isMessageKeyEnabled,
                componentConfigItem);
    }

    private List<Locale> getClosedCaptionLocales() {
        // The setting lists locale tags separated by "|"; a null or empty value gives no caption
        // locales.
        final String closedCaption = mClientCapabilities.getCommonDialogSetting(CommonDialogSettings.CLOSED_CAPTION_LANGUAGES);
        if (!Strings.isNullOrEmpty(closedCaption)) {
            // Example: "en-US|ja-JP" splits into "en-US" and "ja-JP", hyphens become underscores,
            // and toLocale yields Locale.US and Locale.JAPAN, both kept.
            final String[] strLocales = closedCaption.split("\\|");
            final List<Locale> locales = new ArrayList<>();
            for (final String str : strLocales) {
                try {
                    // A malformed entry throws IllegalArgumentException and is logged and skipped;
                    // a well-formed but unsupported locale is dropped silently, and duplicates are
                    // kept.
                    final Locale locale = LocaleUtils.toLocale(str.replace("-", "_"));
                    if (isValidLocale(locale)) {
                        locales.add(locale);
                    }
                }
                catch (final IllegalArgumentException e) {
                    mLogger.info("Illegal closed caption setting {}", str);
                }
            }
            return locales;
        }
        else {
            return Collections.emptyList();
        }
    }

    private boolean isValidLocale(final Locale locale) {
        // Equality needs both language and country to match, so a bare "de" is rejected while
        // "de_DE" is accepted.
        final Locale[] supportedLocales = new Locale[] { Locale.GERMANY, Locale.UK, Locale.US, new Locale("es", "ES"),
                Locale.FRANCE, Locale.ITALY, new Locale("ru", "RU"), Locale.JAPAN };
        for (final Locale sup : supportedLocales) {
            if (sup.equals(locale)) {
                return true;
            }
        }
        return false;
    }

}
