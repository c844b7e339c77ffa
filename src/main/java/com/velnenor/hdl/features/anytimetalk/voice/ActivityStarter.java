/*
 * Lets callers ask for one of a fixed set of Anytime Talk screens, chosen by ActivityKind.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.support.annotation.NonNull;

public interface ActivityStarter {
    void startActivity(@NonNull ActivityKind activityKind);

    enum ActivityKind {
        FIRST_PAGE,
        HOW_TO_START_TALK_FROM_SETTINGS,
        WHAT_IS_ANYTIME_TALK,
        HOW_TO_USE_GESTURE_SOUND
    }
}
