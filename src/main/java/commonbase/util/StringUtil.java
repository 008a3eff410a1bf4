package commonbase.util;

import android.net.Uri;

/** Paths of picked files. */
public class StringUtil {

    /** The file path a picked file's "file://" URI (or plain path) names. */
    public static String convertPath(String uriOrPath) {
        return uriOrPath != null && uriOrPath.startsWith("file:") ? Uri.parse(uriOrPath).getPath() : uriOrPath;
    }
}
