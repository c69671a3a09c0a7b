package com.dalvivo.cocoarsdk.util;

import java.io.File;
import java.io.IOException;

/**
 * File and folder helpers. Every method accepts null and then does nothing.
 */
public class FileUtil {

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createFold(String path) {
        return path != null && new File(path).mkdirs();
    }

    public static boolean createFile(String path) {
        if (path == null) {
            return false;
        }
        try {
            return new File(path).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteFold(String path) {
        if (path == null) {
            return;
        }
        deleteFilesInFolder(path);
        new File(path).delete();
    }

    /**
     * Empties the folder, sub-folders included, and keeps the folder itself.
     */
    public static void deleteFilesInFolder(String path) {
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteFold(f.getPath());
            } else {
                f.delete();
            }
        }
    }
}
