/*
 * Builds a new SoundController around the given Context on each createInstance call.
 */
package com.velnenor.hostapp.xer10.sound;

import android.content.Context;

public class SoundControllerFactory {
    public static SoundController createInstance(Context context) {
        return new SoundController(context);
    }
}
