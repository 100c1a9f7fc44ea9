package com.smart.framework.util;

import java.io.File;

public class WebCacheCleaner {

    /**
     * Deletes a file, or a directory with everything in it. A missing file is ignored.
     */
    public static void deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileOrDir(child);
                }
            }
        }
        file.delete();
    }
}
