// Stand-in for the Umeng share / social login SDK (com.umeng.socialize): shares and logs in through the platform apps installed here.
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** An image from a url, a local file or a drawable resource. */
public class UMImage extends BaseMediaObject {
    private File file;
    private int resId;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, File file) {
        this.file = file;
        this.url = file == null ? null : Uri.fromFile(file).toString();
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = context == null ? null
                : "android.resource://" + context.getPackageName() + "/" + resId;
    }

    public File asFileImage() {
        return file;
    }

    public int getResId() {
        return resId;
    }
}
