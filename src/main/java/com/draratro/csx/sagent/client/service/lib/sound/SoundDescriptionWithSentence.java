/*
 * A sound description that also carries a text sentence; the sound sets use it to attach a
 * localized phrase to start and update prompts.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

public final class SoundDescriptionWithSentence extends SoundDescription {
    private final String mSentence;

    public SoundDescriptionWithSentence(final String name, final int resourceId, final long basePostDelay,
            final int priority, final String sentence) {
        super(name, resourceId, basePostDelay, priority);
        mSentence = sentence;
    }

    public String getSentence() {
        return mSentence;
    }
}
