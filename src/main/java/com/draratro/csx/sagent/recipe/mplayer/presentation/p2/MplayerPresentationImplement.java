package com.draratro.csx.sagent.recipe.mplayer.presentation.p2;

/**
 * Implementation of {@link MplayerPresentation}.
 */
public final class MplayerPresentationImplement extends MplayerPresentation {

    private MplayerUiDocImplement mUiDoc;

    private String mTTSMusicStream;

    @Override
    public MplayerUiDoc getMplayerUiDoc() {
        return mUiDoc;
    }

    /**
     * Sets mPlayer UI document
     * @param uiDoc
     *          mPlayer UI document
     */
    public void setMplayerUiDoc(MplayerUiDoc uiDoc) {
        // Any other MplayerUiDoc implementation throws ClassCastException here. Null passes the
        // cast, and getMplayerUiDoc then returns null.
        mUiDoc = (MplayerUiDocImplement)uiDoc;
    }

    @Override
    public String getTTSMusicStream() {
        return mTTSMusicStream;
    }

    /**
     * Sets the TTS music stream.
     * @param stream TTS music stream
     */
    public void setTTSMusicStream(String stream) {
        // Stored as given; null is accepted.
        mTTSMusicStream = stream;
    }

}
