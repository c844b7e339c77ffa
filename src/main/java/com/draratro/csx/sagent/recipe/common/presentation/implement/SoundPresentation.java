/*
 * Describes a sound identified either by a URI or by a predefined sound type. The constructor
 * chosen sets mDataIdType, which tells whether getUri or getSoundIdType holds the value, the other
 * staying null. Each instance also carries a duration and whether to wait for TTS to finish.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.common.util.common.Transportable;

public final class SoundPresentation extends BasePresentation {

    public enum DataIdType implements Transportable {
        URI, SOUND_TYPE
    }

    public enum SoundIdType implements Transportable {
        FINISH
    }

    private String mUri;

    private SoundIdType mSoundIdType;

    /**
     * May be null; no default is substituted when it is read.
     */
    private Long mDuration;

    private boolean mWaitTtsFinish;

    private DataIdType mDataIdType;

    public SoundPresentation(String uri, Long duration, boolean waitTtsFinish) {
        mDataIdType = DataIdType.URI;
        mUri = uri;
        mDuration = duration;
        mWaitTtsFinish = waitTtsFinish;
    }

    public SoundPresentation(SoundIdType soundIdType, Long duration, boolean waitTtsFinish) {
        mDataIdType = DataIdType.SOUND_TYPE;
        mSoundIdType = soundIdType;
        mDuration = duration;
        mWaitTtsFinish = waitTtsFinish;
    }

    public DataIdType getDataIdType() {
        return mDataIdType;
    }

    public String getUri() {
        return mUri;
    }

    public SoundIdType getSoundIdType() {
        return mSoundIdType;
    }

    public Long getDuration() {
        return mDuration;
    }

    public boolean isWaitTtsFinish() {
        return mWaitTtsFinish;
    }

}
