package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util;

/**
 * Types of MediaPlayer applications.
 */
public enum MusicPlayerAppType {
    /**
     * Could not identify the type of the Application.
     */
    UNKNOWN(0),

    /**
     * Only one Application can play music.
     */
    ONE_APPLICATION(1),

    /**
     * more then two applications can play music.
     */
    MORE_THAN_TWO_APPLICATIONS(2),

    /**
     * No app can play music .
     */
    NO_APPLICATION(-1),

    /**
     * Walkman app old patern.
     */
    OLD_WALKMAN(-2);

    /**
     * Codes are not ordinals. NO_APPLICATION and OLD_WALKMAN use negative values, so use toValue()
     * rather than ordinal().
     */
    private int mType;

    private MusicPlayerAppType(int type) {
        mType = type;
    }

    public int toValue() {
        return mType;
    }

}
