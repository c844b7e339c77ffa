/*
 * Looks up strings, text and drawables by resource name for the Anytime talk feature, and each
 * lookup may return null.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface AnytimeTalkResProvider {
    @Nullable
    String getString(@NonNull String name);

    /**
     * This variant applies formatArgs to the named string; the result can be null, as with the
     * plain lookup.
     */
    @Nullable
    String getString(@NonNull String name, Object... formatArgs);

    @Nullable
    CharSequence getText(@NonNull String name);

    @Nullable
    Drawable getDrawable(@NonNull String name);
}
