package com.velnenor.hostapp.xer10.content;

/**
 * Image provider interface
 */
public interface AhaImage {

    /**
     * Gets the height of the image.
     *
     * @return The height of the image in pixels.
     */
    int getHeight();

    /**
     * Gets the width of the image.
     *
     * @return The width of the image in pixels.
     */
    int getWidth();

    /**
     * Get the image data in a format matching the formats supported by the accessory.
     *
     * @param supportedFormats Supported formats reported by the accessory.
     * @return the image data represented as a byte array.
     */
    byte[] getImageData(int supportedFormats);
}
