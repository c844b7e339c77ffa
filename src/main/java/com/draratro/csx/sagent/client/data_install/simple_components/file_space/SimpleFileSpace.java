/*
 * Reports the free bytes on the file system holding a path, even when the path does not exist yet.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_space;

import android.os.StatFs;

import java.io.File;

public abstract class SimpleFileSpace {

    public static long getFileSpace(String filePath) throws SimpleFileSpaceException {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                String parentPath = file.getParent();
                if (parentPath == null) {
                    throw new SimpleFileSpaceException();
                }
                file = new File(parentPath);
            }
            return getFileSpace_(file.getAbsolutePath());
        } else {
            // Walks up to the nearest existing ancestor; for "/sdcard/new/a.txt" with
            // "/sdcard/new" missing, "/sdcard" is measured. A relative path with no parent left
            // throws.
            while (true) {
                String parentPath = file.getParent();
                if (parentPath == null) {
                    throw new SimpleFileSpaceException();
                }
                file = new File(parentPath);
                if (file.exists()) {
                    return getFileSpace_(file.getAbsolutePath());
                }
            }
        }
    }

    private static long getFileSpace_(String dirPath) {
        StatFs statfs = new StatFs(dirPath);
        // Both factors are widened before multiplying, since 4096 × 1,000,000 = 4,096,000,000
        // would overflow int.
        return ((long) statfs.getBlockSize()) * ((long) statfs.getAvailableBlocks());
    }

}
