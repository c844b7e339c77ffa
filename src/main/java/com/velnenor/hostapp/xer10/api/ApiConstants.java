package com.velnenor.hostapp.xer10.api;

/**
 * Constants to support API(as SDK).
 */
public class ApiConstants {
    /**
     * Permission name for the remote service; its prefix uses xea10, like the log tag.
     */
    public static final String PERMISSION_REMOTE_SERVICE = "com.velnenor.hostapp.xea10.permission.REMOTE_SERVICE";
}
