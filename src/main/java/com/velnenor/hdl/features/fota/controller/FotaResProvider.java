package com.velnenor.hdl.features.fota.controller;

import android.graphics.drawable.Drawable;

/**
 * Interface which the host application should implement. The returned resources are used in the UI
 * or Notification places.
 */
public interface FotaResProvider {
    /**
     * Get the String Resource specified by the {@code stringResType}.
     * @param stringResType The type of String which will be returned.
     * @return String to be used for the {@code stringResType}.
     */
    String getString(StringResType stringResType);

    /**
     * Get the Drawable Resource specified by the {@code drawableResType}.
     * @param drawableResType The type of drawable which will be returned.
     * @return Drawable to be used for {@code drawableResType}.
     */
    Drawable getDrawable(DrawableResType drawableResType);
}
