/*
 * Downloads the resource of one AR object in the background and hands the local file, or the
 * stream URL, to the Unity player, reporting progress and results through an HttpCallback. The
 * task manager starts it through executeAction; doInBackground downloads the main file, then the
 * optional link image and thumbnail, with progress published as 0–100 and passed on by
 * onProgressUpdate. onPostExecute reports completion to the task manager, then either raises
 * onError or loads the resource into the player and calls onSuccess. The downloader fields are set
 * during the background work so that cancel can stop whichever ones exist.
 */
package com.dalvivo.cocoarsdk.scan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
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

public class DownloadAroTask extends AsyncTask<Void, Integer, Boolean> implements ITaskController{
    /**
     * Progress is scaled to 0–100: the main file covers 0–90 and the thumbnail covers 90–100.
     */
    private static int PROGRESS_MAX = 100;
    private final float DOWNOAD_PERCENT = 0.7f;
    private final float DOWNLOAD_ARO_PERCENT = 0.9f;
    private final float DOWNLOAD_THUMNAIL_PERCENT = 0.1f;
    private final float UNZIP_PERCENT = 0.9f;
    private HttpCallback<AroInfo> aroInfoHttpCallback;
    private Context mContext;
    private AroInfo aroInfo;

    private String aroFoldPath;
    private String aroFilePath;

    private String linkImagePath;


    private String thumnailDownloadPath;
    private String thumnailPath;

    private FileDownloader aroFileDownloader;
    private FileDownloader thumnailFileDownloader;
    private FileDownloader linkImageDownloader;
    private UnzipFile unzipFile;
    private int aroDownloadProgress;
    private int linkImageDownloadProgress;
    /**
     * Holds the last downloader error code; 0 means none was recorded.
     */
    private int errorCode;
    private TaskManager taskManager;
    /**
     * Set only by cancel; onPostExecute checks it to skip all callbacks.
     */
    private boolean isCancel;

    /**
     * Reads the MIME type from the file's metadata and rejects only audio; every other type
     * returns true. Any exception returns false, such as an unreadable file, a null MIME (NPE on
     * split) or a MIME without "/" (index out of range).
     */
    private boolean isPlayableVideo(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String mediaType = mime.split("/")[0];
            String typeFormat = mime.split("/")[1];
            if (mediaType.equals("audio")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public DownloadAroTask(Context context, TaskManager taskManager, AroInfo aroInfo, HttpCallback<AroInfo> aroInfoHttpCallback) {
        mContext = context;
        this.taskManager = taskManager;
        this.aroInfo = aroInfo;
        this.aroInfoHttpCallback = aroInfoHttpCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs before any check, so the manager is notified even when the URL is empty.
        this.taskManager.started();
        if(TextUtils.isEmpty(aroInfo.aroURL)) {
            return false;
        }
        aroFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        // A video with videoStream "1" is played from its URL, so any cached folder is deleted and
        // nothing is downloaded.
        boolean isOpenCamera =  TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO) && "1".equals(aroInfo.videoStream);
        if(isOpenCamera) {
            // streamed video needs no local files
            FileUtil.deleteFold(aroFoldPath);
            return true;
        }
        // A failed resource download removes the whole folder. A download cut off, e.g. by the
        // process being killed, stays under the ".part" name, so it is never taken as a cached one.
        boolean downloadAroResult = downloadAro();
        if (!downloadAroResult) {
            FileUtil.deleteFold(aroFoldPath);
            return false;
        }
        // Runs for cached and fresh files alike; an image already within the screen height is left
        // unchanged.
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)){
            getScalBitmap(aroFilePath);
        }

        // The link image is downloaded after the main file because downloadAro may empty the
        // shared folder.
        if(!TextUtils.isEmpty(aroInfo.linkAddress) && !TextUtils.isEmpty(aroInfo.linkImage)){
            if(!downloadLinkImage()){
                FileUtil.deleteFile(linkImagePath);
            }
        }

