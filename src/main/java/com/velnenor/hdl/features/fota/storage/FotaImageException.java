package com.velnenor.hdl.features.fota.storage;

/**
 * Thrown when a firmware image cannot be read.
 */
public class FotaImageException extends Exception {

    public FotaImageException(String message) {
        super(message);
    }

    public FotaImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
