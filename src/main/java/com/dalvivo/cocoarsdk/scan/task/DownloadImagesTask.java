/*
 * Downloads, on a background thread, the images whose names are listed comma-separated in
 * aroInfo.imageNames from the folder of aroInfo.aroURL into the ARO's local folder, then
 * optionally a link image, reporting one 0–100 progress value to the HttpCallback. The first image
 * is downscaled to the screen height, and its size becomes the canvas for every later image, which
 * is fitted onto an empty ARGB canvas of that size and saved as PNG over itself.
 * taskManager.started() is called in doInBackground and completed() in onPostExecute. On success
 * the saved paths are handed to FARUnityPlayerUtils according to aroType, then onSuccess fires; on
 * failure onError fires; a prior cancel() suppresses both.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.FARUnityPlayerUtils;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.BitmapUtil;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.UnzipFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class DownloadImagesTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    /**
     * Split of the 100-point progress bar: the ARO images fill the first 90 points and the link
     * image the last 10.
     */
    private final float DOWNLOAD_ARO_PERCENT = 0.9f, DOWNLOAD_THUMNAIL_PERCENT = 0.1f;

    private Context mContext;
    private AroInfo aroInfo;
    private HttpCallback<AroInfo> aroInfoHttpCallback;
    private TaskManager taskManager;
    /**
     * Set by cancel(); onPostExecute checks it to drop the result callbacks.
     */
    private boolean isCancel;
    private UnzipFile unzipFile;
    private FileDownloader aroFileDownloader, linkImageDownloader;
    /**
     * aroFilePath holds the path of the image currently being processed, with ".part" while it is
     * incomplete; doInBackground deletes it after a failure.
     */
    private String aroFoldPath, aroFilePath, linkImagePath;
    private int aroDownloadProgress, linkImageDownloadProgress;
    private int errorCode;
    private static int PROGRESS_MAX = 100;

    public DownloadImagesTask(Context context, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> aroInfoHttpCallback) {
        this.mContext = context;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = aroInfoHttpCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the folder exists before any image is
        // written.
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();
        // An empty aroURL fails at once with errorCode left 0, so onDownloadFailed reports 5003.
        if (TextUtils.isEmpty(aroInfo.aroURL))
            return false;

        boolean result = downloadPluralImage();

        // Only the ".part" file of the image that failed is removed; images already renamed stay,
        // and the existence check skips them on a later run.
        if (!result) {
            FileUtil.deleteFile(aroFilePath);
        }
        boolean linkImageResult;
        // Runs even after the images failed; its outcome does not change the returned result,
        // though a failure overwrites errorCode.
        if (!TextUtils.isEmpty(aroInfo.linkAddress) && !TextUtils.isEmpty(aroInfo.linkImage)) {
            linkImageResult = downloadLinkImage();
            if (!linkImageResult) {
                FileUtil.deleteFile(linkImagePath);
            }
        }
        return result;

    }

    /**
     * 下载链接图片
     */
    private boolean downloadLinkImage() {
        String folderPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(folderPath))
            FileUtil.createFold(folderPath);
        // linkImage serves both as the download URL and as the name key for the local path.
        linkImagePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.linkImage);
        // An earlier copy is removed so the download writes into a fresh empty file.
        if (FileUtil.isExists(linkImagePath))
            FileUtil.deleteFile(linkImagePath);
        FileUtil.createFile(linkImagePath);
        linkImageDownloader = new FileDownloader(mContext);
        linkImageDownloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float progress) {
                // 链接图片占进度条最后的部分
                int downloadLinkProgress = (int) (progress * PROGRESS_MAX * DOWNLOAD_THUMNAIL_PERCENT) + (int) (PROGRESS_MAX * DOWNLOAD_ARO_PERCENT);
                publishProgress(downloadLinkProgress);
            }
        };
        boolean downLoadAroResult = linkImageDownloader.download(aroInfo.linkImage, linkImagePath);
        if (!downLoadAroResult) {
            errorCode = linkImageDownloader.errCode;
            return false;
        }
        return true;
    }

    private boolean downloadPluralImage() {
        // Each listed name is appended to the directory part of aroURL, so for an aroURL ending in
        // "dir/x.png" the name "1.png" becomes "dir/1.png"; that full URL is also the key for the
        // local file name.
        List<String> nameList = Arrays.asList(aroInfo.imageNames.split(","));
        int length = nameList.size();
        String urlPrefix = aroInfo.aroURL.substring(0, aroInfo.aroURL.lastIndexOf("/") + 1);
        if (!FileUtil.isExists(aroFoldPath))
            FileUtil.createFold(aroFoldPath);
        // The first image's size, read whether it is downloaded now or already on disk.
        int width = 0, height = 0;
        for (int i = 0; i < length; i++) {
            String name = urlPrefix + nameList.get(i);
            aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, name);
            if (FileUtil.isExists(aroFilePath)) {
                // An image already on disk counts as fully done; e.g. with 4 images, index 1 gives
                // (2 * 100 * 0.9) / 4 = 45.
                aroDownloadProgress = (int) ((i + 1) * PROGRESS_MAX * DOWNLOAD_ARO_PERCENT / length);
                updateAroProgress();
                if (i == 0) {
                    // Only the bounds are decoded, so the canvas size of a cached first image is
                    // known without loading its pixels.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(aroFilePath, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
            } else {
                // The image is written and processed as aroFilePath + ".part" and takes its name
                // only when complete, so one cut off, e.g. by the process being killed, is never
                // taken as a file on disk.
                aroFilePath += ".part";
                if (FileUtil.isExists(aroFilePath))
                    FileUtil.deleteFile(aroFilePath);
                FileUtil.createFile(aroFilePath);
                // The loop index is copied into a final local so the anonymous callback can read
                // it.
                final int currentNum = i;
                aroFileDownloader = new FileDownloader(mContext);
                aroFileDownloader.progress = new FileDownloader.Callbacks() {
                    @Override
                    public void updateProgress(float progress) {
                        // Example: 4 images, index 2 half downloaded: (2 + 0.5) * 100 * 0.9 / 4 =
                        // 56.25, truncated to 56.
                        aroDownloadProgress = (int) ((currentNum + progress) * PROGRESS_MAX * DOWNLOAD_ARO_PERCENT / length);
                        updateAroProgress();
                    }
                };
                boolean downLoadAroResult = aroFileDownloader.download(name, aroFilePath);

                if (!downLoadAroResult) {
                    // The downloader's code is kept so onDownloadFailed can report it instead of
                    // 5003.
                    errorCode = aroFileDownloader.errCode;
                    return false;
                }

                // The first image is downscaled in place before its size is read, so later images
                // use the scaled size as their canvas.
                if (i == 0) {
                    getScalBitmap(aroFilePath);
                }
                if (i == 0) {
                    // 以第一张图片的尺寸作为后续图片的画布尺寸
                    InputStream is = null;
                    try {
                        is = new FileInputStream(aroFilePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap == null) {
                            // An undecodable first image fails with errorCode unchanged;
                            // doInBackground then deletes its ".part" file.
                            return false;
                        }
                        height = bitmap.getHeight();
                        width = bitmap.getWidth();
                        BitmapUtil.free(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(aroFilePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap == null) {
                            return false;
                        }
                        // width and height always come from index 0, because the first loop pass
                        // sets them in either branch.
                        Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Bitmap bitScaled = BitmapUtil.getScaledBitmapByScreen(bitmap, bgBitmap.getWidth(), bgBitmap.getHeight());
                        Bitmap bitmapMix = BitmapUtil.getAddBitmap(bgBitmap, bitScaled);
                        // The composed result overwrites the ".part" file as PNG before the
                        // rename.
                        BitmapUtil.savePngImage(aroFilePath, bitmapMix);
                        BitmapUtil.free(bitmap);
                        BitmapUtil.free(bitScaled);
                        BitmapUtil.free(bgBitmap);
                        BitmapUtil.free(bitmapMix);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Renaming to the final name is the step that marks the image complete for the
                // existence check above.
                new File(aroFilePath).renameTo(new File(AppFileUtil.getAroPath(aroInfo.aroId, name)));
            }

        }

        return true;
    }

    /**
     * Downscales the image file in place so that its longer side equals the screen height, and
     * only when that side is longer than the screen height; e.g. 2000x1000 with a screen height of
     * 1600 gives scale 0.8 and a 1600x800 PNG.
     */
    private void getScalBitmap(String bitmapPath) {
        InputStream is = null;
        try {
            is = new FileInputStream(bitmapPath);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // A file that is no image is left as it is; the caller's own decode then fails.
            if (bitmap == null) {
                return;
            }
            int screenHeight = DeviceUtil.getScreenHeight(mContext);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            final float scale;
            // Square images fall through to the else branch and are never scaled.
            if (bitmapWidth > bitmapHeight && bitmapWidth > screenHeight) {
                scale = screenHeight / (float) bitmapWidth;
            } else if (bitmapWidth < bitmapHeight && bitmapHeight > screenHeight) {
                scale = screenHeight / (float) bitmapHeight;
            } else {
                BitmapUtil.free(bitmap);
                return;
            }
            // Stops when a screen height of zero or less would give no usable scale.
            if (scale <= 0) {
                BitmapUtil.free(bitmap);
                return;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The final true asks for filtered scaling, which smooths the reduced image.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            BitmapUtil.savePngImage(bitmapPath, newBitmap);
            BitmapUtil.free(newBitmap);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread; values[0] is the combined 0–100 percent.
        aroInfoHttpCallback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Called before the cancel check, so the task manager is told of completion even for a
        // cancelled task.
        taskManager.completed();
        if (isCancel)
            return;
        if (result)
            onDownloadSucceed();
        else
            onDownloadFailed();
    }

    /**
     * 任务执行
     */
    @Override
    public void executeAction() {
        // An AsyncTask instance can be executed only once, so each run needs a new task.
        execute();
    }


    /**
     * 取消执行任务
     */
    @Override
    public void cancel() {
        // AsyncTask.cancel is not called, so onPostExecute still runs and this flag is what drops
        // the result callbacks.
        isCancel = true;
        if (aroFileDownloader != null)
            aroFileDownloader.cancel();
        if (unzipFile != null)
            unzipFile.cancel();
        onCancelled();
    }

    /**
     * 发布下载进度
     */
    private void updateAroProgress() {
        publishProgress(aroDownloadProgress);
    }

    /**
     * The loader is chosen by aroType; any other type gets only the onSuccess callback.
     */
    private void onDownloadSucceed() {
        if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)) {
            String aroPath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
            FARUnityPlayerUtils.onLoadVideo(aroPath, aroInfo.isTransparent, aroInfo.videoLoop);
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)) {
            // With a name list the whole ARO folder and the names go to Unity; without one, the
            // single file saved under aroURL does.
            if (!TextUtils.isEmpty(aroInfo.imageNames)) {
                String aroFileFoldName = AppFileUtil.getAroFoldPath(aroInfo.aroId);
                FARUnityPlayerUtils.onLoadMultipleImage(aroFileFoldName, aroInfo.imageNames);
            } else {
                String aroPath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
                FARUnityPlayerUtils.onLoadPicture(aroPath);
            }
        } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)) {
            String aroPath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
            FARUnityPlayerUtils.onLoadGif(aroPath);
        }

        aroInfoHttpCallback.onSuccess(aroInfo);
    }

    /**
     * 处理下载失败回调
     */
    private void onDownloadFailed() {
        // errorCode is set only by a failed downloader. An empty aroURL or an undecodable image
        // leaves it 0 and is reported as 5003.
        aroInfoHttpCallback.onError("", errorCode != 0 ? errorCode : 5003);

    }

}
