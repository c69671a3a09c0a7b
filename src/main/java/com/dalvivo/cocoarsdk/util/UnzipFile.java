package com.dalvivo.cocoarsdk.util;

import com.dalvivo.cocoarsdk.exception.FARException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive into a folder, keeping the entries' sub-paths. On failure errorCode holds
 * the reason; a partial folder is left for the caller to delete.
 */
public class UnzipFile {
    public int errorCode;
    private volatile boolean isCancel;

    public boolean unzipFiles(String zipPath, String destFolderPath) {
        File destFold = new File(destFolderPath);
        destFold.mkdirs();
        try (ZipFile zip = new ZipFile(zipPath)) {
            String destRoot = destFold.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destFold, entry.getName());
                // An entry may not leave the destination folder (e.g. "../x").
                if (!target.getCanonicalPath().startsWith(destRoot)) {
                    errorCode = FARException.UNZIP_FILE_FAILURE;
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream is = zip.getInputStream(entry); OutputStream os = new FileOutputStream(target)) {
                    int length;
                    while ((length = is.read(buf)) != -1) {
                        if (isCancel) {
                            return false;
                        }
                        os.write(buf, 0, length);
                    }
                }
            }
            return !isCancel;
        } catch (ZipException e) {
            errorCode = FARException.UNZIP_FILE_FAILURE;
            return false;
        } catch (IOException e) {
            errorCode = FARException.IO_EXCEPTION;
            return false;
        }
    }

    /**
     * May be called from another thread; unzipFiles then stops at the next buffer.
     */
    public void cancel() {
        isCancel = true;
    }
}
