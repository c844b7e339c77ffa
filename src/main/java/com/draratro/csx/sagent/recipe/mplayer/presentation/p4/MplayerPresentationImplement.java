/*
 * Holds the UI document and TTS music stream that the MplayerPresentation getters return; both
 * stay null until their setters are called.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p4;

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

    public void setMplayerUiDoc(MplayerUiDoc uiDoc) {
        // The cast throws ClassCastException for any MplayerUiDoc that is not an
        // MplayerUiDocImplement; null passes through and is stored.
        mUiDoc = (MplayerUiDocImplement)uiDoc;
    }

    @Override
    public String getTTSMusicStream() {
        return mTTSMusicStream;
    }

    public void setTTSMusicStream(String stream) {
        mTTSMusicStream = stream;
    }

}
