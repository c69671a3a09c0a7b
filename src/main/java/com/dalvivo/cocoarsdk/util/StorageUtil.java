package com.dalvivo.cocoarsdk.util;

import android.os.Environment;

import com.dalvivo.cocoarsdk.COCOARSDK;

import java.io.File;

public class StorageUtil {

    /**
     * True when the storage holding the SDK's folders has at least requiredKiB KiB free.
     */
    public static boolean isSDCardEnough(long requiredKiB) {
        String path = COCOARSDK.getAroPath();
        File dir = path != null ? new File(path) : Environment.getDataDirectory();
        return dir.getUsableSpace() / 1024 >= requiredKiB;
    }
}
