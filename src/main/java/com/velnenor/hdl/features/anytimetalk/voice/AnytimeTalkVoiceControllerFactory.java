package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;

public class AnytimeTalkVoiceControllerFactory {
    /**
     * Each call returns a new controller; it is not initialised and has no provider set.
     */
    public static AnytimeTalkVoiceController createInstance(Context context) {
        AnytimeTalkVoiceController voiceController = new AnytimeTalkVoiceController(context);
        return voiceController;
    }
}
