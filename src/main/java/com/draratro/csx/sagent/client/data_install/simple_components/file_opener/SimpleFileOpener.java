/*
 * Opens a path either as an Android asset, when it carries the asset URL prefix, or as a plain
 * file on the file system.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_opener;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class SimpleFileOpener {

    private static final String ASSET_FILE_PATH_PREFIX = "file:///android_asset/";

    public static InputStream open(Context context, String filePath) throws IOException {
        String assetsFilePath = getAssetsFilePath(filePath);
        if (assetsFilePath != null) {
            return context.getResources().getAssets().open(assetsFilePath);
        }
        return new FileInputStream(filePath);
    }

    public static String getAssetsFilePath(String filePath) {
        if (filePath != null && filePath.startsWith(ASSET_FILE_PATH_PREFIX)) {
            return filePath.substring(ASSET_FILE_PATH_PREFIX.length());
        }
        return null;
    }

}
