/*
 * Downloads the thumbnail at aroInfo.thumbnailURL into the ARO's folder and decodes it to a Bitmap
 * on a background thread, then hands it to SoundLayout.showThumbnail on the UI thread unless
 * cancel() ran first. The public fields have no constructor, so the caller assigns them before
 * executeAction; taskManager.started() and completed() bracket the run.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.scan.view.SoundLayout;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;

public class DownloadSoundThumbnailTask extends AsyncTask<Void, Integer, Bitmap> implements ITaskController {

    public Context context;
    public SoundLayout soundLayout;
    public AroInfo aroInfo;
    public TaskManager taskManager;
    private FileDownloader fileDownloader;
    private boolean isCancel;

    /**
     * Returns null when the file cannot be opened or read, or when it holds no decodable image.
     */
    public static Bitmap getLocalBitmap(String path) {
        try (FileInputStream fis = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(fis); //把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        taskManager.started();
        String foldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(foldPath)) FileUtil.createFold(foldPath);
        fileDownloader = new FileDownloader(context);
        String filepath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
        // The local file path is derived from the same thumbnailURL that is downloaded.
        boolean result = fileDownloader.download(aroInfo.thumbnailURL, filepath);
        LogUtil.d(result + "//");
        if (result)
            return getLocalBitmap(filepath);
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // Called before the cancel check, so the task manager hears of completion even when
        // cancelled.
        taskManager.completed();
        if (isCancel)
            return;
        // A null result, from a failed download or decode, is dropped without any report.
        if (result != null) {
            soundLayout.showThumbnail(result);
        }
    }

    /**
     * 任务执行
     */
    @Override
    public void executeAction() {
        execute();
    }


    /**
     * 取消执行任务
     */
    @Override
    public void cancel() {
        // The downloader is cancelled and cleared; onPostExecute still runs and sees this flag.
        isCancel = true;
        if (fileDownloader != null) {
            fileDownloader.cancel();
            fileDownloader = null;
        }
    }
}
