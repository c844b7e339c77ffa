package com.draratro.csx.sagent.server.resource.util;

import com.draratro.csx.sagent.server.resource.base.ApplicationProperties;

/**
 * Where the recipe resource files are.
 */
public final class ServerResourceUtil {

    /** the folder a server sets for its recipe resources; null until set */
    private static volatile String sResourceBasePath;

    private ServerResourceUtil() {
    }

    /**
     * The folder a server set, otherwise the resource_files_path of application.properties, resolved
     * against that file's directory.
     */
    public static String getResourceBasePath() {
        final String path = sResourceBasePath;
        return path != null ? path : ApplicationProperties.getInstance().getResourceFilesPath();
    }

    /**
     * Sets the recipe resource folder of this server (read once, when the resource managers are first
     * used); null returns to application.properties.
     */
    public static void setResourceBasePath(String path) {
        sResourceBasePath = path;
    }
}
