/*
 * Reasons an upload can fail, carried by UploaderException and reported in upload results.
 */
package com.draratro.csx.sagent.client.dataupload.error;

public enum UploaderErrorCode {
    UNKNOWN,
    NETWORK_ACCESS_DISABLE,
    SERVER_CONFIG_INVALID,
    UPLOADER_SERVER_TIMEOUT,
    UPLOADER_CLIENT_ERROR,
    UPLOADER_SERVER_ERROR,
}
