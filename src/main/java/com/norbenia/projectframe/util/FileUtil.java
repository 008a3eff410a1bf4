package com.norbenia.projectframe.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Folder paths in the app's storage (see {@link PathUtils}) and quiet closing of streams.
 */
public class FileUtil {

    public static String getDirPath(String name) {
        return PathUtils.getDirPath(name);
    }

    public static String getFileDirPath(String name) {
        return PathUtils.getDirPath(name);
    }

    /** Closes the stream, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is done with
        }
    }
}
