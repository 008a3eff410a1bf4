/*
 * Provides file helpers for app storage. They copy an asset to a local path, delete single files,
 * and build fresh unique paths for pictures, videos and APKs under PathUtils directories. They
 * also collect video files recursively into VideoBeans, sorted newest first.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.PathUtils;
import com.welnetra.common.bean.VideoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class FileUtils {

    /**
     * When overwrite is false and the file exists, nothing is copied. Otherwise the asset is
     * streamed in 1 KB chunks over any existing file. The nested finally blocks close the input
     * even if closing the output throws.
     */
    public static void copyAsset(AssetManager mgr, String assetPath, String localePath, boolean overwrite) throws IOException {
        File file = new File(localePath);
        if (!overwrite && (!overwrite && file.exists())) {
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = mgr.open(assetPath);
            fos = new FileOutputStream(localePath);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // The loop ends when read returns -1 at the end of the stream.
            while ((byteCount = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, byteCount);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }

    public static String getBaiduTtsPath(Context c) {
        return getFilePath("baiduTTS");
    }

    /**
     * Returns false, without deleting anything, for a missing path or a directory.
     */
    public static boolean deleteFile(String filePath) {
        File f = new File(filePath);
        if (f.exists() && f.isFile()) {
            return f.delete();
        }
        return false;
    }

    public static String getFilePath(String file) {
        return PathUtils.getDirPath(file);
    }

    /**
     * A random UUID name keeps each new path distinct from earlier ones.
     */
    public static String newPicturePath() {
        return PathUtils.getDirPath(Environment.DIRECTORY_PICTURES) + File.separator +
                UUID.randomUUID() + ".jpg";
    }

    public static String newVideoPath() {
        return PathUtils.getDirPath(Environment.DIRECTORY_MOVIES) + File.separator +
                UUID.randomUUID() + ".mp4";
    }


    public static String newApkPath() {
        return PathUtils.getDirPath("") + File.separator +
                UUID.randomUUID() + ".apk";
    }

    /**
     * Returns null, not an empty list, when the directory is missing, empty or unreadable. A
     * directory that has files but no matches gives an empty list. Matching is a case-sensitive
     * suffix test on the file name, and subdirectories are searched recursively. The formatted
     * last-modified date is stored as the thumbnail text.
     */
    public static ArrayList<VideoBean> listVideos(String dirPath, String... suffixes) {
        final File dir = new File(dirPath);
        if (!dir.exists()) {
            return null;
        }
        final File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        final ArrayList<VideoBean> videos = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && endsWithAny(file.getName(), suffixes)) {
                VideoBean videoItem = new VideoBean();
                videoItem.setTitle(file.getName());
                videoItem.setPath(file.getAbsolutePath());
                videoItem.setTimestamp(file.lastModified());
                String thumbnail = DateUtils.formatDate(file.lastModified(), "yyyy年MM月dd日");
                videoItem.setThumbnail(thumbnail);
                videos.add(videoItem);
            } else if (file.isDirectory()) {
                ArrayList<VideoBean> subVideos = listVideos(file.getAbsolutePath(), suffixes);
                if (subVideos != null) {
                    videos.addAll(subVideos);
                }
            }
        }
        // Sorts by timestamp in descending order, so the newest comes first. Results from
        // subdirectories are re-sorted together with this level's files.
        Collections.sort(videos, (o1, o2) -> o2.getTimestamp().compareTo(o1.getTimestamp()));
        return videos;
    }

    /**
     * With no suffixes nothing matches, so listVideos collects no files at all.
     */
    private static boolean endsWithAny(String name, String... suffixes) {
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }


}
