package com.velnenor.hostapp.xer10.useraction;

public class UserActionConstants {

    /**
     * Action codes run consecutively from 0x4070 to 0x4076. Each value must stay distinct.
     */
    public static final int ACTION_VOICE_KEY_SHORT_PRESS = 0x4070;

    public static final int ACTION_VOICE_KEY_LONG_PRESS = 0x4071;

    /**
     * Key long pressed (very long).
     */
    public static final int ACTION_VOICE_KEY_VERY_LONG_PRESS = 0x4072;

    /**
     * Key long pressed (very very long).
     */
    public static final int ACTION_VOICE_KEY_VERY_VERY_LONG_PRESS = 0x4073;

    /**
     * Key double pressed.
     */
    public static final int ACTION_VOICE_KEY_DOUBLE_PRESS = 0x4074;

    public static final int ACTION_UN_WEARING = 0x4075;

    public static final int ACTION_WEARING = 0x4076;
}
