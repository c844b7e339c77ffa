/*
 * Describes one sound request as an ordered list of player entries together with its sound type
 * and listener. Sound builders create the queue and append entries to mPlayerDataList directly.
 * Each PlayerData names its source by the constructor used: a raw resource, an avatar sound for a
 * user, a file path, or an avatar sound without a user. toString and toShortString render the
 * whole queue on one line for logging.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class QueueData {

    final SoundType mSoundType;
    final SoundListener mSoundListener;
    /**
     * Mutable and filled in place by the builders; entries keep the order in which they were
     * added.
     */
    final List<PlayerData> mPlayerDataList;

    static class PlayerData {
        final int mResourceId;
        final String mUserId;
        final AvatarSound.Type mType;
        final String mFilePath;
        /**
         * Set only by the raw-resource constructor; every other entry is non-exclusive.
         */
        final boolean mIsExclusive;
        final PlayOption mPlayOption;

        /**
         * The only constructor that sets looping. Elsewhere -1 in mResourceId marks "no resource",
         * so a real ID must not be -1. The type defaults to ONLINE.
         */
        PlayerData(int resourceId, boolean loop) {
            mResourceId = resourceId;
            mUserId = null;
            mType = AvatarSound.Type.ONLINE;
            mFilePath = null;
            mPlayOption = new PlayOption();
            mPlayOption.loop = loop;
            mIsExclusive = true;
        }

        PlayerData(String userId, AvatarSound.Type type) {
            mResourceId = -1;
            mUserId = userId;
            mType = type;
            mFilePath = null;
            mPlayOption = new PlayOption();
            mIsExclusive = false;
        }

        /**
         * Volume stays at PlayOption's default until setVolume is called.
         */
        PlayerData(String filePath) {
            mResourceId = -1;
            mUserId = null;
            mType = AvatarSound.Type.ONLINE;
            mFilePath = filePath;
            mPlayOption = new PlayOption();
            mIsExclusive = false;
        }

        PlayerData(AvatarSound.Type type) {
            mResourceId = -1;
            mUserId = null;
            mType = type;
            mFilePath = null;
            mPlayOption = new PlayOption();
            mIsExclusive = false;
        }

        boolean isExclusive() {
            return mIsExclusive;
        }

        @NonNull
        @Override
        public String toString() {
            return "QueueData$PlayerData: " + toShortString();
        }

        @NonNull
        String toShortString() {
            StringBuilder sb = new StringBuilder().append("{");
            // The resource ID prints in hex; for example, 255 prints as "ff".
            if (mResourceId != -1) {
                sb.append(" ResourceId=").append(Integer.toHexString(mResourceId));
            }
            if (mFilePath != null) {
                sb.append(" FilePath=").append(mFilePath);
            }
            sb.append(" ").append(mType);
            if (mUserId != null) {
                sb.append(" UserId=").append(mUserId);
            }
            if (mPlayOption.loop) {
                sb.append(" loop");
            }
            sb.append(" volume=").append(mPlayOption.volume);
            if (mIsExclusive) {
                sb.append(" exclusive");
            }
            sb.append(" }");
            return sb.toString();
        }

        /**
         * Changes this entry's PlayOption and returns this, so it can be chained right after
         * construction.
         */
        PlayerData setVolume(@FloatRange(from = 0.0f, to = 1.0f) float volume) {
            mPlayOption.volume = volume;
            return this;
        }
    }

    QueueData(@NonNull SoundType soundType, SoundListener soundListener) {
        mSoundType = soundType;
        mSoundListener = soundListener;
        mPlayerDataList = new ArrayList<>();
    }

    /**
     * Empties the entries while the type and listener stay.
     */
    void clear() {
        mPlayerDataList.clear();
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append(QueueData.class.getSimpleName()).append("@").append(System.identityHashCode
                        (this)).append(": { ")
                .append(mSoundType)
                .append(" SoundListener=")
                .append(mSoundListener)
                .append(" PlayerDataList=[");

        // Joins entries with ", " and no trailing separator, for example "[{ a }, { b }]".
        Iterator<PlayerData> iter = mPlayerDataList.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next().toShortString());
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append("] }");
        return sb.toString();
    }

}
