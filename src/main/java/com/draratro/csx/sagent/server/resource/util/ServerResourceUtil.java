package com.draratro.csx.sagent.server.resource.util;

import com.draratro.csx.sagent.server.resource.base.ApplicationProperties;

/**
 * Where the recipe resource files are.
 */
public final class ServerResourceUtil {

    private ServerResourceUtil() {
    }

    /**
     * The resource_files_path of application.properties, resolved against that file's directory.
     */
    public static String getResourceBasePath() {
        return ApplicationProperties.getInstance().getResourceFilesPath();
    }
}
