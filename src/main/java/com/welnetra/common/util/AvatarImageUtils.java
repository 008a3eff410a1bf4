/*
 * Prepares and shows user avatars. compressAvatar decodes an image with the bounds 600 and 800 and
 * saves it as a JPEG at quality 100 under the avatar directory. It returns the saved path, or ""
 * on failure. displayImage loads a path into an ImageView through ImageLoader, using one drawable
 * for both the default and the failure image.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norbenia.projectframe.util.BitmapUtils;
import com.norbenia.projectframe.util.FileUtil;
import com.welnetra.common.R;

import java.io.File;
import java.io.FileInputStream;

/**
 * 头像图片处理工具类
 */
public class AvatarImageUtils {

    /**
     * 压缩头像
     */
    public static String compressAvatar(Context mContext, String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // Decodes from the descriptor of the open stream. finally closes that stream whether
            // or not decoding and saving succeed.
            Bitmap img = BitmapUtils.decodeBitmap(fis.getFD(), 600, 800);
            String avatarDir = FileUtil.getDirPath("avatar");
            // The file is named by the current millisecond time, so two saves within the same
            // millisecond would share a name.
            String path = avatarDir + File.separator + System.currentTimeMillis() + ".jpeg";

            String url = BitmapUtils.saveBitmap(img, path, 100);

            return url;

        } catch (Exception e) {
            e.printStackTrace();
            // An empty string marks failure, so callers must check for it before using the result
            // as a path.
            return "";
        } finally {
            FileUtil.closeQuietly(fis);
        }
    }

    /**
     * 加载头像
     *
     * @param mContext  上下文
     * @param file_path 文件路径
     * @param iv        imageView
     */
    private static void loadImage(Context mContext, String file_path, ImageView iv, int failSrc, int defaultSrc) {
        // The order differs from this method's parameters: defaultSrc is passed before failSrc.
        ImageLoader.loadImageWithFallback(iv, file_path, defaultSrc, failSrc);
    }

    /**
     * 加载头像
     *
     * @param context  上下文
     * @param filePath 文件路径
     * @param imageView        imageView
     */
    public static void displayImage(Context context, String filePath, ImageView imageView) {
        loadImage(context, filePath, imageView, R.drawable.default_logo_2, R.drawable.default_logo_2);
    }
}
