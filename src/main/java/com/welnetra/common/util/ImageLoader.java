/*
 * Wraps Glide loads into ImageViews with different placeholder, cache and crop options, and
 * fetches bitmaps for callbacks. It also saves a downloaded image as a JPEG on external storage
 * and asks the media scanner to index it. Most entry points funnel into loadImage, a
 * circle-cropped avatar, or into loadImageWithOptions. saveImage moves the file write onto
 * BackgroundThread and reports 0 through IndexCallback on success, or -1 when the load fails, the
 * load is cleared, or the write throws.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norbenia.projectframe.util.LogUtils;
import com.welnetra.common.R;
import com.welnetra.common.base.IndexCallback;
import com.welnetra.common.service.BackgroundThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {

    /** The older screens' form of loadImage. */
    public static void load(Context context, Object imageUrl, ImageView imageView) {
        loadImage(imageView, imageUrl);
    }

    /**
     * Circle-cropped. The head-portrait drawable is shown while loading, on error, and when
     * imageUrl is null.
     */
    public static void loadImage(ImageView mImg, Object imageUrl) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.me_icon_headportrait)
                .error(R.drawable.me_icon_headportrait)
                .fallback(R.drawable.me_icon_headportrait)
                .circleCrop();

        Glide.with(mImg.getContext()).load(imageUrl).apply(requestOptions).into(mImg);
    }

    public static Bitmap loadBitmap(ImageView mImg, Object imageUrl) {
        // A one-element array lets the anonymous target store its result in a final local
        // variable.
        final Bitmap bitmap[] = new Bitmap[1];
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.me_icon_headportrait)
                .error(R.drawable.me_icon_headportrait)
                .fallback(R.drawable.me_icon_headportrait)
                .circleCrop();
        // Extending DrawableImageViewTarget keeps the normal display in mImg while also converting
        // the delivered drawable to a bitmap.
        Glide.with(mImg.getContext()).load(imageUrl).apply(requestOptions).into(new DrawableImageViewTarget(mImg) {
            @Override
            protected void setResource(Drawable resource) {
                super.setResource(resource);

                bitmap[0] = drawableToBitmap(resource);
            }
        });
        // 图片为异步加载，返回值可能为 null
        return bitmap[0];
    }

    /**
     * Drawable 转换为 Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The fourth int is applied as the error drawable and thumbRes as the fallback for a null url.
     * The disk cache keeps both source and transformed data, while the memory cache is skipped.
     * dontAnimate removes the crossfade.
     */
    public static void loadImageWithOptions(Context context, ImageView imageView, Object imageUrl, int placeholderRes, int diskCacheStrategy, int thumbRes) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .error(diskCacheStrategy)
                .fallback(thumbRes);
        Glide.with(context)
                .load(imageUrl)
                .dontAnimate()
                .apply(requestOptions).into(imageView);
    }

    /**
     * Takes the context from the view itself.
     */
    public static void loadImageWithPlaceholders(ImageView imageView, Object imageUrl, int placeholderRes, int diskCacheStrategy, int thumbRes) {
        loadImageWithOptions(imageView.getContext(), imageView, imageUrl, placeholderRes, diskCacheStrategy, thumbRes);
    }

    /**
     * Uses default_logo_1 for placeholder, error and null url.
     */
    public static void loadDefaultLogo(ImageView imageView, String url) {
        loadImageWithPlaceholders(imageView, url, R.drawable.default_logo_1, R.drawable.default_logo_1, R.drawable.default_logo_1);
    }

    /**
     * errorRes covers both a failed load and a null url.
     */
    public static void loadImageWithFallback(ImageView imageView, String url, int placeholderRes, int errorRes) {
        loadImageWithPlaceholders(imageView, url, placeholderRes, errorRes, errorRes);
    }

    /**
     * Delivers the decoded bitmap at original size, fitted by fitCenter. On failure the callback
     * is never called, because only onResourceReady invokes it.
     */
    public static void loadBitmapCallback(Context context, String url, BitmapCallback callback) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.me_icon_headportrait)
                .error(R.drawable.me_icon_headportrait)
                .fallback(R.drawable.me_icon_headportrait)
                .fitCenter();
        Glide.with(context).asBitmap().load(url).apply(requestOptions).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (callback != null) callback.onBitmap(bitmap);
            }

            // Nothing keeps the bitmap, so clearing needs no action here.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Same as loadImageWithOptions, but with no disk cache and with the memory cache in use.
     */
    public static void loadImageNoCache(Context context, ImageView imageView, Object imageUrl, int placeholderRes, int diskCacheStrategy, int thumbRes) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholderRes)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(false)
                .error(diskCacheStrategy)
                .fallback(thumbRes);
        Glide.with(context)
                .load(imageUrl)
                .dontAnimate()
                .apply(requestOptions).into(imageView);
    }

    public static void loadDefaultLogoImage(ImageView imageView, String imageUrl) {
        loadImageNoCache(imageView.getContext(), imageView, imageUrl, R.drawable.default_logo_1, R.drawable.default_logo_1, R.drawable.default_logo_1);
    }

    /**
     * Downloads the image as a bitmap and writes it on BackgroundThread, off Glide's callback. The
     * folder under the external storage root is created with mkdir, so only that one level is
     * made.
     */
    public static void saveImage(final Context context, String imageUrl, final IndexCallback callback) {
        Glide.with(context).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                BackgroundThread.postTask(() -> {
                    File appDir = new File(Environment.getExternalStorageDirectory() + File.separator + "lanmenex");
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }

                    // The file is named by the current time in milliseconds. An existing file with
                    // that name is removed before an empty one is created. A createNewFile failure
                    // is only printed, and the write is still attempted.
                    File file = new File(appDir, System.currentTimeMillis() + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    LogUtils.debug("保存图片路径：" + file.getAbsolutePath());

                    writeBitmapToFile(context, resource, file, callback);
                });
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                LogUtils.info("ImageLoader", "onLoadCleared");
                // A cleared load is reported as -1, the same as a failure.
                if (callback != null) callback.onIndexSelected(-1);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                LogUtils.error("ImageLoader", "onLoadFailed");
                if (callback != null) callback.onIndexSelected(-1);
            }
        });
    }

    /**
     * Transparent while loading; default_logo on error or null url.
     */
    public static void loadTransparentImage(ImageView imageView, String str) {
        loadImageWithPlaceholders(imageView, str, R.color.transparent, R.drawable.default_logo, R.drawable.default_logo);
    }

    /**
     * A plain load with Glide's default options.
     */
    public static void loadImageUrl(ImageView img, String url) {
        Glide.with(img.getContext()).load(url).into(img);
    }


    public static void loadNewsImage(ImageView imageView, String url){
        loadImageWithPlaceholders(imageView, url, R.drawable.news_pic_default, R.drawable.news_pic_default, R.drawable.news_pic_default);
    }

    /**
     * RGB_565 uses half the memory per pixel and drops alpha. The image is centre-cropped, with
     * the news default for every state.
     */
    public static void loadNewsImageRgb(ImageView imageView, Object url){
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .placeholder(R.drawable.news_pic_default)
                .error(R.drawable.news_pic_default)
                .fallback(R.drawable.news_pic_default);
        Glide.with(imageView.getContext()).load(url).apply(requestOptions).into(imageView);
    }
    /**
     * Same as loadNewsImageRgb, taking only a String url.
     */
    public static void loadNewsImageRgbUrl(ImageView imageView, String url){
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .placeholder(R.drawable.news_pic_default)
                .error(R.drawable.news_pic_default)
                .fallback(R.drawable.news_pic_default);

        Glide.with(imageView.getContext()).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * Returns without calling the callback when the bitmap is null. Otherwise it writes a
     * quality-100 JPEG, flushes it, and broadcasts a media scan for the file URI so gallery apps
     * can list it, then reports 0. An IOException reports -1. The stream is closed and
     * BackgroundThread.quitBackground is called on every path after the null check.
     */
    public static void writeBitmapToFile(Context context, Bitmap bitmap, File f, IndexCallback callback) {
        if (bitmap == null) {
            LogUtils.error("ImageLoader", "bitmap is null");
            return;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            Uri uri = Uri.fromFile(f);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            LogUtils.debug("保存图片到本地：成功");
            if (callback != null) callback.onIndexSelected(0);
        } catch (IOException e) {
            LogUtils.debug("保存图片到本地：失败");
            if (callback != null) callback.onIndexSelected(-1);
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            BackgroundThread.quitBackground();
        }
    }

    // older live/mall/mine: the older loaders take (context, url, view); all load the url plainly.

    public static void loadImage(Context context, Object imageUrl, ImageView imageView) { loadImage(imageView, imageUrl); }

    /**
     * The context is ignored, and each of these goes through loadImage, so the result is
     * circle-cropped with head-portrait placeholders.
     */
    public static void loadThumbnail(Context context, Object imageUrl, ImageView imageView) { loadImage(imageView, imageUrl); }

    public static void loadCircleImage(Context context, Object imageUrl, ImageView imageView) { loadImage(imageView, imageUrl); }

    /**
     * Reorders the arguments into the ImageView-first overload.
     */
    public static void loadDefaultLogo(Context context, String imageUrl, ImageView imageView) { loadDefaultLogo(imageView, imageUrl); }

    /** The file path of a camera picture (the older screens hand a path). */
    public static String getImagePath(Context context, String path) { return path; }

    /**
     * Returns whatever path BitmapUtils.compressBitmap gives for the input path.
     */
    public static String processImage(Context context, String path) { return com.norbenia.projectframe.util.BitmapUtils.compressBitmap(path); }
}
