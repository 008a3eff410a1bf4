package com.norbenia.projectframe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.norbenia.projectframe.base.ProjectContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, compressing and saving bitmaps.
 */
public class BitmapUtils {

    /** The bitmap as JPEG at quality (0-100), Base64-encoded without line breaks. */
    public static String compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The image at uri, read with the application's content resolver; null when unreadable. */
    public static Bitmap decodeUri(Uri uri) {
        try {
            return getBitmapFromUri(ProjectContext.instance, uri);
        } catch (IOException e) {
            LogUtils.e("BitmapUtils", "cannot read " + uri + ": " + e);
            return null;
        }
    }

    /** The image at uri; null when it is not an image. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    /**
     * The image in fd scaled down by a power of two so that it is at most about maxWidth x
     * maxHeight (never upscaled); null when it is not an image.
     */
    public static Bitmap decodeBitmap(FileDescriptor fd, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        int sample = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /** Writes the bitmap as JPEG at quality to path; answers path, or "" when it fails. */
    public static String saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) return "";
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e("BitmapUtils", "cannot save " + path + ": " + e);
            return "";
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    /**
     * The older screens' picture compression: a JPEG copy (at most 1280 pixels a side, quality 80)
     * beside the app's cache; the original path when it cannot be read.
     */
    public static String compressBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return path;
        String saved = saveBitmap(bitmap, new File(ProjectContext.instance.getCacheDir(), "older_" + new File(path).getName() + ".jpg").getPath(), 80);
        return saved.isEmpty() ? path : saved;
    }
}
