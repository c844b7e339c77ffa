package com.velnenor.hdl.features.anytimetalk.voice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SettingsProvider {
    /**
     * Key Type definition
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface KeyType {
        /**
         * Tens digit gives the side (1 right, 2 left), units digit the press (0 single, 1 double,
         * 2 triple, 3 long); 0 means no key.
         */
        int UNKNOWN = 0;
        int RIGHT_SINGLE = 10;
        int RIGHT_DOUBLE = 11;
        int RIGHT_TRIPLE = 12;
        int RIGHT_LONG = 13;
        int LEFT_SINGLE = 20;
        int LEFT_DOUBLE = 21;
        int LEFT_TRIPLE = 22;
        int LEFT_LONG = 23;
    }

    boolean isSupportedKey(int keytype);

    boolean isTalkKeyAssignmentActive(int keytype);

    /**
     * Set Talk key assignment
     * @return TalkKey
     */
    int setTalkKeyAssignment();

    /**
     * Return current head gesture setting
     * @return Head gesture enabled
     */
    boolean isHeadGestureResponseEnabled();
}
