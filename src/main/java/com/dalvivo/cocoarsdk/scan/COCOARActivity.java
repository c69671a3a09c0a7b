/*
 * An abstract base activity that hosts a UnityPlayer for AR scanning and turns Unity's callbacks
 * into abstract onCOCOAR... hooks for subclasses. Unity reports a found target through
 * onUnityTargetFound, which stores markerJson and targetId for startGetAROInfo. ARO details then
 * come back through onFARGetAroInfo or showCameraOnAro, which fetch an AroInfo on taskManager.
 * Web-link AROs are opened at once as a browser intent, a WebViewActivity or a confirm dialog;
 * other types go to startLoadAroTask, whose download tasks report back through loadModelCallback.
 * The fields aroInfo, isOnPause and taskManager are shared across these steps. mUnityPlayer,
 * textLayout and soundLayout are only assigned in setContentView(int), so that must run before
 * resume, stop, key, touch or orientation events reach them.
 */
package com.dalvivo.cocoarsdk.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.task.Download3DAroTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadAroTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadImagesTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadLinkImageTask;
import com.dalvivo.cocoarsdk.scan.task.DownloadSoundThumbnailTask;
import com.dalvivo.cocoarsdk.scan.task.GetAroInfoTask;
import com.dalvivo.cocoarsdk.scan.task.GetCameraOnAroInfoTask;
import com.dalvivo.cocoarsdk.scan.task.GetServerTimeTask;
import com.dalvivo.cocoarsdk.scan.task.GetVuforiaJsonTask;
import com.dalvivo.cocoarsdk.scan.task.SaveDeviceAroTask;
import com.dalvivo.cocoarsdk.scan.task.SaveSnapshotTask;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.callback.RecordCallBack;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.dalvivo.cocoarsdk.scan.task.callback.checkCallBack;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.scan.task.stanlly.StanllyOpenTask;
import com.dalvivo.cocoarsdk.scan.view.SoundLayout;
import com.dalvivo.cocoarsdk.scan.view.TextLayout;
import com.dalvivo.cocoarsdk.util.AppFileUtil;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.FileUtil;
import com.dalvivo.cocoarsdk.util.LogUtil;
import com.dalvivo.cocoarsdk.util.StorageUtil;
import com.dalvivo.cocoarsdk.util.TimeUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public abstract class COCOARActivity extends AppCompatActivity implements TextLayout.Callbacks, SoundLayout.Callbacks {
    /**
     * String values kept in currentCamera by setCameraDir; isBackCamera compares against the back
     * value.
     */
    private static final String CAMERA_BACK = "1";

    private static final String CAMERA_FRONT = "0";
    /**
     * Static weak reference to the most recently created instance. onCreate finishes the instance
     * it still points to, so only one scanning activity stays open. Being weak, it does not keep a
     * destroyed activity in memory.
     */
    private static WeakReference<Activity> arActivityRef;

    /**
     * Opaque dark grey by default. It is static and set by setWebViewNavigateBarColor, so a value
     * set through one instance applies to all instances.
     */
    public static int bottom_bar_color = Color.argb(255, 81, 81, 81);

    /**
     * Set by onUnityLoadFinished to the reported load name, whatever the status.
     */
    public static String lastLoadName = "";
    /**
     * The ARO most recently fetched by onFARGetAroInfo or showCameraOnAro. loadModelCallback,
     * saveDeviceAro and onUnityLoadFinished read it without a null check, so they expect a fetch
     * to have succeeded first.
     */
    public AroInfo aroInfo;
    public boolean isArInited;
    public boolean isCameraOn;
    public boolean isCloudRecoInited;
    /**
     * When false, showCameraOnAro sends today's date formatted by TimeUtil; when true, it sends an
     * empty string.
     */
    public boolean isEffectiveDate;
    /**
     * True between onPause and onResume; while it is set, onFARGetAroInfo, showCameraOnAro and
     * startLoadAroTask start no task.
     */
    public boolean isOnPause;
    protected Context mContext;

    protected ScanOrientationEventListener scanOrientationEventListener;
    protected SoundLayout soundLayout;

    protected TextLayout textLayout;
    public TaskManager taskManager;
    /**
     * Starts as the back camera and changes only through setCameraDir, which startScan calls with
     * true.
     */
    private String currentCamera = CAMERA_BACK;
    private Dialog dialog;
    /**
     * Set true only by startRecord and reset by startRecorder and stopRecorder; stopRecorder asks
     * Unity to stop only while it is true.
     */
    private boolean isRecord;
    /**
     * Set true when sendVideoPlayingStatus receives "PLAYING"; nothing in this class clears it.
     */
    protected boolean isShareVideoPause;
    protected boolean isSnapAndRecord;
    /**
     * Set when the activity pauses before cloud recognition has finished initialising. onResume
     * then reloads the Unity scene, and the flag is cleared only when initialisation completes
     * while the activity is not paused.
     */
    protected boolean isUnCloudInitedOnpause;

    private UnityPlayer mUnityPlayer;
    /**
     * markerJson and targetId hold the last target reported by onUnityTargetFound. initParams and
     * startScan reset both to "", and startGetAROInfo passes both to GetVuforiaJsonTask.
     */
    private String markerJson;
    /**
     * Shared by every download task that startLoadAroTask queues. startLoadAroTask also calls it
     * directly for text and sound AROs that have no link image.
     */
    private HttpCallback<AroInfo> loadModelCallback = new HttpCallback<AroInfo>() {

        @Override
        public void onError(String error, int errorCode) {
            onCOCOARDownloadAroError(errorCode);
        }

        @Override
        public void onProgress(int progress) {
            onCOCOARDownloadProgress(progress);
        }

        @Override
        public void onSuccess(AroInfo result) {
            // Portrait is forced for every ARO type before any overlay is shown; clear() sets
            // AutoRotation again.
            FARUnityPlayerUtils.setScreenOrientation("Portrait");
            // Text and sound overlays appear 500 ms later and read the aroInfo field rather than
            // result. They are laid out for the orientation the listener holds at that moment.
            // Other types only report success here.
            if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT)) {
                textLayout.postDelayed(() -> {
                    textLayout.setCallbacks(COCOARActivity.this);
                    textLayout.show(aroInfo.displayText, scanOrientationEventListener.orientation);
                }, 500L);
            } else if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_SOUND)) {
                soundLayout.postDelayed(() -> {
                    soundLayout.setCallbacks(COCOARActivity.this);
                    soundLayout.show(aroInfo.aroURL, scanOrientationEventListener.orientation);
                    // A sound ARO with a thumbnail URL queues a thumbnail download that fills
                    // soundLayout; without one, the layout shows only the sound image.
                    if (!TextUtils.isEmpty(aroInfo.thumbnailURL)) {
                        DownloadSoundThumbnailTask downloadSoundThumbnailTask = new DownloadSoundThumbnailTask();
                        downloadSoundThumbnailTask.context = mContext;
                        downloadSoundThumbnailTask.aroInfo = aroInfo;
                        downloadSoundThumbnailTask.soundLayout = soundLayout;
                        downloadSoundThumbnailTask.taskManager = taskManager;
                        taskManager.addTask(downloadSoundThumbnailTask);
                    } else {
                        soundLayout.showSoundOnlyImage();
                    }
                }, 500L);
            }
            // Runs at once, so the subclass hears of success before the delayed text or sound
            // overlay is shown.
            onCOCOARDownloadAroSuccess(result);
        }
    };
    /**
     * Set by startRecorder, and used by startRecord and onUnityRecordingFinished; either may find
     * it null.
     */
    private RecordCallBack recordCallBack;
    /**
     * Set by takeSnapshot and handed to the SaveSnapshotTask created in onUnitySaveSnapshot.
     */
    private TakeSnapshotCallback saveSnapshotCallback;
    /**
     * The listener's toDegrees, captured when takeSnapshot is called and passed to the save task
     * as screenshotDegree.
     */
    private float snapshotDegree;
    private String targetId;

    /**
     * Runs a StanllyOpenTask for the URL and reports through the callback. Both ARO fetch paths
     * call it when an ARO's stanlly flag is "1" and its link contains
     * COCOARSDK.getStanllyDomain().
     */
    public static void checkUrl(Context context, String url, checkCallBack callback) {
        StanllyOpenTask stanllyOpenTask = new StanllyOpenTask(context, url, callback);

        stanllyOpenTask.execute();
    }

    /**
     * Hides whichever text or sound overlay is showing and returns Unity to AutoRotation, undoing
     * the portrait lock set when an ARO was displayed. startScan and stopScan call it.
     */
    private void clear() {
        if (textLayout.getVisibility() == View.VISIBLE) {
            textLayout.hide(true);
        }
        if (soundLayout.getVisibility() == View.VISIBLE) {
            soundLayout.hide();
        }

        FARUnityPlayerUtils.setScreenOrientation("AutoRotation");
    }

    /**
     * Started once from onCreate; nothing in this class reads its result.
     */
    private void getServerTime() {
        GetServerTimeTask getServerTimeTask = new GetServerTimeTask();
        getServerTimeTask.execute();
    }

    /**
     * Creates the task queue and the orientation listener. Each orientation change goes to the
     * onOrientationChanged hook and then re-lays out any visible overlay, which assumes
     * setContentView has already assigned textLayout and soundLayout.
     */
    private void initParams() {
        taskManager = new TaskManager();
        scanOrientationEventListener = new ScanOrientationEventListener(this);
        scanOrientationEventListener.enable();
        scanOrientationEventListener.setOnOrientationChangedListener(orientation -> {
            onOrientationChanged(orientation);
            if (textLayout.getVisibility() == View.VISIBLE) {
                textLayout.showView(orientation);
            }
            if (soundLayout.getVisibility() == View.VISIBLE) {
                soundLayout.showView(orientation);
            }
        });
        // Device type 1 is locked to portrait; every other type follows the full sensor.
        if (DeviceUtil.getDeviceType(this) != 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        markerJson = "";
        targetId = "";
    }

    /**
     * An ARO id starting with "C" is reported by its parent instead. For example, aroId "C12" with
     * parentAroId "P5" sends "P5", while aroId "A7" is sent as is.
     */
    private void saveDeviceAro() {
        String aroId = aroInfo.aroId;
        if (aroId.startsWith("C")) {
            aroId = aroInfo.parentAroId;
        }
        new SaveDeviceAroTask().execute(aroId);
    }

    /**
     * The yes button opens the URL with ACTION_VIEW, and any failure to start it is only printed.
     * Both buttons report the user's choice through onCOCOARExternalLinkAroClicked. The dialog is
     * kept in the field so that onStart can dismiss it.
     */
    private void showWebLinkDialog(final String url) {
        dialog = DialogUtil.createConfirmDialog(mContext, null, getString(R.string.scan_weblink), getString(R.string.yes),
                getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(url);
                            intent.setData(uri);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onCOCOARExternalLinkAroClicked(true);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onCOCOARExternalLinkAroClicked(false);
                    }
                }, -1);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The back key is consumed and closes the dialog without calling
                // onCOCOARExternalLinkAroClicked, so the subclass receives no answer in that case.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The width is set after show(), making the dialog span the full display width.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void startRecord() {
        // Below API 23, no runtime check is made and Unity is told "true", as startRecorder treats
        // the same API levels as authorized.
        boolean isAudioPermissionAuthorized = true;
        // The flag is set before Unity is told to record, so isRecording() is already true when
        // onRecorderStarted runs.
        isRecord = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isAudioPermissionAuthorized = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }

        // The permission result is sent to Unity as the string "true" or "false".
        FARUnityPlayerUtils.startRecord(String.valueOf(isAudioPermissionAuthorized));

        if (recordCallBack != null) {
            recordCallBack.onRecorderStarted();
        }
    }

    protected void deleteAroFile() {
        FileUtil.deleteFilesInFolder(COCOARSDK.getAroPath());
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE goes straight to Unity. Other actions take the
        // normal dispatch path, which reaches onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Unity is quit before the activity finishes; onBackPressed does the same.
     */
    public void finish() {
        mUnityPlayer.quit();

        super.finish();
    }

    public String getModel() {
        return Build.MODEL;
    }

    protected void getShareVideoState() {
        FARUnityPlayerUtils.getVideoCurrentStatus();
    }

    public boolean isBackCamera() {
        return currentCamera.equals(CAMERA_BACK);
    }

    public boolean isCOCOARInitDone() {
        return isCloudRecoInited;
    }

    public boolean isCameraOn() {
        return isCameraOn;
    }

    public boolean isRecording() {
        return isRecord;
    }

    /**
     * Unity can call this from any thread; the hook always runs on the UI thread.
     */
    public void onARCameraStarted() {
        LogUtil.d("onARCameraStarted");
        runOnUiThread(() -> onCameraStarted());
    }

    /**
     * onKeyUp routes KEYCODE_BACK here, so Unity never sees the back key's up event.
     */
    public void onBackPressed() {
        mUnityPlayer.quit();

        super.onBackPressed();
    }

    /**
     * The abstract onCOCOAR... methods are the subclass's view of the flow. Init errors use code
     * 2001 (camera permission denied at INIT_ERROR), 2002 (other Vuforia init failures) and 2003
     * (cloud recognition init failure).
     */
    protected abstract void onCOCOARDownloadAroError(int errorCode);

    protected abstract void onCOCOARDownloadAroSuccess(AroInfo aroInfo);

    protected abstract void onCOCOARDownloadProgress(int progress);

    protected abstract void onCOCOARExternalLinkAroClicked(boolean open);

    protected abstract void onCOCOARGetAroError(int errorCode);

    protected abstract void onCOCOARGetAroSuccess(AroInfo aroInfo);

    protected abstract void onCOCOARGoWebView();

    protected abstract void onCOCOARInitDone();

    protected abstract void onCOCOARInitError(int errorCode);

    /**
     * Fed by sendVideoPlayingPositionToAndroid with a position in milliseconds.
     */
    protected abstract void onCOCOARPlayingProgress(String loadName, int milliseconds);

    public abstract void onCOCOARScanAroFail(int errorCode, String message);


    protected abstract void onCOCOARScanAroSuccess();

    protected abstract void onCOCOARScanAroSuccess(String markerJson);

    protected abstract void onCOCOARScanning(boolean scanning);

    protected abstract void onCOCOARStanllyAro();

    protected abstract void onCameraStarted();

    /**
     * Passes configuration changes to Unity after the normal handling.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * The earlier live instance is finished before super.onCreate. The reference is updated only
     * at the end, so the new instance never finishes itself.
     */
    protected void onCreate(Bundle savedInstanceState) {
        if (arActivityRef != null && arActivityRef.get() != null) {
            arActivityRef.get().finish();
        }
        super.onCreate(savedInstanceState);

        mContext = this;
        initParams();

        getServerTime();

        arActivityRef = new WeakReference<>(this);
    }

    /**
     * The null check covers a subclass that never called setContentView(int). The orientation
     * listener is disabled so it stops delivering callbacks.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
        }
        if (scanOrientationEventListener != null) {
            scanOrientationEventListener.disable();
        }
    }

    /**
     * Ignored while paused. The targetId parameter shadows the field of the same name, so the
     * result receives the parameter values for targetId, parentAroId and optionId, overriding what
     * the task returned.
     */
    public void onFARGetAroInfo(String dataString, String markerID, String targetId, String parentAroId, String modePackId) {
        if (!isOnPause) {

            GetAroInfoTask getAroInfoTask = new GetAroInfoTask(this, dataString, markerID, targetId, modePackId,
                    taskManager, new HttpCallback<AroInfo>() {

                @Override
                public void onError(String error, int errorCode) {
                    onCOCOARGetAroError(errorCode);
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(AroInfo result) {
                    result.targetId = targetId;
                    result.parentAroId = parentAroId;
                    result.optionId = modePackId;
                    aroInfo = result;
                    onCOCOARGetAroSuccess(result);

                    // aro type if 9
                    if (TextUtils.equals(result.aroType, FARConstants.ARO_WEB_LINK)) {

                        final String url = result.linkAddress;

                        // Stanlly links are resolved first. The resolved URL opens in
                        // WebViewActivity; if that throws, the original URL goes to ACTION_VIEW.
                        // onCOCOARStanllyAro runs straight after the check starts, before any
                        // result arrives.
                        if (TextUtils.equals(result.stanlly, "1") && url.contains(COCOARSDK.getStanllyDomain())) {
                            checkUrl(COCOARActivity.this, url, new checkCallBack() {

                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public void onSuccess(String realUrl) {
                                    try {
                                        FARUnityPlayerUtils.setScreenOrientation("Portrait");
                                        Intent webViewIntent = new Intent(COCOARActivity.this, WebViewActivity.class);
                                        webViewIntent.putExtra("link_address", realUrl);
                                        COCOARActivity.this.startActivity(webViewIntent);
                                        overridePendingTransition(0, 0);
                                        onCOCOARGoWebView();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse(url);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }
                            });
                            onCOCOARStanllyAro();
                        } else {
                            openAroLink(result);
                        }

                        // Web links have nothing to download, so download success is reported
                        // right away, whichever way the link was opened.
                        onCOCOARDownloadAroSuccess(result);
                    } else {
                        startLoadAroTask(result);
                    }
                    // Runs after both the web-link branch and the download branch.
                    saveDeviceAro();
                }
            });

            this.taskManager.addTask(getAroInfoTask);
        }
    }

    /**
     * Generic motion, touch and key events go to Unity, and its return value decides whether they
     * were consumed.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Every key-down, back included, goes to Unity; only the back key's up event is handled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Recording starts here on the UI thread, after startRecorder has prepared it.
     */
    public void onMicrophoneAuthorityFinish() {
        runOnUiThread(() -> {
            startRecord();
        });
    }

    /**
     * Empty hook for subclasses, called by the orientation listener set up in initParams before
     * the overlays are re-laid out.
     */
    public void onOrientationChanged(int orientation) {
    }

    protected void onPause() {
        super.onPause();
        // Only sets flags; Unity itself is paused in onStop.
        isOnPause = true;
        if (!isCloudRecoInited) {
            isUnCloudInitedOnpause = true;
        }
    }

    protected void onResume() {
        super.onResume();
        isOnPause = false;
        mUnityPlayer.resume();
        // If the activity paused before cloud recognition was ready, the Unity scene is reloaded.
        // Focus is handed to Unity after a one-second delay.
        if (isUnCloudInitedOnpause) {
            LogUtil.d("reloadScene");
            FARUnityPlayerUtils.reloadScene();
        }
        new Handler().postDelayed(FARUnityPlayerUtils::setFocus, 1000L);
    }

    protected void onStart() {
        super.onStart();
        // Dismisses any web-link dialog this activity created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void onStop() {
        super.onStop();
        // The sound overlay is hidden only when it has a controller, and then Unity is paused.
        if (soundLayout != null && soundLayout.controller != null) {
            soundLayout.hide();
        }
        mUnityPlayer.pause();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * isCloudRecoInited is set even while paused, but onCOCOARInitDone fires only when not paused.
     * Otherwise isUnCloudInitedOnpause stays set and onResume reloads the scene.
     */
    public void onUnityInitCloudRecoDone() {
        LogUtil.d("onInitARDone");
        runOnUiThread(() -> {
            COCOARActivity.this.isCloudRecoInited = true;

            if (!isOnPause) {
                isUnCloudInitedOnpause = false;
                COCOARActivity.this.onCOCOARInitDone();
            }
        });
    }

    public void onUnityInitCloudRecoError(String error) {
        LogUtil.e("initCloudRecoError");
        isCloudRecoInited = false;
        // Cloud recognition failures always report code 2003.
        runOnUiThread(() -> onCOCOARInitError(2003));
    }

    public void onUnityInitVuforiaDone() {
        LogUtil.d("onUnityInitVuforiaDone");
        runOnUiThread(() -> {
            // Set on the UI thread; this class does not read it.
            isArInited = true;
        });
    }

    public void onUnityInitVuforiaError(String error) {
        LogUtil.e("onUnityInitVuforiaError->" + error);
        // 2001: init failed with camera permission denied, 2002: other init failure
        int errorCode = TextUtils.equals(error, "INIT_ERROR") && ContextCompat.checkSelfPermission(this, Manifest.permission
                .CAMERA) != PackageManager.PERMISSION_GRANTED ? 2001 : 2002;
        LogUtil.e(error);
        runOnUiThread(() -> onCOCOARInitError(errorCode));
    }

    /**
     * When the status is "success", aroInfo is read without a null check, so a fetched ARO must
     * exist. A displayWay of "2" calls setNotTracker before rendering starts.
     */
    public void onUnityLoadFinished(String status, String loadName) {
        lastLoadName = loadName;
        if ("success".equals(status)) {
            if (TextUtils.equals(aroInfo.displayWay, "2")) {
                FARUnityPlayerUtils.setNotTracker();
            }
            // The orientation is read before portrait is forced. When it is 1, rendering starts at
            // once. Any other value waits 500 ms after the switch before notifying and rendering.
            // Statuses other than "success" only update lastLoadName.
            final int startingOrientation = scanOrientationEventListener.orientation;
            FARUnityPlayerUtils.setScreenOrientation("Portrait");
            if (startingOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                scanOrientationEventListener.notifyOrientationChanged();
                FARUnityPlayerUtils.startRenderARO(aroInfo.magnification);
            } else {
                new Handler().postDelayed(() -> {
                    scanOrientationEventListener.notifyOrientationChanged();
                    FARUnityPlayerUtils.startRenderARO(aroInfo.magnification);
                }, 500L);
            }
        }
    }

    public void onUnityRecordingFinished(String videoPath) {
        // The path is passed to recordCallBack on the UI thread, if a callback was given.
        runOnUiThread(() -> {
            if (recordCallBack != null) {
                recordCallBack.onRecorderPath(videoPath);
            }
        });
    }

    /**
     * Called with the temporary file Unity wrote after takePhoto. The task runs on
     * AsyncTask.THREAD_POOL_EXECUTOR, so it does not wait behind AsyncTasks running on the serial
     * default executor.
     */
    public void onUnitySaveSnapshot(String filePath) {
        SaveSnapshotTask task = new SaveSnapshotTask(saveSnapshotCallback);
        task.tempFilePath = filePath;
        // Only text AROs ("1") mark the snapshot as text; with no ARO yet it is not text. The text
        // layout is passed weakly so the task does not keep it alive.
        task.isText = aroInfo != null && TextUtils.equals(aroInfo.aroType, FARConstants.ARO_TEXT);
        task.screenshotDegree = snapshotDegree;
        task.textLayoutRef = new WeakReference<>(textLayout);
        task.scanOrientationEventListener = scanOrientationEventListener;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onUnityScanRequestStateChange(boolean isRequest) {
        // Unity's scan-request state reaches the subclass on the UI thread.
        runOnUiThread(() -> onCOCOARScanning(isRequest));
    }

    /**
     * Stores the target so a later startGetAROInfo can fetch its ARO. Unlike most Unity callbacks
     * here, the hook is called on the caller's thread.
     */
    public void onUnityTargetFound(String markerJsonWithMeta, String markerID) {
        markerJson = markerJsonWithMeta;
        targetId = markerID;
        onCOCOARScanAroSuccess(markerJson);

    }

    /**
     * Update errors are only logged; the subclass is not told.
     */
    public void onUnityUpdateCloudRecoError(String erroMessage) {
        LogUtil.e("updateError:" + erroMessage);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Unity is told about window focus after the normal handling.
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Any URL that does not start with "http" (so "https" still counts) is opened with
     * ACTION_VIEW, and failures are only printed. An http(s) URL opens in WebViewActivity when
     * openLinkMode equals IS_OPEN_LINK_BY_WEBVIEW, and otherwise goes through the confirm dialog.
     */
    public void openAroLink(AroInfo info) {
        String url = info.linkAddress;
        if (!url.startsWith("http")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // The WebView path locks Unity to portrait and opens the activity without a transition
        // animation.
        if (TextUtils.equals(FARConstants.IS_OPEN_LINK_BY_WEBVIEW, info.openLinkMode)) {
            FARUnityPlayerUtils.setScreenOrientation("Portrait");
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("link_address", url);
            startActivity(intent);
            overridePendingTransition(0, 0);
            onCOCOARGoWebView();
        } else {
            showWebLinkDialog(url);
        }

    }

    public void pauseCamera() {
        FARUnityPlayerUtils.StopCamera();
    }

    /**
     * Expects "loadName&seconds". For example, "clip&2.5" reports 2500 ms, and a load name of "0"
     * always reports 0. A string with no "&" makes the [1] index throw, while unparsable seconds
     * are printed and nothing is reported.
     */
    public void sendVideoPlayingPositionToAndroid(String loadNameAndSeconds) {
        float seconds;
        String loadName = loadNameAndSeconds.split("&")[0];
        String timeString = loadNameAndSeconds.split("&")[1];
        try {
            seconds = Float.parseFloat(timeString);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The cast truncates, so 1.2345 s becomes 1234 ms.
        int milliseconds = loadName.equals("0") ? 0 : (int) (seconds * 1000);
        onCOCOARPlayingProgress(loadName, milliseconds);
    }

    /**
     * Only "PLAYING" is handled: Unity is sent changeVideoStatus("0") and the share-pause flag is
     * set. Every other status is ignored.
     */
    public void sendVideoPlayingStatus(String status) {
        if (status.equals("PLAYING")) {
            FARUnityPlayerUtils.changeVideoStatus("0");
            isShareVideoPause = true;
        }
    }

    /**
     * Unity is switched first, then currentCamera is updated to match.
     */
    public void setCameraDir(boolean isBack) {
        if (isBack) {
            FARUnityPlayerUtils.setConvertCameraBack();
            this.currentCamera = CAMERA_BACK;
        } else {
            FARUnityPlayerUtils.setConvertCameraFront();
            this.currentCamera = CAMERA_FRONT;
        }
    }

    /**
     * Wraps the subclass layout in cocoar_unity_core. The Unity view goes under unity_container
     * and the given layout is inflated into overlay_container above it. textLayout, soundLayout
     * and mUnityPlayer are assigned only here.
     */
    public void setContentView(int layoutResID) {
        getWindow().setFormat(PixelFormat.RGBX_8888);
        RelativeLayout coreLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.cocoar_unity_core, null);
        FrameLayout unityContainer = coreLayout.findViewById(R.id.unity_container);
        textLayout = coreLayout.findViewById(R.id.text_layout);
        soundLayout = coreLayout.findViewById(R.id.sound_layout);
        FrameLayout overlayContainer = coreLayout.findViewById(R.id.overlay_container);
        mUnityPlayer = new UnityPlayer(this);
        // The Unity view fills unity_container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        unityContainer.addView(mUnityPlayer, layoutParams);
        addContentView(coreLayout, layoutParams);
        getLayoutInflater().inflate(layoutResID, overlayContainer);
        // This call resolves to the View overload, so the method does not recurse.
        setContentView(coreLayout);
    }

    public void setScanLineColor(String color) {
        FARUnityPlayerUtils.setScanLineColor(color);
    }

    public void setWebViewNavigateBarColor(int color) {
        // Only updates the static colour field.
        bottom_bar_color = color;
    }

    public void showCameraOnAro(String dataString, String markerID) {
        // isCameraOn is set even while paused, although no fetch starts then.
        isCameraOn = true;
        if (!isOnPause) {

            String currentTime = "";
            if (!isEffectiveDate) {
                currentTime = TimeUtil.formatDataDay(System.currentTimeMillis());
            }
            GetCameraOnAroInfoTask task = new GetCameraOnAroInfoTask(dataString, markerID, currentTime, taskManager, this, new HttpCallback<AroInfo>() {

                @Override
                public void onError(String error, int errorCode) {
                    onCOCOARGetAroError(errorCode);
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(AroInfo result) {
                    // Unlike onFARGetAroInfo, the target, parent and option ids are left as the
                    // task returned them.
                    aroInfo = result;
                    onCOCOARGetAroSuccess(result);

                    // aro type if 9
                    if (TextUtils.equals(aroInfo.aroType, FARConstants.ARO_WEB_LINK)) {

                        final String url = aroInfo.linkAddress;

                        // The link branches follow openAroLink's rules, with one difference: a
                        // link containing the Stanlly domain whose stanlly flag is not "1" is
                        // neither opened nor shown in a dialog. Download success is still reported
                        // for it.
                        if (TextUtils.equals(aroInfo.stanlly, "1") && url.contains(COCOARSDK.getStanllyDomain())) {
                            checkUrl(COCOARActivity.this, url, new checkCallBack() {

                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public void onSuccess(String realUrl) {
                                    try {
                                        FARUnityPlayerUtils.setScreenOrientation("Portrait");
                                        Intent webViewIntent = new Intent(COCOARActivity.this, WebViewActivity.class);
                                        webViewIntent.putExtra("link_address", realUrl);
                                        COCOARActivity.this.startActivity(webViewIntent);
                                        overridePendingTransition(0, 0);
                                        onCOCOARGoWebView();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse(url);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }
                            });
                            onCOCOARStanllyAro();
                        } else if (!url.startsWith("http")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(url);
                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (TextUtils.equals(FARConstants.IS_OPEN_LINK_BY_WEBVIEW, aroInfo.openLinkMode)) {
                            FARUnityPlayerUtils.setScreenOrientation("Portrait");
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("link_address", url);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            onCOCOARGoWebView();
                        } else if (!url.contains(COCOARSDK.getStanllyDomain())) {
                            showWebLinkDialog(url);
                        }

                        // Reported for every web link, whether or not anything was opened.
                        onCOCOARDownloadAroSuccess(aroInfo);
                    } else {
                        startLoadAroTask(aroInfo);
                    }
                    saveDeviceAro();
                }
            });
            this.taskManager.addTask(task);
        }
    }

    public void showScanline(boolean show) {
        FARUnityPlayerUtils.showScanLine(show);
    }

    public void startGetAROInfo() {
        // Passes the stored markerJson and targetId, which are both "" if no target has been found
        // since the last startScan or initParams.
        GetVuforiaJsonTask getInfoTask = new GetVuforiaJsonTask(this);
        getInfoTask.execute(markerJson, targetId);
    }

    /**
     * Nothing is queued while paused. Any aroType outside the listed text, sound, 3D, video, image
     * and GIF constants queues nothing and never calls loadModelCallback.
     */
    public void startLoadAroTask(AroInfo info) {
        if (isOnPause) {
            return;
        }
        if (TextUtils.equals(info.aroType, FARConstants.ARO_TEXT) || TextUtils.equals(info.aroType, FARConstants.ARO_SOUND)) {
            // Without a link image, the callback runs synchronously on the current thread;
            // otherwise DownloadLinkImageTask downloads it first.
            if (TextUtils.isEmpty(info.linkImage)) {
                loadModelCallback.onSuccess(info);
            } else {
                taskManager.addTask(new DownloadLinkImageTask(this, taskManager, info, loadModelCallback));
            }

            // The local folder for this ARO id is deleted right after the text or sound path is
            // started.
            FileUtil.deleteFold(AppFileUtil.getAroFoldPath(info.aroId));
        } else if (TextUtils.equals(info.aroType, FARConstants.ARO_STATIC_3D) || TextUtils.equals(info.aroType, FARConstants.ARO_DYNAMIC_3D)
                || TextUtils.equals(info.aroType, FARConstants.ARO_3DHVR)) {
            taskManager.addTask(new Download3DAroTask(this, taskManager, info, loadModelCallback));
        } else if (TextUtils.equals(info.aroType, FARConstants.ARO_VIDEO) || TextUtils.equals(info.aroType, FARConstants.ARO_IMAGE)
                || TextUtils.equals(info.aroType, FARConstants.ARO_GIF)) {
            // Video, image and GIF AROs that list image names use DownloadImagesTask; the rest
            // download through DownloadAroTask.
            if (!TextUtils.isEmpty(info.imageNames)) {
                taskManager.addTask(new DownloadImagesTask(this, taskManager, info, loadModelCallback));
            } else {
                taskManager.addTask(new DownloadAroTask(this, taskManager, info, loadModelCallback));
            }
        }
    }

    /**
     * The checks run in order: API level below 21, storage below the threshold given to
     * StorageUtil, then audio permission. Each failure notifies the callback, if present, and
     * returns before Unity is touched. Success only prepares recording; startRecord begins it
     * later through onMicrophoneAuthorityFinish.
     */
    public void startRecorder(RecordCallBack callback) {
        this.recordCallBack = callback;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (callback != null) {
                callback.onDeviceNotSupported();
            }
            return;
        }

        if (!StorageUtil.isSDCardEnough(204800L)) {
            if (callback != null) {
                callback.onStorageNotEnough();
            }
            return;
        }
        boolean isAuthorized = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isAuthorized = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        if (!isAuthorized) {
            if (callback != null) {
                callback.hasNoAudioPermission();
            }
            return;
        }
        // Cleared before preparing, so isRecording() is false until startRecord runs.
        isRecord = false;
        String savePath = COCOARSDK.getRecordVideoPath();
        if (!FileUtil.isExists(savePath)) {
            FileUtil.createFold(savePath);
        }
        FARUnityPlayerUtils.prepareRecord(COCOARSDK.getRecordVideoPath());
    }

    public void startScan() {
        // Resets to the back camera and clears the found target and overlays before asking Unity
        // to restart scanning.
        setCameraDir(true);
        isCameraOn = false;
        clear();
        markerJson = "";
        targetId = "";
        FARUnityPlayerUtils.restartScan();
    }

    protected void stopDownload() {
        // Stops the queued fetch and download tasks, if initParams has created the queue.
        if (taskManager != null) {
            taskManager.stop();
        }
    }

    public void stopRecorder() {
        if (isRecord) {
            isRecord = false;
            FARUnityPlayerUtils.stopRecord();
        }
    }

    public void stopScan() {
        // Hides the scan line and any overlay before Unity stops scanning; the stored target is
        // kept.
        showScanline(false);
        clear();
        FARUnityPlayerUtils.stopScan();

    }

    public void takeSnapshot(TakeSnapshotCallback callback) {
        // The angle is captured before the orientation listener is disabled. The photo itself
        // comes back through onUnitySaveSnapshot.
        snapshotDegree = scanOrientationEventListener.toDegrees;
        scanOrientationEventListener.disable();
        saveSnapshotCallback = callback;
        String saveFilePath = COCOARSDK.getSnapshotPath();
        if (!FileUtil.isExists(saveFilePath)) {
            FileUtil.createFold(saveFilePath);
        }
        FARUnityPlayerUtils.takePhoto(COCOARSDK.getSnapshotPath());
    }

    public void unityPause() {
        // Stops scanning, pauses 3D audio and video, clears Unity content, then pauses the player.
        // unityResume restarts scanning and media but does not restore the cleared content.
        FARUnityPlayerUtils.stopScan();
        FARUnityPlayerUtils.pause3DAudio();
        FARUnityPlayerUtils.pauseVideo();
        FARUnityPlayerUtils.clear();
        mUnityPlayer.pause();
    }

    public void unityResume() {
        mUnityPlayer.resume();
        FARUnityPlayerUtils.restartScan();
        FARUnityPlayerUtils.resumeVideo();
        FARUnityPlayerUtils.play3DAudio();
    }
}