        // A failed link image or thumbnail download only removes that file; the task still
        // succeeds.
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO) || TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)){
            if(!downloadThumnail()){
                FileUtil.deleteFile(thumnailPath);
                FileUtil.deleteFile(thumnailDownloadPath);
            }
        }
        return true;
    }


    private boolean downloadAro(){
        // Main file download: the result path is derived from the id and the URL, and the folder
        // is created on first use.
        if (!FileUtil.isExists(aroFoldPath)) {
            FileUtil.createFold(aroFoldPath);
        }
        aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
        // A file already at the URL-derived path counts as a complete earlier download: the file
        // is written as aroFilePath + ".part" and takes its name only when complete. Otherwise
        // the folder is emptied so files from other URLs don't stay behind.
        if (FileUtil.isExists(aroFilePath)) {
            // A cached file jumps straight to full progress.
            publishProgress(PROGRESS_MAX);
            return true;
        } else {
            FileUtil.deleteFilesInFolder(aroFoldPath);
        }
        String partPath = aroFilePath + ".part";
        FileUtil.createFile(partPath);// create a new file


        this.aroFileDownloader = new FileDownloader(mContext);
        this.aroFileDownloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float progress) {
                // Example: downloader progress 0.5 gives (int)(0.5 × 100 × 0.9) = 45.
                aroDownloadProgress = (int)(progress * PROGRESS_MAX * DOWNLOAD_ARO_PERCENT);
                updateAroProgress();
            }
        };
        // On failure the caller deletes the whole folder, including the partial file.
        if(!this.aroFileDownloader.download(aroInfo.aroURL, partPath)) {
            errorCode = this.aroFileDownloader.errCode;
            return false;
        }
        // Images are scaled before the rename, so the final name only ever holds the scaled file.
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)){
            getScalBitmap(partPath);
        }
        new File(partPath).renameTo(new File(aroFilePath));
        return true;
    }



    private boolean downloadLinkImage(){
        String linkImageFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
        if (!FileUtil.isExists(linkImageFoldPath)) {
            FileUtil.createFold(linkImageFoldPath);
        }
        // Uses the same folder as the main resource, with the name derived from the link image
        // URL.
        linkImagePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.linkImage);

        // Unlike the main file, any earlier copy is deleted, so the link image is downloaded on
        // every run.
        if (FileUtil.isExists(linkImagePath)) {
            FileUtil.deleteFile(linkImagePath);
        }
        FileUtil.createFile(linkImagePath);// create a new image file

        this.linkImageDownloader = new FileDownloader(mContext);

        if(!this.linkImageDownloader.download(aroInfo.linkImage, linkImagePath)) {
            // Records the error, but doInBackground ignores the result beyond deleting the file,
            // so onError is not raised for it.
            errorCode = this.linkImageDownloader.errCode;
            return false;
        }
        return true;
    }

    private boolean downloadThumnail(){
        // With no thumbnail URL there is nothing to fetch, which counts as success.
        if(TextUtils.isEmpty(aroInfo.thumbnailURL)){
            return true;
        }
        thumnailPath = AppFileUtil.getThumnailPath(aroInfo.aroId, aroInfo.thumbnailURL);

        if (FileUtil.isExists(thumnailPath)) {
            FileUtil.deleteFile(thumnailPath);
        }
        FileUtil.createFile(thumnailPath);// create a new image file


        this.thumnailFileDownloader = new FileDownloader(mContext);
        this.thumnailFileDownloader.progress = new FileDownloader.Callbacks() {
            @Override
            public void updateProgress(float progress) {
                // Starts from the full share of the main file, 90. Example: thumbnail progress 0.5
                // gives 90 + (int)(0.5 × 100 × 0.1) = 95.
                int aroFullProgress = (int)(PROGRESS_MAX * DOWNLOAD_ARO_PERCENT);
                int thumnailDownloadProgress = (int)(progress * PROGRESS_MAX * DOWNLOAD_THUMNAIL_PERCENT);
                publishProgress(aroFullProgress + thumnailDownloadProgress);
            }
        };
        if(!this.thumnailFileDownloader.download(aroInfo.thumbnailURL, thumnailPath)) {
            errorCode = this.thumnailFileDownloader.errCode;
            return false;
        }
        return true;
    }

    /**
     * Scales an image so that its longer side equals the screen height, then writes it back over
     * the same path.
     */
    private void  getScalBitmap(String resourcesPath){
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(resourcesPath);
            Bitmap resource = BitmapFactory.decodeStream(inputStream);
            // A file that is no image is left as it is.
            if (resource == null) {
                return;
            }
            int screenHeight = DeviceUtil.getScreenHeight(mContext);
            int resourceWidth = resource.getWidth();
            int resourceHeight = resource.getHeight();
            float scale = 0;
            // Example: with a screen height of 1920, a 4000×3000 image gets a scale of 0.48
            // (1920×1440) and a 1000×3000 image gets a scale of 0.64 (640×1920). Square images and
            // images whose longer side fits the screen fall through to the else branch unchanged.
            if (resourceWidth > resourceHeight && resourceWidth > screenHeight) {
                scale = (float) screenHeight / resourceWidth;
            } else if (resourceWidth < resourceHeight && resourceHeight > screenHeight) {
                scale = (float) screenHeight / resourceHeight;
            }else{
                BitmapUtil.free(resource);
                return;
            }
            // Guards against a zero or negative scale, such as a zero screen height.
            if(scale <= 0){
                BitmapUtil.free(resource);
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // The last argument turns on filtering for smoother scaling.
            Bitmap scaledResource = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
            BitmapUtil.savePngImage(resourcesPath, scaledResource);
            BitmapUtil.free(scaledResource);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Runs even after cancel, so the manager always learns that the task ended.
        this.taskManager.completed();
        if(this.isCancel) {
            return;
        }
        // Failure after an empty URL leaves errorCode at 0, so no onError is raised.
        if(!success) {
            onDownloadFailed();
        } else {
            onDownloadSucceed();
        }
    }

    private void onDownloadFailed() {
        if(this.errorCode != 0) {
            this.aroInfoHttpCallback.onError("", this.errorCode);
        }
    }

    private void onDownloadSucceed() {
        if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_VIDEO)) {
            boolean isOpenCamera = "1".equals(aroInfo.videoStream);
            if(isOpenCamera) {
                FARUnityPlayerUtils.onLoadVideo(aroInfo.aroURL, aroInfo.isTransparent, aroInfo.videoLoop);
            } else {
                // The same path that downloadAro wrote, rebuilt because the field is not read
                // here.
                String aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
                boolean isVideo = isPlayableVideo(aroFilePath);
                if(isVideo) {
                    FARUnityPlayerUtils.onLoadVideo(aroFilePath, aroInfo.isTransparent, aroInfo.videoLoop);
                } else {
                    // A downloaded file that is not playable fails the task here, so neither full
                    // progress nor onSuccess follows.
                    this.errorCode = 5008;
                    this.aroInfoHttpCallback.onError("", 5008);
                    return;
                }
            }
        }
        else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_IMAGE)){
            // When imageNames is set, the folder and the name list go to the player instead of a
            // single file.
            if(!TextUtils.isEmpty(aroInfo.imageNames)) {
                String imageFoldPath = AppFileUtil.getAroFoldPath(aroInfo.aroId);
                FARUnityPlayerUtils.onLoadMultipleImage(imageFoldPath, aroInfo.imageNames);
            }else{
                String aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
                FARUnityPlayerUtils.onLoadPicture(aroFilePath);
            }
        }else if(TextUtils.equals(aroInfo.aroType, FARConstants.ARO_GIF)){
            String aroFilePath = AppFileUtil.getAroPath(aroInfo.aroId, aroInfo.aroURL);
            FARUnityPlayerUtils.onLoadGif(aroFilePath);
        }
        // Posts full progress before onSuccess; this covers the streamed-video path, which never
        // published any progress.
        publishProgress(PROGRESS_MAX);
        this.aroInfoHttpCallback.onSuccess(aroInfo);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded; every publishProgress call passes one value.
        this.aroInfoHttpCallback.onProgress(values[0]);
    }

    private void updateAroProgress() {
        publishProgress(aroDownloadProgress);
    }

    @Override
    public void executeAction() {
        // AsyncTask.execute must be called on the main thread and only once per instance.
        this.execute();
    }

    @Override
    public void cancel() {
        // The flag suppresses the callbacks in onPostExecute. The downloaders and unzip are only
        // stopped if they were created.
        this.isCancel = true;
        if(null != this.aroFileDownloader) {
            this.aroFileDownloader.cancel();
        }
        if(null != this.linkImageDownloader) {
            this.linkImageDownloader.cancel();
        }
        if(null != this.thumnailFileDownloader) {
            this.thumnailFileDownloader.cancel();
        }
        if(null != this.unzipFile) {
            this.unzipFile.cancel();
        }

        this.onCancelled();
    }
}
