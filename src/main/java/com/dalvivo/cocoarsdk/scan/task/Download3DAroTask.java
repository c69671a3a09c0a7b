/*
 * Downloads a 3D ARO archive, plus its optional link image and thumbnail, unpacks it and hands the
 * model to the Unity player, reporting progress, success or an error code through an HttpCallback.
 * A TaskManager starts it through executeAction; it is told started at the top of doInBackground
 * and completed in onPostExecute. The progress bar reaches 70 for the archive, 80 after the
 * thumbnail, 90 after unpacking, and 100 once the player reports the model as loaded. cancel sets
 * a volatile flag that is checked between steps and stops an archive download or unpack in
 * progress; a cancelled task then reports neither success nor error.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.FARUnityPlayerUtils;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.FileDownloader;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.UnzipFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Download3DAroTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController {

    private HttpCallback<AroInfo> aroInfoHttpCallback;
    private Context mContext;

    /**
     * Stays 0 unless a step stores a code; onDownloadFailed reports an error only when it is
     * non-zero, so a failure that stores no code stays silent.
     */
    private int errorCode;

    private String aroFilePath;
    private String linkImagePath;
    private String thumnailPath;
    private String aroFoldPath;

    private int aroDownloadProgress;

    private AroInfo aroInfo;
    private TaskManager taskManager;

    /**
     * These fractions of PROGRESS_MAX are cumulative marks: 0.7 gives 70 at the end of the
     * archive, adding 0.1 gives 80 after the thumbnail, and 0.9 gives 90 after unpacking.
     */
    private final float DOWNOAD_PERCENT = 0.7f;
    private final float DOWNLOAD_THUMNAIL_PERCENT = 0.1f;
    private FileDownloader thumnailFileDownloader;
    private final float UNZIP_PERCENT = 0.9f;

    private static int PROGRESS_MAX = 100;
    /**
     * Volatile so that a write by cancel on another thread is seen by the background steps that
     * poll it.
     */
    private volatile boolean isCancel;
    private UnzipFile unzipFile;

    private FileDownloader aroFileDownloader;
    private FileDownloader linkImageDownloader;

    public Download3DAroTask(Context context, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> callback) {
        this.mContext = context;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = callback;
    }

    /**
     * AsyncTask.execute may run only once for each instance, so a retry needs a new
     * Download3DAroTask.
     */
    @Override
    public void executeAction() {
        execute();
    }

    /**
     * Runs on the background thread and returns true only after the player confirms the load. Each
     * failure stores an errorCode, except a cancel, which just returns false; deleting the archive
     * after a failure is left to doInBackground.
     */
    private boolean download3DModel() {
        // type "3" models use an Android-specific archive
        if (this.aroInfo.aroType.equals("3")) {
            int index = this.aroInfo.aroURL.lastIndexOf(".zip");
            if (index > 0)
                this.aroInfo.aroURL = this.aroInfo.aroURL.substring(0, index) + "_android" + ".zip";
        }

        URL url;
        String aroSubFoldName;

        File file;
        String aroSubFoldPath;
        try {
            url = new URL(this.aroInfo.aroURL);
        }
        catch (MalformedURLException e) {
            url = null;
            e.printStackTrace();
        }
        if (null == url) {
            errorCode = 5001;
            return false;
        }
        file = new File(url.getFile());
        String aroFileName = file.getName();

        aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);

        // The unpack folder is named after the part before the last dot, so a name with no dot
        // fails with 5005.
        int index = aroFileName.lastIndexOf('.');
        if (-1 == index) {
            errorCode = 5005;
            return false;
        }
        aroSubFoldName = aroFileName.substring(0, index);
        // aroFoldPath was set in onPreExecute, which AsyncTask runs before doInBackground, so the
        // path is ready here.
        aroSubFoldPath = this.aroFoldPath + File.separator + aroSubFoldName;
        // An archive already on disk is reused: it is written as aroFilePath + ".part" and takes
        // its name only when complete. Before a new download, the folder is emptied so files from
        // an earlier archive do not remain.
        if (!FileUtil.isExists(aroFilePath)) {
            FileUtil.deleteFilesInFolder(aroFoldPath);

            aroFileDownloader = new FileDownloader(mContext);
            aroFileDownloader.progress = new FileDownloader.Callbacks() {
                @Override
                public void updateProgress(float progressPercent) {
                    // If the downloader reports 0.5, this gives (int)(0.5 * 100 * 0.7) = 35; a
                    // value of 1 gives 70.
                    aroDownloadProgress = (int) (progressPercent * PROGRESS_MAX * DOWNOAD_PERCENT);
                    updateAroProgress();
                }
            };
            String partPath = aroFilePath + ".part";
            boolean isDown = aroFileDownloader.download(aroInfo.aroURL, partPath);
            if (!isDown) {
                // The partial file is removed.
                FileUtil.deleteFile(partPath);
                errorCode = aroFileDownloader.errCode;
                return false;
            }
            new File(partPath).renameTo(new File(aroFilePath));
            if (isCancel) {
                return false;
            }
        }

        // The link image is fetched only when both linkAddress and linkImage are set. A failed
        // link image or thumbnail only deletes that file and does not fail the task.
        if (!TextUtils.isEmpty(aroInfo.linkAddress) && !TextUtils.isEmpty(aroInfo.linkImage)) {
            boolean isDown = downloadLinkImage();
            if (!isDown) {
                FileUtil.deleteFile(linkImagePath);
            }
        }
        boolean isDown = downloadThumnail();
        if (!isDown) {
            FileUtil.deleteFile(thumnailPath);
        }

        if (isCancel) {
            return false;
        }

        // (int)(100 * (0.7 + 0.1)) gives 80, the mark reached after the thumbnail.
        aroDownloadProgress = (int) (PROGRESS_MAX * (DOWNOAD_PERCENT + DOWNLOAD_THUMNAIL_PERCENT));
        updateAroProgress();

        // Because of the short-circuit, an existing unpack folder is reused without unzipping, and
        // no UnzipFile is created on that path.
        if (FileUtil.isExists(aroSubFoldPath) || (unzipFile = new UnzipFile()).unzipFiles(aroFilePath, aroSubFoldPath)) {
            if (isCancel) {
                return false;
            }
            // (int)(100 * 0.9) gives 90.
            aroDownloadProgress = (int) (PROGRESS_MAX * UNZIP_PERCENT);
            updateAroProgress();

            String manifestBaseName = null;
            String objFileName = null;
            file = new File(aroSubFoldPath);
            File[] files = file.listFiles();
            // The first entry whose name contains .obj or .manifest after its first character
            // decides which loader runs; listFiles gives no defined order, so if both kinds exist
            // the pick depends on that order.
            for (File f : files) {
                if (f.getName().lastIndexOf(".obj") > 0) {
                    objFileName = f.getName();
                    break;
                }
                if (f.getName().lastIndexOf(".manifest") > 0) {

                    // For example, scene.manifest gives scene, and the path is passed to onLoad3D
                    // without the extension.
                    manifestBaseName = f.getName().substring(0, f.getName().lastIndexOf(".manifest"));
                    break;
                }
            }
            if (!TextUtils.isEmpty(objFileName)) {
                FARUnityPlayerUtils.onLoadObj(aroSubFoldPath + File.separator + objFileName);
            } else if (!TextUtils.isEmpty(manifestBaseName)) {
                FARUnityPlayerUtils.onLoad3D(aroSubFoldPath + File.separator + manifestBaseName);
            } else {
                errorCode = 5007;
                return false;
            }

            // wait until the player reports the model as loaded
            int count = 0;
            // Polls every 200 ms until COCOARActivity.lastLoadName reports Static3D or Dynamic3D.
            // After 301 polls, about 60 seconds, it fails with 5007.
            while (true) {
                count++;
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on, and the interrupted wait
                    // still counts toward the limit.
                    e.printStackTrace();
                }
                // lastLoadName is a static field on COCOARActivity, read here from the background
                // thread and matched by substring.
                if (COCOARActivity.lastLoadName.contains("Static3D") || COCOARActivity.lastLoadName.contains(
                        "Dynamic3D")) {
                    aroDownloadProgress = PROGRESS_MAX;
                    updateAroProgress();
                    break;
                }
                if (isCancel) {
                    return false;
                }
                if (count > 300) {
                    errorCode = 5007;
                    return false;
                }
            }
        } else {
            // After a cancel, only the partial unpack folder is removed here; doInBackground then
            // deletes the archive as after any failure.
            if (!isCancel) {
                // When there is no cancel, a failed unpack removes the archive and the whole ARO
                // folder, so the next attempt downloads again from the start.
                FileUtil.deleteFile(aroFilePath);
                FileUtil.deleteFold(aroFoldPath);
            }
            FileUtil.deleteFold(aroSubFoldPath);
            errorCode = unzipFile.errorCode;
            return false;
        }
        return true;
    }

    /**
     * Returns false with no error code when there is no thumbnail URL. It deletes any old
     * thumbnail and creates an empty file before downloading. Progress is published directly at an
     * offset of 70: a reported 0.5 gives (int)(0.5 * 100 * 0.1) + 70 = 75. aroDownloadProgress is
     * not updated.
     */
    private boolean downloadThumnail() {
        if (TextUtils.isEmpty(aroInfo.thumbnailURL)) {
            return false;
        }
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
        thumnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);
        FileUtil.deleteFile(thumnailPath);
        FileUtil.createFile(thumnailPath);

        thumnailFileDownloader = new FileDownloader(mContext);
        thumnailFileDownloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float progress) {
                int progressPercent = (int) (progress * PROGRESS_MAX * DOWNLOAD_THUMNAIL_PERCENT);
                publishProgress(progressPercent + (int) (PROGRESS_MAX * DOWNOAD_PERCENT));
            }
        };
        if (!thumnailFileDownloader.download(aroInfo.thumbnailURL, thumnailPath)) {
            errorCode = thumnailFileDownloader.errCode;
            return false;
        }
        return true;
    }

    /**
     * The local aroFoldPath hides the field of the same name. The image path comes from the same
     * AppFileUtil.getAroPath helper used for the archive, and this download publishes no progress.
     */
    private boolean downloadLinkImage() {
        String aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(aroFoldPath)) {
            FileUtil.createFold(aroFoldPath);
        }
        String linkImageName = aroInfo.linkImage;
        linkImagePath = AppFileUtil.getAroPath(aroInfo.aroId, linkImageName);
        if (FileUtil.isExists(linkImagePath)) {
            FileUtil.deleteFile(linkImagePath);
        }
        FileUtil.createFile(linkImagePath);

        linkImageDownloader = new FileDownloader(mContext);

        if (!linkImageDownloader.download(aroInfo.linkImage, linkImagePath)) {
            errorCode = linkImageDownloader.errCode;
            return false;
        }
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // started is called before the URL check, so it is always paired with completed in
        // onPostExecute. An empty aroURL returns false with errorCode still 0, so the callback
        // hears nothing.
        taskManager.started();
        if (TextUtils.isEmpty(aroInfo.aroURL)) {
            return false;
        }
        boolean isSuccess = download3DModel();
        if (!isSuccess) {
            // On any failure, cancel included, the archive is deleted, so the reuse check in
            // download3DModel finds nothing on the next run.
            FileUtil.deleteFile(aroFilePath);
            FileUtil.deleteFile(AppFileUtil.getAroFoldPath(aroInfo.aroId));
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // completed is called before the cancel check, so the manager is told that the task has
        // ended in every case.
        taskManager.completed();
        if (isCancel) {
            return;
        }
        if (isSuccess) {
            onDownloadSucceed();
        }
        else {
            onDownloadFailed();
        }
    }

    private void onDownloadFailed() {
        if (0 != errorCode) {
            aroInfoHttpCallback.onError("", errorCode);
        }
    }

    private void onDownloadSucceed() {
        aroInfoHttpCallback.onSuccess(aroInfo);
    }

    private void updateAroProgress() {
        publishProgress(aroDownloadProgress);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the thread that called execute, before doInBackground. It sets the folder
        // that download3DModel uses to build the unpack path and to clear old files.
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        FileUtil.createFold(aroFoldPath);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is a percentage from 0 to 100, produced by the steps described above.
        aroInfoHttpCallback.onProgress(values[0]);
    }

    @Override
    public void cancel() {
        isCancel = true;
        if (null != aroFileDownloader) {
            aroFileDownloader.cancel();
        }
        if (null != unzipFile) {
            unzipFile.cancel();
        }
        onCancelled();
    }
}
