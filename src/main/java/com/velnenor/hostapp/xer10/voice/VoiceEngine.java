package com.velnenor.hostapp.xer10.voice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

/**
 * Represents a voice engine that handles voice commands.
 */
public interface VoiceEngine {

    /**
     * VoiceEngineUtils.isSame compares engines by this type first. Any two SONY engines are the
     * same. COMPANION engines match by package name. All other types match by package and class
     * name.
     */
    enum Type {
        /** Defined as Sony Voice Engine */
        SONY,
        /** Defined as companion app Voice Engine */
        COMPANION,
        /** Defined as Other Voice Engine */
        OTHERS,
        /** Defined as AnytimeTalk Voice Engine */
        ANYTIME_TALK
    }

    /**
     * @return type of the voice engine
     */
    Type getType();

    /**
     * @return package name of the voice engine, or null if the engine has none
     */
    @Nullable
    String getPackageName();

    /**
     * @return the engine's class name, or null if the engine is not started by an activity
     */
    @Nullable
    String getClassName();

    /**
     * @return icon of the voice engine.
     */
    Drawable getIcon();

    /**
     * @return label of the voice engine.
     */
    CharSequence getLabel();

    /**
     * @return intent for starting voice engine, or null if the engine shouldn't
     * be started
     */
    @Nullable
    Intent getIntent();

    /**
     * @return the check result of voice engine usability.
     */
    boolean isUsable();
}
