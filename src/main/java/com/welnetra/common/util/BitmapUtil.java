/*
 * Re-saves an image file as a full-quality JPEG. compressImage first reads the image's dimensions
 * into the static width and height fields through readImageBounds. loadCroppedBitmap then decodes
 * the file and copies a region of that size. The result is written to a temporary file and renamed
 * over the target. loadCroppedBitmap depends on readImageBounds having run first for the same
 * file, since its crop size comes from those shared fields.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norbenia.projectframe.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Set by readImageBounds and read by loadCroppedBitmap; both stay 0 until a bounds read has
     * run.
     */
    private static int width, height;

    // 空实现
    public static void scanMedia(Context context, String path, String type) {
    }


    /**
     * 将图片以JPEG格式重新保存，返回保存后的路径
     *
     * @param imgPath 需要处理的图片路径
     * @param selfPath   是否覆盖原图片
     */
    public static String compressImage(String imgPath, boolean selfPath) {
        if(TextUtils.isEmpty(imgPath)){
            return "";
        }
        String savePath;
        // This returns false only when the file does not exist; exceptions raised while reading
        // the bounds are printed and still count as success.
        if (!readImageBounds(imgPath)) {
            return "";
        }

        Bitmap bitmap = loadCroppedBitmap(imgPath);
        if (bitmap == null) {
            return "";
        }
        if (selfPath) {
            savePath = imgPath;
        } else {
            // The path must contain a dot; "/a/b.png", for example, is saved as "/a/b_dis.jpg".
            savePath = imgPath.substring(0, imgPath.lastIndexOf(".")) + "_dis.jpg";
        }
        File f = new File(savePath);
        // Writing to a .tmp sibling and renaming it afterwards means the target, which may be the
        // source image itself, is replaced only once the JPEG has been fully written.
        File tmp = new File(savePath + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (!ok) {
                throw new IOException("compress failed");
            }
            if(f.exists()){
                f.delete();
            }
            if (!tmp.renameTo(f)) {
                throw new IOException("rename failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partial temporary file is removed and an empty path is returned,
            // the same value as the early exits.
            tmp.delete();
            return "";
        }
        return f.getAbsolutePath();
    }

    public static Bitmap loadCroppedBitmap(String uri) {
        Bitmap bitmap = BitmapFactory.decodeFile(uri);
        if(bitmap!=null){
            // Copies the region from (0,0) with the size last read by readImageBounds; for the
            // same file this covers the whole image.
            return   Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }
        return bitmap;
    }


    private static boolean readImageBounds( String path){
        try{
            File file = new File(path);
            if(!file.exists()){
                LogUtils.d("BitmapUtil读取文件不存在");
                return false;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the dimensions are filled into bounds and no pixel
            // memory is allocated.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds); // 返回的bitmap为 null
            width = bounds.outWidth;
            height = bounds.outHeight;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
}
