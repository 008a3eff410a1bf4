package com.norbenia.projectframe.util;

import java.io.File;

/**
 * File deletion and size.
 */
public class FileHelper {

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (!file.delete()) {
            LogUtils.e("FileHelper", "cannot delete " + file);
        }
    }

    /** Size in bytes of the file at path, 0 when there is none. */
    public static long fileSize(String path) {
        if (path == null) return 0L;
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }
}
