package com.velnenor.hdl.features.fota.storage;

import java.io.InputStream;

/**
 * Public interface that defines a firmware image for fota.
 */
public interface FotaImage extends Comparable<FotaImage> {
    /**
     * Obtain the firmware image via a {@link InputStream}. The caller is
     * responsible for closing the {@link InputStream} when the image is no
     * longer needed.
     *
     * @return An {@link InputStream} to read the firmware image from.
     * @throws FotaImageException
     *             Throws an exception if reading the image is failing.
     */
    InputStream getInputStream() throws FotaImageException;

    /**
     * Returns the checksum of the firmware image.
     *
     * @return The checksum of the firmware image.
     */
    int getChecksum();

    /**
     * Returns the type of the firmware image. Determines to which block the
     * image is sent to when running Fota.
     *
     * @return The type of the firmware image.
     */
    int getType();

    /**
     * Defines the attribute the version of the firmware image. Will be shown in
     * the Fota UI to distinguish different firmware images. Provide a version
     * which makes sense to the end-consumer.
     *
     * @return The version of the firmware image.
     */
    String getVersion();

    /**
     * The targeted accessory hardware.
     *
     * @return The targeted accessory hardware for this firmware image.
     */
    String getTargetHardware();
}
