/*
 * Holds one labelled piece of text: the TextSlot label, the surface string, a priority, begin and
 * end indexes and an optional score. Instances order themselves by priority alone and render as
 * JSON through the SIMPLEJSON_1 serializer.
 */
package com.draratro.csx.sagent.recipe.core.slot;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

/**
 * TextSlot によりラベル付けされた文章を保存する POJOのようなもの
 *
 */
public final class TextSlotInstance implements Comparable<TextSlotInstance> {

    private TextSlot mLabel;

    private String mSurface;

    private TextSlotPriority mPriority;

    private int mBx;

    private int mEx;

    /**
     * Boxed so it stays null when the three-argument constructor is used; mBx and mEx then stay 0.
     */
    private Float mScore;

    public TextSlotInstance(TextSlot s, String surface, TextSlotPriority priority) {
        mLabel = s;
        mSurface = surface;
        mPriority = priority;
    }

    public TextSlotInstance(TextSlot s, String surface, TextSlotPriority priority, int beginIndex, int endIndex, float score) {
        mLabel = s;
        mSurface = surface;
        mPriority = priority;
        mBx = beginIndex;
        mEx = endIndex;
        mScore = score;
    }

    public TextSlot getLabel() {
        return mLabel;
    }

    public void setLabel(TextSlot s) {
        mLabel = s;
    }

    public String getSurface() {
        // The stored value keeps its surrounding spaces and only the returned copy is trimmed; a
        // null surface throws NullPointerException here.
        return mSurface.trim();
    }

    public void setSurface(String surface) {

        mSurface = surface;
    }

    public TextSlotPriority getPriority() {
        return mPriority;
    }

    public void setPriority(TextSlotPriority priority) {
        mPriority = priority;
    }

    public int getBx() {
        return mBx;
    }

    public int getEx() {
        return mEx;
    }

    public Float getScore() {
        return mScore;
    }

    public void setScore(float score) {
        mScore = score;
    }

    @Override
    public String toString() {
        SAgentCharacterBasedSerializer ser =
            (SAgentCharacterBasedSerializer)SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
        return ser.serializeToString(this);
    }

    /**
     * 優先度比較
     *     HIGH > NORMAL > LOW
     */
    @Override
    public int compareTo(TextSlotInstance x) {
        // Compares enum ordinals, declared in the order HIGH, NORMAL, LOW, so HIGH against LOW
        // gives 0 < 2 and returns -1, placing HIGH first in an ascending sort. Label, indexes and
        // score are ignored, so equal priorities compare as 0.
        if (mPriority.ordinal() > x.getPriority().ordinal()) {
            return 1;
        } else if (mPriority.ordinal() < x.getPriority().ordinal()) {
            return -1;
        } else {
            return 0;
        }
    }
}
