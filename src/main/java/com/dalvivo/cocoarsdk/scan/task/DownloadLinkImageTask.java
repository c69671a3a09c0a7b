/*
 * Downloads the single link image named by aroInfo.linkImage into the ARO's local folder on a
 * background thread, mapping the downloader's 0–1 progress onto 0–100 for the HttpCallback.
 * taskManager.started() is called in doInBackground and completed() in onPostExecute; after a
 * cancel() no result callback fires, and a failure reaches onError only when the downloader
 * supplied a non-zero error code.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;

public class DownloadLinkImageTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    private Context mContext;
    private AroInfo aroInfo;
    private HttpCallback<AroInfo> aroInfoHttpCallback;
    private TaskManager taskManager;
    private boolean isCancel;
    private FileDownloader fileDownloader;
    private String aroFoldPath;
    private int errorCode;
    private static int PROGRESS_MAX = 100;

    public DownloadLinkImageTask(Context context, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> aroInfoHttpCallback) {
        this.mContext = context;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = aroInfoHttpCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        taskManager.started();
        // The folder is created here, on the background thread, before the download needs it.
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
        fileDownloader = new FileDownloader(mContext);
        fileDownloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float progress) {
                // Example: 0.42 of the file done gives (int)(0.42 * 100) = 42.
                int downloadLinkProgress = (int) (progress * PROGRESS_MAX);
                publishProgress(downloadLinkProgress);
            }
        };
        // linkImage is both the URL to fetch and the name key for the local file.
        String aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.linkImage);
        boolean downLoadAroResult = fileDownloader.download(aroInfo.linkImage, aroFilePath);
        if (!downLoadAroResult) {
            // Kept for onDownloadFailed; a successful download leaves it 0.
            errorCode = fileDownloader.errCode;
        }
        return downLoadAroResult;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        aroInfoHttpCallback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Called before the cancel check, so completion is always reported to the task manager.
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
        execute();
    }


    /**
     * 取消执行任务
     */
    @Override
    public void cancel() {
        // AsyncTask.cancel is not called, so onPostExecute still runs and this flag suppresses the
        // callbacks.
        isCancel = true;
        if (fileDownloader != null)
            fileDownloader.cancel();
        onCancelled();
    }

    private void onDownloadSucceed() {
        aroInfoHttpCallback.onSuccess(aroInfo);
    }

    /**
     * 处理下载失败回调
     */
    private void onDownloadFailed() {
        // A failure with errCode 0 produces no callback at all.
        if (errorCode != 0)
            aroInfoHttpCallback.onError("", errorCode);

    }

}
