/*
 * Post-processes a snapshot file in the background: when screenshotDegree is nonzero it decodes
 * and rotates the image, and when isText is set it has the main thread draw the text layout's
 * scroll view over it, then writes the result back as JPEG to the same temp path. The public
 * fields are read in doInBackground, so they must be set before execute. On the UI thread the
 * callback receives the path or a failure, and a success re-enables the orientation listener.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dalvivo.cocoarsdk.scan.ScanOrientationEventListener;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.dalvivo.cocoarsdk.scan.view.TextLayout;
import com.dalvivo.cocoarsdk.util.BitmapUtil;
import com.dalvivo.cocoarsdk.util.FileUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Save snapshot disk and correct the orientation
 *
 */
public class SaveSnapshotTask extends AsyncTask<Void, Void, Boolean> {
    public boolean isText;
    /**
     * snapshot temp path
     */
    public
    String tempFilePath;
    /**
     * current screenshot degree
     */
    public float screenshotDegree;
    /**
     * 屏幕旋转事件
     */
    public
    ScanOrientationEventListener scanOrientationEventListener;
    public
    WeakReference<TextLayout> textLayoutRef;
    private TakeSnapshotCallback callback;
    private String snapshotFileName;
    private String snapshotFilePath;

    public SaveSnapshotTask(TakeSnapshotCallback callback) {
        this.callback = callback;
    }


    /**
     * Maps the screenshot angle to the angle passed to rotateBitmap: 90 gives -90, -90 gives 90,
     * and 0 and 180 pass through. Floats are compared exactly, so any other value, such as 45,
     * gives 0 and the image is not rotated.
     */
    private int getRotatedDegree(float screenshotDegree) {

        int rotatedDegree = 0;
        if (90f == screenshotDegree) {
            rotatedDegree = -90;
        } else if (-90f == screenshotDegree) {
            rotatedDegree = 90;
        } else if (0f == screenshotDegree) {
            rotatedDegree = 0;
        } else if (180f == screenshotDegree) {
            rotatedDegree = 180;
        }
        return rotatedDegree;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The output path is the input path, so a processed image overwrites the temp file.
        snapshotFilePath = tempFilePath;


        // With no rotation and no overlay the file is not decoded and is reported as it is.
        if (screenshotDegree != 0 || isText) {
            Bitmap bitmap = BitmapFactory.decodeFile(tempFilePath);
            // A missing or undecodable file fails here without touching the file.
            if (bitmap == null) {
                return false;
            }
            Bitmap inputBitmap = null;
            if (screenshotDegree != 0) {
                inputBitmap = bitmap;
                bitmap = BitmapUtil.rotateBitmap(inputBitmap, getRotatedDegree(screenshotDegree));

                // The unrotated source is freed at once. inputBitmap then keeps the rotated copy,
                // so the free after saving releases it even when the text overlay replaces it.
                if (inputBitmap != null) {
                    BitmapUtil.free(inputBitmap);
                    inputBitmap = bitmap;
                }
            } else {
                // keep the original so it is freed after saving
                inputBitmap = bitmap;
            }

            if (isText) {

                // textLayoutRef must be set whenever isText is; if the view has been collected,
                // the temp file is deleted and the task fails.
                TextLayout textLayout = textLayoutRef.get();
                if (textLayout == null) {
                    FileUtil.deleteFile(tempFilePath);
                    BitmapUtil.free(bitmap);
                    return false;
                }
                // The view is drawn on the UI thread; this thread waits for the combined image.
                final Bitmap shot = bitmap;
                FutureTask<Bitmap> drawText = new FutureTask<>(() -> {
                    textLayout.scrollView.setDrawingCacheEnabled(true);
                    Bitmap scrollBmp = textLayout.scrollView.getDrawingCache();
                    Bitmap combined = BitmapUtil.getCombinedBitmap(shot, scrollBmp);
                    BitmapUtil.free(scrollBmp);
                    textLayout.scrollView.setDrawingCacheEnabled(false);
                    return combined;
                });
                new Handler(Looper.getMainLooper()).post(drawText);
                try {
                    // get() blocks this background thread until the main thread has run the task;
                    // an exception thrown while drawing arrives here as ExecutionException.
                    bitmap = drawText.get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    BitmapUtil.free(bitmap);
                    return false;
                }
            }
            BitmapUtil.saveJpegImage(snapshotFilePath, bitmap);
            if (inputBitmap != null) {

                BitmapUtil.free(inputBitmap);
            }

            if (bitmap != null) {

                BitmapUtil.free(bitmap);
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Without a callback the result is dropped and the orientation listener is not re-enabled.
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess(snapshotFilePath);
            // scanOrientationEventListener must be set for a successful run; a failure leaves it
            // as it was.
            scanOrientationEventListener.enable();
        } else {

            callback.onFailure();
        }
    }
}
