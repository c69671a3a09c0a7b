/*
 * Builds local file paths for downloaded content under the root from COCOARSDK.getAroPath(), with
 * one folder per aroCode, plus snapshot paths under COCOARSDK.getSnapshotPath(). File names come
 * from the last '/' segment of a given path or URL. Most methods return null when their path or
 * name argument is null or empty.
 */
package com.dalvivo.cocoarsdk.util;

import android.text.TextUtils;

import com.dalvivo.cocoarsdk.COCOARSDK;

import java.io.File;

public class AppFileUtil {

    public static String getAroFoldPath(String aroCode) {
        if(TextUtils.isEmpty(aroCode)) {
            return null;
        }
        return COCOARSDK.getAroPath() + File.separator + aroCode;
    }

    public static String getAroMusicPath(String aroCode) {
        return COCOARSDK.getAroPath() + File.separator + aroCode + File.separator + "Audio";
    }

    public static String getAroName(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }
        // lastIndexOf returns -1 when there is no '/', so substring(0) returns the whole string;
        // "a/b/c.png" gives "c.png".
        int slashIndex = filePath.lastIndexOf('/');
        return filePath.substring(slashIndex + 1);
    }

    public static String getAroPath(String aroCode, String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }
        String aroName = getAroName(filePath);
        return COCOARSDK.getAroPath() + File.separator + aroCode + File.separator + aroName;
    }

    public static String getThumnailName(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }
        int slashIndex = filePath.lastIndexOf('/');
        return filePath.substring(slashIndex + 1);
    }

    public static String getThumnailPath(String aroCode, String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return null;
        }
        String thumnailName = getThumnailName(filePath);
        return COCOARSDK.getAroPath() + File.separator + aroCode + File.separator + thumnailName;
    }

    public static String getThumnailPathByVideoUrl(String videoUrl) {
        if(TextUtils.isEmpty(videoUrl)) {
            return null;
        }
        // Takes the text between the last '/' and the last '.', so "v/clip.mp4" becomes
        // "clip.jpeg", placed directly under the root rather than in an aro folder. The last dot
        // must come after the last slash, or substring throws.
        int slashIndex = videoUrl.lastIndexOf('/');
        int dotIndex = videoUrl.lastIndexOf('.');
        String thumnailName = videoUrl.substring(slashIndex + 1, dotIndex) + ".jpeg";
        return COCOARSDK.getAroPath() + File.separator + thumnailName;
    }

    public static String getSnapshotPath(String fileName) {
        if(TextUtils.isEmpty(fileName)) {
            return null;
        }
        return COCOARSDK.getSnapshotPath() + File.separator + fileName;
    }
}
