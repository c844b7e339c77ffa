/*
 * Mutable holder for one dialog turn's input: the recognized sentence or sentences, their id, a
 * control command, event data, a UI document and a reverse-invoker object. Callers fill it through
 * the setters and read it through the DialogInput getters. Events live in two forms, a single
 * legacy string and a map, and getEvent folds the string into the map under "EVENT_TYPE". clone
 * copies the array, map and containers but shares the control command.
 */
package com.draratro.csx.sagent.recipe.core.dialog.internal;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.ControlCommand;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.container.ReverseInvokerContainer;
import com.draratro.csx.sagent.recipe.container.UiDocContainer;
import com.draratro.csx.sagent.recipe.core.dialog.DialogInput;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DialogInputObject implements DialogInput {

    /**
     * Returned by getSentence in place of a null sentence.
     */
    private static final String NULLSTR = "";

    private String mSentence;

    private String[] mSentences;

    /**
     * @deprecated use mEvents instead
     */
    @Deprecated
    private String mEvent;

    /**
     * Set by setEvent; getEvent may also build it lazily from mEvent.
     */
    private Map<String, String> mEvents;

    private String mSentenceUID;

    private ControlCommand mControlCommand;

    private UiDocContainer mUiDocContainer;

    private ReverseInvokerContainer mReverseInvokerContainer;

    private String mRecognizerEngineName;

    public DialogInputObject() {
    }

    @Override
    public String getSentence() {
        // Never returns null, so callers can match or compare without a null check.
        return mSentence != null ? mSentence : NULLSTR;
    }

    @Override
    public UiDoc getUiDoc() {
        // Returns null when no UI document is set or the last set call cleared it.
        return mUiDocContainer == null ? null : mUiDocContainer.getUiDoc();
    }

    public void setSentence(String sentence) {
        this.mSentence = sentence;
    }

    @Override
    public String getSentenceUID() {
        return mSentenceUID;
    }

    public void setSentenceUID(String uid) {
        this.mSentenceUID = uid;
    }

    @Override
    public ControlCommand getControlCommand() {
        return this.mControlCommand;
    }

    public void setControlCommand(ControlCommand controlCommand) {
        this.mControlCommand = controlCommand;
    }

    public void setUiDoc(String className, String jsonString){
        // An empty class name or an empty JSON string clears the UI document instead of storing a
        // partial one.
        if( StringUtil.isEmpty(className) || StringUtil.isEmpty(jsonString) ){
            mUiDocContainer = null;
        }
        else{
            mUiDocContainer = new UiDocContainer();
            mUiDocContainer.setUiDoc(className, jsonString);
        }
    }

    public void setUiDoc(UiDoc uiDoc){
        // A null document clears the container. Otherwise a new container replaces any earlier one
        // rather than updating it.
        if (uiDoc == null) {
            mUiDocContainer = null;
        } else {
            mUiDocContainer = new UiDocContainer();
            mUiDocContainer.setUiDoc(uiDoc);
        }
    }

    public ReverseInvokerContainer getReverseInvokerContainer() {
        return this.mReverseInvokerContainer;
    }

    public void setReverseInvokerContainer(ReverseInvokerContainer reverseInvokerContainer) {
        this.mReverseInvokerContainer = reverseInvokerContainer;
    }

    public Object getReverseInvokerOutput() {
        return mReverseInvokerContainer == null ? null : mReverseInvokerContainer.getObject();

    }

    public void setReverseInvokerOutput(Object object) {
        // The container is created lazily, so output can be set without calling
        // setReverseInvokerContainer first. An existing container is reused and only its object is
        // replaced.
        if (mReverseInvokerContainer == null) {
            mReverseInvokerContainer = new ReverseInvokerContainer();
        }
        mReverseInvokerContainer.setObject(object);
    }

    public void clearReverseInvoker(){
        mReverseInvokerContainer = null;
    }

    @Override
    public DialogInputObject clone() {

        try {
            // super.clone copies every field shallowly, including the uid and recognizer name; the
            // lines below replace the mutable ones.
            @SuppressWarnings("unchecked")
            DialogInputObject newObject = (DialogInputObject) getClass().cast(super.clone());

            // A separate array, so changing an element of the clone's sentences leaves this
            // object's unchanged.
            newObject.mSentences = mSentences == null ? null : Arrays.copyOf(mSentences, mSentences.length);

            newObject.mSentence = mSentence == null ? null : new String(mSentence);
            newObject.mEvent = mEvent == null ? null : new String(mEvent);
            newObject.mEvents = mEvents == null ? null : new HashMap<String, String>(mEvents);

            // The control command is shared by reference, not copied.
            newObject.mControlCommand = mControlCommand;

            newObject.mUiDocContainer = mUiDocContainer == null ? null : mUiDocContainer.clone();

            newObject.mReverseInvokerContainer = mReverseInvokerContainer == null ? null
                    : mReverseInvokerContainer.clone();

            return newObject;

        } catch (CloneNotSupportedException e) {
            // The checked exception is wrapped so clone can keep a signature without a throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{uid:");
        builder.append(mSentenceUID);
        builder.append(",sentence:");
        if (mSentence != null) {
            builder.append(mSentence);
        } else {
            builder.append("null");
        }
        builder.append(",sentences:");
        // Null prints as "null"; otherwise sentences are joined with commas inside brackets, with
        // no spaces.
        if (mSentences != null) {
            builder.append("[");
            for (int i = 0; i < mSentences.length; ++i) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(mSentences[i]);
            }
            builder.append("]");
        } else {
            builder.append("null");
        }
        builder.append(",event:");
        builder.append(mEvent);
        builder.append(",events:");
        builder.append(mEvents);
        builder.append(",controlCommand:");
        builder.append(mControlCommand);
        builder.append(",recognizerName:");
        builder.append(mRecognizerEngineName);
        builder.append(",uiDoc:");
        builder.append(mUiDocContainer);
        builder.append(",reverseInvokerContainer:");
        builder.append(mReverseInvokerContainer);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public String[] getSentences() {
        // Returns the internal array itself, so a caller's changes to its elements show up here.
        return mSentences;
    }

    public void setSentences(String[] sentences) {
        this.mSentences = sentences;
    }

    public String getRecognizerEngineName() {
        return mRecognizerEngineName;
    }

    public void setRecognizerEngineName(String recognizerEngineName) {
        mRecognizerEngineName = recognizerEngineName;
    }

    public void setEvent(Event event) {
        // mEvent is cleared in both branches so the map is the only source, and a null event
        // clears both forms.
        if (event != null) {
            mEvents = event.getEvents();
        } else {
            mEvents = null;
        }
        mEvent = null;
    }

    public void clearEvent() {
        mEvents = null;
        mEvent = null;
    }

    @Override
    public Event getEvent() {
        // The first call with only a legacy string builds the map and keeps it; for example,
        // mEvent "X" yields {EVENT_TYPE=X}. With neither form set, the Event is built from null.
        if (mEvents == null && mEvent != null) {
            mEvents = new HashMap<String, String>();
            mEvents.put("EVENT_TYPE", mEvent);
        }
        return new Event(mEvents);
    }

    public boolean hasEvent() {
        // True if either form is present, including a legacy string not yet folded into the map.
        return mEvents != null || mEvent != null;
    }

}
