/*
 * Collects one dialog turn's output: a state that defaults to DONE, a recognition-inhibited flag,
 * an ordered list of presentations each wrapped in its own container, and an optional
 * reverse-invoker object. The add methods build a simple, error or caller-supplied presentation
 * from plain strings or DialogMessage objects and append it through addPresentation. DialogMessage
 * input passes through createSpeechMessage, which applies variable substitution and message keys.
 * getMessages flattens the non-remark speech messages of all presentations, in order, into new
 * message objects. clone copies each container, so the copy can be changed without affecting this
 * output.
 */
package com.draratro.csx.sagent.recipe.core.dialog.internal;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.container.ReverseInvokerContainer;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessage;
import com.draratro.csx.sagent.recipe.core.dialog.DialogOutput;
import com.draratro.csx.sagent.recipe.core.dialog.Dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DialogOutputObject implements DialogOutput {

    private DialogState mState = DialogState.DONE;

    private boolean mIsRecognitionInhibited;

    /**
     * Order of addition is order of output. clearMessages and clearPresentation both empty it.
     */
    private List<PresentationContainer> mPresentationContainers = new ArrayList<PresentationContainer>();

    private ReverseInvokerContainer mReverseInvokerContainer;

    public void setState(DialogState state) {
        mState = state;
    }

    public DialogState getState() {
        return mState;
    }

    public void setRecognitionInhibited(boolean isRecognitionInhibited) {
        mIsRecognitionInhibited = isRecognitionInhibited;
    }

    public boolean isRecognitionInhibited() {
        return mIsRecognitionInhibited;
    }

    /**
     * Remark messages are skipped. Each remaining message is rebuilt from its sentence, display
     * text and message key, so its other fields are not carried over and display text args are
     * passed as null.
     */
    public List<SpeechPresentationMessage> getMessages() {
        List<SpeechPresentationMessage> messages = new ArrayList<>();
        for (PresentationContainer container : mPresentationContainers) {
            List<SpeechPresentationMessage> initialMessages =
                    container.getPresentation().getMessages();
            if (!initialMessages.isEmpty()) {
                for (SpeechPresentationMessage message : initialMessages) {
                    if (!message.isRemarks()) {
                        SpeechPresentationMessage newMessage =
                                new SpeechPresentationMessage(message.getSentence());
                        newMessage.setDispText(message.getDispText(), null);
                        newMessage.setMessageKey(message.getMessageKey());
                        messages.add(newMessage);
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Unlike the no-argument form, this skips presentations with no messages for the locale and
     * does not copy the message key.
     */
    public List<SpeechPresentationMessage> getMessages(Locale locale) {
        List<SpeechPresentationMessage> messages = new ArrayList<>();
        for (PresentationContainer container : mPresentationContainers) {
            if (container.getPresentation().hasMessages(locale)) {
                List<SpeechPresentationMessage> initialMessages =
                        container.getPresentation().getMessages(locale);
                for (SpeechPresentationMessage message : initialMessages) {
                    if (!message.isRemarks()) {
                        SpeechPresentationMessage newMessage =
                                new SpeechPresentationMessage(message.getSentence());
                        newMessage.setDispText(message.getDispText(), null);
                        messages.add(newMessage);
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Stops at the first presentation with messages for the locale, and returns false for an empty
     * list.
     */
    public boolean hasMessages(Locale locale) {
        for (PresentationContainer container : mPresentationContainers) {
            if (container.getPresentation().hasMessages(locale)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same effect as clearPresentation.
     */
    public void clearMessages() {
        mPresentationContainers.clear();
    }

    public void addDialogMessage(DialogMessage dialogMessage) {
        // Each call adds a new single-message presentation. The Arrays.asList result is wrapped in
        // an ArrayList so the message list can still grow.
        SimplePresentation presentation = new SimplePresentation();
        SpeechPresentationMessage speechMessage = createSpeechMessage(dialogMessage);
        presentation.setSpeechMessages(new ArrayList<>(Arrays.asList(speechMessage)));
        addPresentation(presentation);
    }

    public void addDialogMessage(Presentation presentation, DialogMessage dialogMessage) {
        // Guava's checkArgument throws IllegalArgumentException unless the presentation is a
        // BasePresentation.
        Preconditions.checkArgument(presentation instanceof BasePresentation);
        BasePresentation basePresentation = (BasePresentation) presentation;
        basePresentation.addMessage(createSpeechMessage(dialogMessage));
        // The caller's presentation is appended as is, so passing the same one twice puts it in
        // the list twice, carrying both messages each time.
        addPresentation(basePresentation);
    }

    public void addDialogMessage(DialogMessage dialogMessage,
            Map<Locale, DialogMessage> localizeDialogMessages) {
        SimplePresentation presentation = new SimplePresentation();
        // The default message comes first, then one message per locale entry. A null map adds only
        // the default.
        presentation.addMessage(createSpeechMessage(dialogMessage));
        if (localizeDialogMessages != null) {
            for (Map.Entry<Locale, DialogMessage> entry : localizeDialogMessages.entrySet()) {
                SpeechPresentationMessage speechMessage = createSpeechMessage(entry.getValue());
                presentation.addMessage(entry.getKey(), speechMessage);
            }
        }
        addPresentation(presentation);
    }

    public void addSimpleMessage(String sentence) {
        // Uses a zero duration and no remark flag.
        addPresentation(createSimplePresentation(sentence, 0L, false));
    }

    public void addSimpleMessage(String sentence, Long duration, Boolean isRemark) {
        addPresentation(createSimplePresentation(sentence, duration, isRemark));
    }

    public void addSimpleMessage(String sentence, String... sentenceArgs) {
        // The sentence args array is passed on without a copy, with a zero duration and no remark
        // flag.
        SpeechPresentationMessage message =
                new SpeechPresentationMessage(sentence, sentenceArgs, 0L, false, null);
        SimplePresentation presentation = new SimplePresentation();
        presentation.setSpeechMessages(new ArrayList<>(Arrays.asList(message)));
        addPresentation(presentation);
    }

    public void addSimpleMessage(String sentence, Long duration, Boolean isRemark,
            String... sentenceArgs) {
        // The args are copied, so later changes to the caller's array do not reach the message.
        String[] localizedArgs =
                sentenceArgs != null ? Arrays.copyOf(sentenceArgs, sentenceArgs.length) : null;
        SpeechPresentationMessage message =
                new SpeechPresentationMessage(sentence, localizedArgs, duration, isRemark, null);
        SimplePresentation presentation = new SimplePresentation();
        presentation.setSpeechMessages(new ArrayList<>(Arrays.asList(message)));
        addPresentation(presentation);
    }

    private SimplePresentation createSimplePresentation(String sentence, Long duration,
            Boolean isRemark) {
        SimplePresentation presentation = new SimplePresentation();
        SpeechPresentationMessage message =
                new SpeechPresentationMessage(sentence, duration, isRemark, null);
        presentation.setSpeechMessages(new ArrayList<>(Arrays.asList(message)));
        return presentation;
    }

    public void addErrorMessage(ErrorPresentation.ErrorType errorType) {
        // Adds an error presentation with no speech message.
        addPresentation(new ErrorPresentation(errorType));
    }

    public void addErrorMessage(ErrorPresentation.ErrorType errorType, DialogMessage dialogMessage) {
        ErrorPresentation presentation = new ErrorPresentation(errorType);
        presentation.addMessage(createSpeechMessage(dialogMessage));
        addPresentation(presentation);
    }

    public void addErrorMessage(ErrorPresentation.ErrorType errorType, String message, Long duration,
            Boolean isRemark, String... translateArgs) {
        // The translate args are copied for the same reason as in addSimpleMessage.
        String[] localizedArgs =
                translateArgs != null ? Arrays.copyOf(translateArgs, translateArgs.length) : null;
        SpeechPresentationMessage speechMessage =
                new SpeechPresentationMessage(message, localizedArgs, duration, isRemark, null);
        ErrorPresentation presentation = new ErrorPresentation(errorType);
        presentation.addMessage(speechMessage);
        addPresentation(presentation);
    }

    public List<PresentationContainer> getPresentationContainers() {
        // Returns the live list, so callers' additions or removals change this output directly.
        return mPresentationContainers;
    }

    public void addPresentation(Presentation presentation) {
        // Each presentation gets its own new container, even when the same presentation is added
        // twice.
        PresentationContainer presentationContainer = new PresentationContainer();
        presentationContainer.setPresentation(presentation);
        mPresentationContainers.add(presentationContainer);
    }

    public void clearPresentation() {
        mPresentationContainers.clear();
    }

    public Object getReverseInvokerInput() {
        return mReverseInvokerContainer == null ? null : mReverseInvokerContainer.getObject();
    }

    public void setReverseInvokerInput(Object object) {
        // The container is created lazily, so input can be set before any container is assigned;
        // an existing container is reused.
        if (mReverseInvokerContainer == null) {
            mReverseInvokerContainer = new ReverseInvokerContainer();
        }
        mReverseInvokerContainer.setObject(object);
    }

    public void clearReverseInvoker() {
        mReverseInvokerContainer = null;
    }

    public ReverseInvokerContainer getReverseInvokerContainer() {
        return this.mReverseInvokerContainer;
    }

    public void setReverseInvokerContainer(ReverseInvokerContainer reverseInvokerContainer) {
        this.mReverseInvokerContainer = reverseInvokerContainer;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{state:");
        builder.append(mState);
        builder.append(",isRecognitionInhibited:");
        builder.append(mIsRecognitionInhibited);
        builder.append(",presentationContainers:");
        builder.append(mPresentationContainers);
        builder.append(",reverseInvokerContainer:");
        builder.append(mReverseInvokerContainer);
        return builder.toString();
    }

    @Override
    public DialogOutputObject clone() {

        // Builds a fresh object instead of using super.clone, so the copy gets its own list.
        DialogOutputObject newObject = new DialogOutputObject();
        newObject.mState = mState;
        newObject.mIsRecognitionInhibited = mIsRecognitionInhibited;
        // Order is kept, each container is cloned, and null entries stay null.
        for (PresentationContainer presentationContainer : mPresentationContainers) {
            newObject.mPresentationContainers.add(presentationContainer == null ? null : presentationContainer
                    .clone());
        }
        newObject.mReverseInvokerContainer = mReverseInvokerContainer == null ? null : mReverseInvokerContainer
                .clone();

        return newObject;
    }

    private void setMessageKey(SpeechPresentationMessage speechMessage,
            DialogMessage dialogMessage) {
        // The key is only attached when the DialogMessage enables it.
        if (dialogMessage.isMessageKeyEnabled()) {
            Dialogs.addMessageKey(speechMessage, dialogMessage);
        }
    }

    private SpeechPresentationMessage createSpeechMessage(DialogMessage dialogMessage) {
        // The passed DialogMessage is changed in place: its sentence and display text are replaced
        // with the substituted text. Reusing the same message therefore runs substitution again on
        // text already replaced.
        if (dialogMessage.getSentenceVariables() != null) {
            dialogMessage.setSentence(PresentationUtil.replaceSentence(dialogMessage.getSentence(),
                    dialogMessage.getSentenceVariables()));
        }
        if (dialogMessage.getDispTextVariables() != null) {
            dialogMessage.setDispText(PresentationUtil.replaceSentence(dialogMessage.getDispText(),
                    dialogMessage.getDispTextVariables()));
        }
        SpeechPresentationMessage speechMessage =
                new SpeechPresentationMessage(dialogMessage.getSentence(),
                        dialogMessage.getSentenceArgs(), dialogMessage.getSilenceDuration(),
                        dialogMessage.getIsRemarks(), null);
        // The display text and its args are set after construction, since the constructor takes
        // only the sentence, its args, duration and remark flag.
        speechMessage.setDispText(dialogMessage.getDispText(), dialogMessage.getDispTextArgs());
        setMessageKey(speechMessage, dialogMessage);
        return speechMessage;
    }
}
