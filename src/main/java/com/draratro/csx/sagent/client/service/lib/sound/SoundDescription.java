/*
 * Immutable record of one playable sound: its name key, raw resource id, base post delay in
 * milliseconds and priority. SoundPlay adds the base post delay to the caller's post delay when it
 * waits after playback.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

public class SoundDescription {
    private final String mName;
    private final int mResourceId;
    private final long mBasePostDelay;
    private final int mPriority;

    public SoundDescription(final String name, final int resourceId, final long basePostDelay, final int priority) {
        mName = name;
        mResourceId = resourceId;
        mBasePostDelay = basePostDelay;
        mPriority = priority;
    }

    public final String getName() {
        return mName;
    }

    public final int getResourceId() {
        return mResourceId;
    }

    public long getBasePostDelay() {
        return mBasePostDelay;
    }

    public int getPriority() {
        return mPriority;
    }

}
