package com.norbenia.projectframe.util;

import android.content.Context;

import com.norbenia.projectframe.base.ProjectContext;

import java.io.File;

/**
 * The app's own storage folders: &lt;external files dir&gt;/&lt;name&gt; (the internal files dir
 * when there is no external storage). The folder is created when missing.
 */
public class PathUtils {

    /** Absolute path of the folder name ("" for the base folder), created if missing. */
    public static String getDirPath(String name) {
        Context context = ProjectContext.instance != null ? ProjectContext.instance : AndroidUtils.getContext();
        if (context == null) {
            throw new IllegalStateException("PathUtils used before the application started");
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = name == null || name.isEmpty() ? base : new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e("PathUtils", "cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }
}
