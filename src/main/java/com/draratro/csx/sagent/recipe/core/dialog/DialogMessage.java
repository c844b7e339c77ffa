/*
 * Carries one recipe message: a resource key or literal sentence and display text, their
 * positional arguments and named variables, silence duration and remark flags, a speech state, and
 * a component config item. Only the sentence, display text, message-key flag and config item have
 * public setters. The rest are protected, so outside the package they are set through subclasses.
 * Every field starts null or false until set, so readers must handle absent values.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.ResourceMapper;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.HashMap;
import java.util.Map;

/**
 * レシピからのメッセージを格納するクラス。<br>
 * このクラスにインプットするだけでmessageクラスとして利用できるようにする。
 */
public class DialogMessage {
    private ResourceMapper mResourceMapper;
    private String mDispText;
    private String mSentence;
    private String[] mSentenceArgs;
    private String[] mDispTextArgs;
    private Long mSilenceDuration;
    private Boolean mIsRemarks;
    private SpeechPresentationMessage.State mState;
    /**
     * Both variable maps are created lazily on the first put. Their getters return null until then
     * and the live map afterwards, so changes made through a getter reach this message.
     */
    private Map<String, String> mSentenceVariables;
    private Map<String, String> mDispTextVariables;

    private ResourceMapper mDispResourceMapper;
    /**
     * Stays false until setMessageKeyEnabled is called.
     */
    private boolean mMessageKeyEnabled;
    private ComponentConfigItem mComponentConfigItem;

    public ResourceMapper getResourceMapper() {
        return mResourceMapper;
    }

    protected void setResourceMapper(ResourceMapper resourceMapper) {
        mResourceMapper = resourceMapper;
    }

    public String getSentence() {
        return mSentence;
    }

    public void setSentence(String sentence) {
        mSentence = sentence;
    }

    public String getDispText() {
        return mDispText;
    }

    public void setDispText(String dispText) {
        mDispText = dispText;
    }


    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getSentenceArgs() {
        return mSentenceArgs;
    }

    protected void setSentenceArgs(String[] sentenceArgs) {
        mSentenceArgs = sentenceArgs;
    }

    public String[] getDispTextArgs() {
        return mDispTextArgs;
    }

    protected void setDispTextArgs(String[] dispTextArgs) {
        mDispTextArgs = dispTextArgs;
    }

    public Long getSilenceDuration() {
        return mSilenceDuration;
    }

    protected void setSilenceDuration(Long silenceDuration) {
        mSilenceDuration = silenceDuration;
    }

    public Boolean getIsRemarks() {
        return mIsRemarks;
    }

    protected void setIsRemarks(Boolean isRemarks) {
        mIsRemarks = isRemarks;
    }

    public SpeechPresentationMessage.State getState() {
        return mState;
    }

    protected void setState(SpeechPresentationMessage.State state) {
        mState = state;
    }

    public Map<String, String> getSentenceVariables() {
        return mSentenceVariables;
    }

    /**
     * A repeated key replaces the earlier value, as HashMap.put does; putting name=A and then
     * name=B leaves only name=B.
     */
    protected void putSentenceVariable(String key, String value) {
        if (this.mSentenceVariables == null) {
            this.mSentenceVariables = new HashMap<String, String>();
        }
        this.mSentenceVariables.put(key, value);
    }

    public Map<String, String> getDispTextVariables() {
        return mDispTextVariables;
    }

    protected void putDispTextVariable(String key, String value) {
        if (this.mDispTextVariables == null) {
            this.mDispTextVariables = new HashMap<String, String>();
        }
        this.mDispTextVariables.put(key, value);
    }

    public ResourceMapper getDispResourceMapper() {
        return mDispResourceMapper;
    }

    protected void setDispResourceMapper(ResourceMapper dispResourceMapper) {
        mDispResourceMapper = dispResourceMapper;
    }

    public boolean isMessageKeyEnabled() {
        return mMessageKeyEnabled;
    }

    public void setMessageKeyEnabled(boolean messageKeyEnabled) {
        mMessageKeyEnabled = messageKeyEnabled;
    }

    public ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    public void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        // Null is rejected with a NullPointerException. The field still starts null, so
        // getComponentConfigItem returns null if this setter was never called.
        mComponentConfigItem = Preconditions.checkNotNull(componentConfigItem);
    }

}
