/*
 * Runs the AR scanning screen on top of the SDK's COCOARActivity by turning SDK callbacks for
 * init, scan, fetch, download and recording into integer statuses in ARScanViewModel.
 * applyStateChange observes those statuses and maps each one to a set of visible views. The
 * observed scan result picks a path by pay type: fetch and download the AR content, open login in
 * portrait, or show a pay dialog. Login, pay and kick-member callbacks mostly end in
 * restartScanIfIdle. isSnapAndRecord and recordPermissionRequested keep onPause and onResume from
 * stopping or restarting the scan around snapshot, recording and permission screens.
 */
package com.bravano.vvportal.ar;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import holder.DataHolderFragment;

import cn.fangyuan.aiV0bp3.R;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.ruffian.library.widget.RView;
import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.COCOARSDKInitCallback;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.COCOARActivity;
import com.dalvivo.cocoarsdk.scan.FARUnityPlayerUtils;
import com.dalvivo.cocoarsdk.scan.task.callback.RecordCallBack;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.TencentListeners;
import com.bravano.vvportal.ar.datasrouce.ARDatabase;
import com.bravano.vvportal.customview.CircleProgressBar;
import com.bravano.vvportal.customview.ToastHelper;
import com.bravano.vvportal.datasource.bean.AppConfig;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.AlertDialogHelper;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.login.LoginNavigator;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import util.AppModeHelper;
import util.FileUtils;
import util.PayTypeHelper;

import ui.DialogHelper;
import ui.ReleaseLoginHelper;

import java.util.Map;

import common.PaySuccessEvent;
import common.PreferenceUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import entity.ScanHistory;

import event.QuitEvent;

import bean.AroPayInfo;
import bean.AroRecord;
import bean.AroRecordBase;
import bean.AroResponse;
import bean.UserInfo;

import display.DensityUtil;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import display.ScreenUtil;

import android.transition.TransitionManager;

import loginevent.LoginSkipEvent;

import org.greenrobot.eventbus.EventBus;

import network.ReleaseDeviceApi;
import network.ReleaseDeviceCallback;

import androidx.core.content.ContextCompat;

import storage.FileDirs;

import env.AppEnv;

import scandata.ScanDataHelper;

/**
 * Inherits the camera, scanning, recording and aroInfo handling from COCOARActivity, and acts as
 * the callback target for both the pay dialog and the login fragment.
 */
public class ARScanActivity extends COCOARActivity implements PayDialogFragment.Callback, LoginFragment.Callback {
    /**
     * Tag of the kick-member alert; onAlertClick compares against it to start the device-release
     * login.
     */
    private static final String ALERT_KICK_MEMBER = "ALERT_KICK_MEMBER";
    private static final String FRAGMENT_TAG = "TOKEN_ACT_DATA_HOLDER";
    /**
     * Tag under which dismissPayDialog looks up the pay dialog in the support fragment manager.
     */
    private static final String FRAGMENT_DIALOG = "FRAG_PAY";
    /**
     * Static, so the two-second double-back window is shared by every instance of this activity;
     * it starts at 0, so the first back press always falls outside the window.
     */
    protected static long lastBackPressTime;
    /**
     * The pixel sizes below are converted once at construction and used as ConstraintSet margins
     * in adjustLayoutForOrientation (portrait corner margins dp15, dp125, dp165).
     */
    private final int dp15 = DensityUtil.dp2px(15);
    private final int dp125 = DensityUtil.dp2px(125);
    private final int dp165 = DensityUtil.dp2px(165);

    /**
     * Landscape corner margins for the scan box, used in place of the portrait ones.
     */
    private final int dp137 = DensityUtil.dp2px(137);
    private final int dp45 = DensityUtil.dp2px(45);

    private final int dp5 = DensityUtil.dp2px(5);
    private final int dp20 = DensityUtil.dp2px(20);
    private final int dp120 = DensityUtil.dp2px(120);

    /**
     * dp62 is 62.5 dp in pixels and dp105 is 105 dp in pixels; both are used as offsets when the
     * link button is rotated beside or above the content.
     */
    private final int dp62 = DensityUtil.dp2px(62.5f);
    private final int dp105 = DensityUtil.dp2px(105);


    private DataHolderFragment dataHolder;
    private AlertDialogFragment.Listener alertListener;
    /**
     * Read once in onCreate from AppModeHelper; it decides which personal icon is shown and
     * whether isPersonalReady also needs the personal feature enabled in the app config.
     */
    private boolean vipMode;
    /**
     * Only stored and returned through the LoginFragment.Callback accessors; nothing else in this
     * class reads it.
     */
    private boolean loggedIn;
    private Tencent tencent;
    private IUiListener apiUILister;
    /**
     * Filled from the launching intent's extra "1" in readIntentExtras. It changes the back-press
     * path, the return button and, together with autoStart and vipMode, isScanAllowed.
     */
    private boolean launchedFromOutside;
    private boolean autoStart;
    private ScanDataHelper scanDataHelper;
    /**
     * Orientation captured when recording starts, so ARRecordActivity receives the orientation at
     * the start of the recording rather than at its end.
     */
    private int lastOrientation;

    /**
     * Download overlay; initTouchListeners makes it swallow all touches so taps don't reach the
     * views under it.
     */
    @BindView(R.id.fl_ar_download)
    View progressView;

    /**
     * Scan line moved by scanLineAnimator across the full screen height.
     */
    @BindView(R.id.iv_ar_scan_mask)
    View scanLine;

    @BindView(R.id.circle_progress)
    CircleProgress circleProgress;

    @BindView(R.id.btn_ar_link)
    View btnArLink;

    @BindView(R.id.btn_ar_link_text)
    TextView btnArLinkText;

    @BindView(R.id.btn_ar_link_close)
    View btnArLinkClose;

    @BindView(R.id.cg_ar_scan_intro)
    Group cgIntro;

    @BindView(R.id.cg_ar_scan_normal)
    Group cgScanBox;

    @BindView(R.id.cg_ar_scan_download)
    Group cgLoading;

    @BindView(R.id.cg_ar_scan_playback)
    Group cgPlayback;

    @BindView(R.id.btn_ar_camera_photo)
    View btnCameraPhoto;

    @BindView(R.id.btn_ar_camera_video)
    View btnCameraVideo;

    @BindView(R.id.btn_ar_camera_switch)
    View btnCameraSwitch;

    @BindView(R.id.btn_ar_back)
    View btnReturn;

    @BindView(R.id.btn_ar_download_close)
    View btnReset;

    @BindView(R.id.cg_ar_scan_record)
    Group cgRecord;

    @BindView(R.id.cl_ar_scan)
    ConstraintLayout clRoot;

    @BindView(R.id.iv_ar_scan_personal)
    View ivPersonalStore;

    @BindView(R.id.iv_ar_scan_personal_logged)
    View ivPersonal;

    @BindView(R.id.iv_ar_scan_logo)
    View ivLogo;

    @BindView(R.id.cpb)
    CircleProgressBar cpb;

    /**
     * Mask shown while a snapshot or recording is being saved; it also swallows touches, and
     * setViewVisibilities hides it on every status change except recording (7).
     */
    @BindView(R.id.cl_ar_snap_and_record)
    View clSaveMask;

    /**
     * Filled from 0 to 100 by progressAnimator while a recording runs.
     */
    @BindView(R.id.cpb_ar_timer)
    CircleProgressBar cpbRecord;

    @BindView(R.id.rv_ar_record_stop)
    RView labelRecord;

    /**
     * Set when the microphone permission dialog is requested. The dialog pauses the activity, so
     * onPause must not stop the scan, and the next onResume clears this flag instead of restarting
     * the scan.
     */
    private boolean recordPermissionRequested;
    private ARScanViewModel arViewModel;
    /**
     * Set in onInitReady before status 1 is published. onIntroBtnClick and the status 6 branch of
     * applyStateChange both check it.
     */
    private boolean initDone;
    /**
     * Remembers that a personal-icon tap is waiting on login, so onLoginFinished can continue to
     * the main screen afterwards.
     */
    private boolean openPersonalAfterLogin;
    /**
     * Created lazily and set back to null on cancel. The end value is the screen height when it is
     * built, so after rotation it has to be rebuilt rather than restarted.
     */
    private ObjectAnimator scanLineAnimator;
    /**
     * Last status seen by applyStateChange; it is null until the first status arrives.
     */
    private Integer currentState;
    /**
     * Built in onCreate and never replaced. Its end or cancel is what stops the recorder, so it
     * both times a recording and ends it.
     */
    private ValueAnimator progressAnimator;

    private void loginKickMemberAsync(View view) {
        // The release request blocks on the network, so it runs on the shared application executor
        // instead of the main thread.
        BaseApplication.instance.executor.execute(() -> loginWithTags(view));
    }

    /**
     * Reads the credentials that the kick-member dialog stored as tags on its view. A missing tag
     * fails the cast or the unboxing of the user type, and the catch below ends the attempt
     * without a message; network errors instead arrive through onError as a toast.
     */
    private void loginWithTags(View view) {
        try {
            String account = (String) view.getTag(R.id.release_device_login_account);
            String password = (String) view.getTag(R.id.release_device_login_password);
            String token = (String) view.getTag(R.id.release_device_login_token);
            int userType = (Integer) view.getTag(R.id.release_device_user_type);
            ReleaseDeviceApi.releaseDeviceLogin(new ReleaseDeviceCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // On a response, the account and password read from the tags go to
                    // ReleaseLoginHelper together with the request parameters.
                    ReleaseLoginHelper.onReleaseResponse(params, response, account, password);
                }

                @Override
                public void onError(Throwable throwable) {
                    showNetworkError();
                }
            }, account, password, userType, token);
        } catch (Exception e) {
            // a failed release request is ignored
        }
    }

    /**
     * These two helpers change visibility only when it differs, so calling them repeatedly from
     * recorder and animator callbacks costs nothing.
     */
    private void showSaveMask() {
        if (clSaveMask.getVisibility() != View.VISIBLE) {
            clSaveMask.setVisibility(View.VISIBLE);
        }
    }

    private void hideSaveMask() {
        if (clSaveMask.getVisibility() != View.GONE) {
            clSaveMask.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the SDK environment from the app build type and reports status 0 before init.
     * Completion is handled by the onCOCOARInitDone and onCOCOARInitError overrides rather than
     * the empty callback passed here.
     */
    private void initCocoarSdk() {
        AppConfig appConfig = BaseApplication.instance.appConfig;
        if (AppEnv.isDebug()) {
            COCOARSDK.setEnvironment(true);
        } else {
            COCOARSDK.setEnvironment(false);
        }
        // Status 0 shows the download overlay and, when scanning is allowed, the intro until init
        // finishes.
        arViewModel.setStatus(0);
        // The app config's id and key identify the app to the SDK, and AR content is stored under
        // FileDirs.getArDir().
        COCOARSDK.init(
                getApplicationContext(),
                String.valueOf(appConfig.id),
                appConfig.key,
                0,
                9,
                FileDirs.getArDir().getAbsolutePath(),
                new COCOARSDKInitCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int code) {
                    }
                });
    }

    private void initAlertListener() {
        // Routes the dialog callbacks: a click on the kick-member alert starts the release login,
        // and a click on the storage-permission alert shows a toast and then ends the process with
        // System.exit(0).
        alertListener = new AlertDialogFragment.Listener() {
            @Override
            public void onAlertShow(String tag, View view) {
                AlertDialogHelper.onAlertShow(this, tag, view);
            }

            @Override
            public void onAlertClick(String tag, View view) {
                if (tag.equals(ALERT_KICK_MEMBER)) {
                    loginKickMemberAsync(view);
                } else if (tag.equals("ALERT_PERMISSION_SD_CARD")) {
                    Toast.makeText(ARScanActivity.this, getString(R.string.sts_14001), Toast.LENGTH_SHORT).show();
                    System.exit(0);
                }
            }

            @Override
            public void onAlertDismiss(String tag, View view) {
                AlertDialogHelper.onAlertDismiss(this, tag, view);
            }
        };
    }

    /**
     * Uses ARMainActivity in AR app mode and BookStoreActivity otherwise. REORDER_TO_FRONT brings
     * an existing instance forward instead of stacking a new one, the current user goes along
     * under extra "3", and this screen finishes.
     */
    private void navigateToMain() {
        Intent mainIntent;
        if (AppModeHelper.isArApp()) {
            mainIntent = new Intent(BaseApplication.instance, ARMainActivity.class);
        } else {
            mainIntent = new Intent(BaseApplication.instance, BookStoreActivity.class);
        }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainIntent.putExtra("3", BaseApplication.instance.getAppUser());
        startActivity(mainIntent);
        finish();
    }

    private void onUserInfoChanged(UserInfo userInfo) {

    }

    /**
     * Reuses a DataHolderFragment already attached under FRAGMENT_TAG, for example after the
     * activity is recreated, so only one holder exists. The add is committed asynchronously, and
     * getTokenDataHolder hands this instance to the login flow.
     */
    private void initDataHolder() {
        FragmentManager fm = getSupportFragmentManager();
        dataHolder = (DataHolderFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (dataHolder == null) {
            dataHolder = new DataHolderFragment();
            fm.beginTransaction().add(dataHolder, FRAGMENT_TAG).commit();
        }
    }

    /**
     * In VIP mode the personal area needs both the config switch and a logged-in user; otherwise
     * being logged in is enough.
     */
    private boolean isPersonalReady() {
        if (vipMode) {
            return BaseApplication.instance.appConfig.isPersonalEnabled()
                    && BaseApplication.instance.getAppUser().isLoggedIn();
        }
        return BaseApplication.instance.getAppUser().isLoggedIn();
    }

    public void showToastRes(int resId) {
        ToastHelper.showRes(resId);
    }

    public void showToast(String content) {
        ToastHelper.showText(content);
    }

    public void showNetworkError() {
        ToastHelper.showRes(R.string.network_err);
    }

    private void fetchAroInfo() {
        startGetAROInfo();
    }

    /**
     * The SDK overrides below only forward into the private handlers that drive ARScanViewModel's
     * status.
     */
    @Override
    protected void onCOCOARInitDone() {
        onInitReady();
    }

    @Override
    protected void onCOCOARInitError(int errorCode) {
        onInitFailed();
    }

    @Override
    protected void onCOCOARPlayingProgress(String step, int progress) {
    }

    @Override
    protected void onCOCOARScanAroSuccess(String wxCode) {
        onScanSuccess(wxCode);
    }

    @Override
    protected void onCOCOARScanAroSuccess() {
    }

    /**
     * The SDK's failure message is shown as a toast, and scanning restarts.
     */
    @Override
    public void onCOCOARScanAroFail(int code, String msg) {
        showScanFailMessage(msg);
    }

    @Override
    protected void onCOCOARStanllyAro() {
    }

    @Override
    protected void onCOCOARGetAroSuccess(AroInfo aroInfo) {
        onAroFetched(aroInfo);
    }

    @Override
    protected void onCOCOARGetAroError(int errorCode) {
        showScanFail();
    }

    @Override
    protected void onCOCOARDownloadProgress(int progress) {
        updateDownloadProgress(progress);
    }

    @Override
    protected void onCOCOARDownloadAroSuccess(AroInfo aroInfo) {
        onAroDownloadSuccess(aroInfo);
    }

    @Override
    protected void onCOCOARDownloadAroError(int errorCode) {
        showScanFail();
    }

    /**
     * When the clicked content has no external link and the current content is of the ARO_WEB_LINK
     * type, scanning restarts instead of opening anything.
     */
    @Override
    protected void onCOCOARExternalLinkAroClicked(boolean hasLink) {
        if (!hasLink) {
            if (isAroTypeNine()) {
                restartScanIfIdle();
            }
        }
    }

    @Override
    protected void onCOCOARGoWebView() {

    }

    /**
     * canScan is not consulted; only the view model's scanning state decides whether to restart.
     */
    @Override
    protected void onCOCOARScanning(boolean canScan) {
        if (arViewModel.isNotScanning()) {
            restartScanIfIdle();
        }
    }

    @Override
    protected void onCameraStarted() {
    }

    /**
     * These four checks compare the current aroInfo type with SDK constants. Each returns false
     * while aroInfo is null, for example right after restartScanIfIdle clears it.
     */
    public boolean isAroTypeNine() {
        return aroInfo != null && aroInfo.aroType.equals(FARConstants.ARO_WEB_LINK);
    }

    public boolean isAroTypeFive() {
        return aroInfo != null && aroInfo.aroType.equals(FARConstants.ARO_SOUND);
    }

    public boolean isAroTypeOne() {
        return aroInfo != null && aroInfo.aroType.equals(FARConstants.ARO_TEXT);
    }

    public boolean isAroTypeHundred() {
        return aroInfo != null && aroInfo.aroType.equals(FARConstants.ARO_VIDEO);
    }

    private void showScanFailMessage(String msg) {
        showToast(msg);
        restartScanIfIdle();
    }

    private void showScanFail() {
        showScanFailMessage(getString(R.string.ar_scan_fail));
    }

    /**
     * Acts only on a response with status 1 and a record; anything else is shown as a scan
     * failure. skipPay turns pay types 1 and 2 into 0, so a response with skipPay and pay type 2
     * goes straight to fetchAroInfo. Type 1 opens login in portrait, type 2 goes to the pay path,
     * and any other value does nothing.
     */
    private void handleAroResponse(AroResponse response) {
        if (response != null && response.status == 1) {
            AroRecord record = response.record;
            if (record != null) {
                int payType = PayTypeHelper.getPayType(record);
                if (response.skipPay && (payType == 1 || payType == 2)) {
                    payType = 0;
                }

                if (payType == 0) {
                    fetchAroInfo();
                } else if (payType == 1) {
                    lockPortrait();
                } else if (payType == 2) {
                    handleRecordedAro(response.record);
                }
            } else {
                showScanFail();
            }
        } else {
            showScanFail();
        }
    }

    /**
     * Returns to scanning only when the view model is neither scanning nor idle. It sets status 2,
     * clears aroInfo so the type checks reset, and calls the SDK's startScan. Most dialog, back
     * and error paths end here.
     */
    private void restartScanIfIdle() {
        if (arViewModel.isNotScanning() && !arViewModel.isIdle()) {
            arViewModel.setStatus(2);
            aroInfo = null;
            startScan();
        }
    }

    /**
     * Status 6 keeps the scan box but hides the scan line; stopScan then halts the SDK scan.
     */
    private void stopScanIfIdle() {
        if (!arViewModel.isIdle()) {
            arViewModel.setStatus(6);
            stopScan();
        }
    }

    private void onInitFailed() {
        showToastRes(R.string.ar_scan_fail);
        restartScanIfIdle();
    }

    /**
     * stopScanIfIdle runs while initDone is still false, so a status 6 handled at that moment
     * returns early in applyStateChange. initDone is set before status 1, so the intro
     * auto-dismiss started by status 1 passes its initDone check.
     */
    private void onInitReady() {
        stopScanIfIdle();
        initDone = true;
        arViewModel.setStatus(1);
    }

    /**
     * Status 3 stops the scan-line animation, and loadScanData sends the scanned code to the view
     * model, whose result comes back through handleAroResponse.
     */
    private void onScanSuccess(String wxCode) {
        arViewModel.setStatus(3);
        arViewModel.loadScanData(wxCode);
    }

    /**
     * Skips the download view (status 4) for ARO_SOUND content and for ARO_VIDEO content whose
     * videoStream equals "1"; every other type shows the loading group with progress reset to 0.
     */
    private void onAroFetched(AroInfo aroInfo) {
        this.aroInfo = aroInfo;

        if (!isAroTypeFive() && !(isAroTypeHundred() && aroInfo.videoStream.equals("1"))) {
            arViewModel.setStatus(4);
        }
    }

    private void updateDownloadProgress(int progress) {
        circleProgress.setProgress(progress);
    }

    /**
     * Status 5 switches to playback. The link button prefers linkMessage and falls back to
     * linkAddress, so an empty message with an address shows the address. The AroInfo kept as the
     * text view's tag is what onARLinkClick later opens.
     */
    private void onAroDownloadSuccess(AroInfo aroInfo) {
        this.aroInfo = aroInfo;
        arViewModel.setStatus(5);

        if (!TextUtils.isEmpty(aroInfo.linkMessage) || !TextUtils.isEmpty(aroInfo.linkAddress)) {
            String text = TextUtils.isEmpty(aroInfo.linkMessage) ? aroInfo.linkAddress : aroInfo.linkMessage;
            setLinkVisibleWithText(true, text);
            btnArLinkText.setTag(this.aroInfo);
        }
    }

    /**
     * Opens the pay dialog only when pay info exists, paying is not enabled and the AR file
     * already exists locally; every other case ends in the network-error toast. The cast assumes
     * the record is an AroRecord, which holds for the call from handleAroResponse.
     */
    private void handleRecordedAro(AroRecordBase record) {
        boolean needLimitFree = false;
        if (record.payInfo != null) {
            needLimitFree = record.payInfo.isSubscribed();
            if (!record.payInfo.isPayEnabled() && FileUtils.exists(record.aroFile)) {
                AroRecord aroRecord = (AroRecord) record;
                showPayDialog(
                        aroRecord.aroId,
                        1,
                        aroRecord.bookId,
                        aroRecord.title,
                        aroRecord.cover,
                        aroRecord.url,
                        aroRecord.aroType,
                        aroRecord.aroTitle,
                        aroRecord.payInfo,
                        aroRecord.aroKey,
                        "",
                        needLimitFree);
                return;
            }
        }
        showNetworkError();
    }

    private void showPayDialog(int aroId, int contentType, int bookId, String title, String cover, String url,
                               int aroType, String aroTitle, AroPayInfo payInfo, String aroKey, String extra,
                               boolean needLimitFree) {
        DialogHelper.showPayDialog(getSupportFragmentManager(), aroId, contentType, bookId, title, aroType, cover,
                url, aroTitle, this, payInfo, aroKey, extra, null, 1, needLimitFree, false, null);
    }

    @Override
    public void onNetworkError() {
        showNetworkError();
    }

    private void showMicDenied() {
        showToastRes(R.string.mic_deny);
    }

    /**
     * Handles the first matching case in this order: an active recording is stopped and saved;
     * playback returns to scanning; a running download is closed; an external launch returns to
     * the main screen; otherwise two presses within two seconds post a QuitEvent and finish.
     */
    @Override
    public void onBackPressed() {
        if (isRecording()) {
            stopRecordingAndSave();
        } else if (arViewModel.isPlayback()) {
            onPlaybackReturnClick();
        } else if (arViewModel.isFinished()) {
            onDownloadClose();
        } else if (launchedFromOutside) {
            navigateToMain();
        } else if (confirmDoubleBackExit()) {
            postQuitEvent();
            finish();
        }
    }

    /**
     * Example: a press at 10,000 ms shows the hint and stores the time, and a press at 11,500 ms
     * is within 2,000 ms and returns true. A third press at 14,000 ms would start a new window.
     */
    public boolean confirmDoubleBackExit() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastBackPressTime > 2000L) {
            showToastRes(R.string.sts_14024);
            lastBackPressTime = currentTimeMillis;
            return false;
        }
        return true;
    }

    /**
     * Ignored while the view model reports a finished or succeeded state; otherwise scanning
     * restarts.
     */
    @OnClick(R.id.btn_ar_back)
    public void onPlaybackReturnClick() {
        if (arViewModel.isFinished() || arViewModel.isSucceeded()) {
            return;
        }
        restartScanIfIdle();
    }

    /**
     * Stops the SDK download before restarting, so a half-downloaded item does not continue in the
     * background.
     */
    @OnClick(R.id.btn_ar_download_close)
    public void onDownloadClose() {
        stopDownload();
        restartScanIfIdle();
    }

    @Override
    public void onEnterAnimationFinished() {
    }

    @Override
    public void onExitAnimationFinished() {
    }

    @Override
    public void onError() {
        onInitFailed();
    }

    /**
     * Stops scanning first. Without a ready personal account, the flag is set and login opens in
     * portrait, and onLoginFinished then continues to the main screen. With one, it navigates
     * directly.
     */
    @OnClick(R.id.iv_ar_scan_personal_logged)
    public void onPersonalClick() {
        stopScanIfIdle();
        openPersonalAfterLogin = false;

        if (!isPersonalReady()) {
            openPersonalAfterLogin = true;
            lockPortrait();
        } else {
            navigateToMain();
        }
    }

    /**
     * Same flow as onPersonalClick, but ignored while a download is running or the intro is still
     * visible.
     */
    @OnClick(R.id.iv_ar_scan_personal)
    public void onPersonalStoreClick() {
        if (!arViewModel.isFinished() && !isIntroShowing()) {
            stopScanIfIdle();
            openPersonalAfterLogin = false;

            if (!isPersonalReady()) {
                openPersonalAfterLogin = true;
                lockPortrait();
            } else {
                navigateToMain();
            }
        }
    }

    @OnClick(R.id.iv_ar_scan_logo)
    public void onScanReturnClick() {
        if (arViewModel.isFinished()) {
            return;
        }
        if (arViewModel.isSucceeded()) {
            return;
        }
        navigateToMain();
    }

    @OnClick(R.id.rv_ar_record_stop)
    public void onRecordStopClick() {
        stopRecordingAndSave();
    }

    private boolean isIntroShowing() {
        return cgIntro.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onRegisterClick() {
        LoginNavigator.onRegisterClick(this);
    }

    @Override
    public void onTextViewClicked(boolean isHuaWei) {
    }

    private boolean isFromOutside() {
        return launchedFromOutside;
    }

    /**
     * true unless the screen was launched from outside. An external launch is allowed only with
     * autoStart set and VIP mode off, so an outside launch in VIP mode always returns false.
     */
    private boolean isScanAllowed() {
        return !launchedFromOutside || (autoStart && !vipMode);
    }

    @Override
    public Tencent getTencent() {
        return tencent;
    }

    @Override
    public void showLoginToast(int resId, boolean show) {
        showToastResWithFlag(resId, show);
    }

    public void showToastResWithFlag(int messageRes, boolean show) {
        showToastWithFlag(getString(messageRes), show);
    }

    /**
     * Posts to the UI thread, so login callbacks from background threads can use it.
     */
    public void showToastWithFlag(String message, boolean show) {
        runOnUiThread(() -> showPayToast(message, show));
    }

    /**
     * Inflates a custom centered toast whose icon shows success or failure according to show.
     */
    private void showPayToast(String message, boolean show) {
        Toast toast = new Toast(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_toast, null);
        TextView textView = view.findViewById(R.id.tv_toast);
        ImageView ivToast = view.findViewById(R.id.iv_toast);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        textView.setText(message);
        int resId = show ? R.mipmap.ic_pay_toast_success : R.mipmap.ic_pay_toast_fail;
        ivToast.setImageResource(resId);
        toast.show();
    }

    @Override
    public void loginTencent() {
        tencent.login(ARScanActivity.this, "all", apiUILister);
    }

    /**
     * Creates the client and its login listener once and keeps them for the life of the activity;
     * loginTencent expects this to have run first.
     */
    @Override
    public void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance("-1", BaseApplication.instance);
        }

        if (apiUILister == null) {
            apiUILister = new TencentListeners.LoginListener();
        }
    }

    @Override
    public void setLoggedIn(boolean isLoggedIn) {
        loggedIn = isLoggedIn;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @OnClick(R.id.btn_ar_link_close)
    public void closeARLink() {
        if (btnArLink != null) {
            setLinkVisible(false);
        }
    }

    /**
     * Does nothing when the text view has no AroInfo tag or the link address is empty. The tag is
     * set only in onAroDownloadSuccess.
     */
    @OnClick(R.id.btn_ar_link_text)
    public void onARLinkClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }

        AroInfo aro = (AroInfo) tag;

        if (TextUtils.isEmpty(aro.linkAddress)) {
            return;
        }

        openAroLink(aro);
    }

    @OnLongClick(R.id.btn_ar_link_text)
    public void onARLinkLongClick() {
    }

    /**
     * Leaves the intro only after SDK init is done. It is reached by a tap or by the delayed call
     * from showForInitDone.
     */
    @OnClick(R.id.btn_ar_scan_intro)
    public void onIntroBtnClick() {
        if (initDone) {
            restartScanIfIdle();
            cgIntro.setVisibility(View.GONE);
            cgScanBox.setVisibility(View.VISIBLE);
        }
    }

    public void setLinkVisible(boolean show) {
        setLinkVisibleWithText(show, null);
    }

    /**
     * A null or empty text always hides the button, which is how setLinkVisible(false) and status
     * changes clear it.
     */
    public void setLinkVisibleWithText(boolean show, String text) {
        if (show && !TextUtils.isEmpty(text)) {
            btnArLinkText.setText(text);
            btnArLink.setVisibility(View.VISIBLE);
        } else {
            btnArLink.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void navigateLogin(boolean isVip, boolean isSms) {
        LoginNavigator.navigateLogin(this, isVip, isSms);
    }

    @Override
    public boolean isEmailLoginEnabled() {
        return false;
    }

    @Override
    public boolean isSmsLoginEnabled() {
        return false;
    }

    @Override
    public void onLoginPageShow() {
        LoginNavigator.onLoginPageShow(this);
    }

    @Override
    public void onLoginNetworkError() {
        showNetworkError();
    }

    /**
     * Both kick-member paths show the same dialog under ALERT_KICK_MEMBER. Its click is routed
     * through alertListener to loginKickMemberAsync.
     */
    @Override
    public void onKickMember(String account, String pwd) {
        DialogHelper.showKickMember(
                getResources(),
                getSupportFragmentManager(),
                ALERT_KICK_MEMBER,
                alertListener,
                account,
                pwd,
                1,
                "");
    }

    @Override
    public void onMemberKicked(UserInfo userResponse) {
        DialogHelper.showKickMember(
                getResources(),
                getSupportFragmentManager(),
                ALERT_KICK_MEMBER,
                alertListener,
                userResponse.account,
                "",
                userResponse.userType,
                userResponse.deviceCount);
    }

    @Override
    public void onLoginDismissed() {
        dismissPayDialog();
        restartScanIfIdle();
    }

    @Override
    public void onLoginError() {
        dismissPayDialog();
        showToastRes(R.string.sts_14018);
        restartScanIfIdle();
    }

    @Override
    public int getLoginType() {
        return 0;
    }

    /**
     * Keeps the screen in portrait with scanning stopped and drops any pending navigation to the
     * personal area.
     */
    @Override
    public void onLoginCancel() {
        lockPortrait();
        stopScanIfIdle();
        openPersonalAfterLogin = false;
    }

    @Override
    public void onLoginRefused() {
        unlockOrientation();
        restartScanIfIdle();
    }

    /**
     * openPersonalAfterLogin is read before restartScanIfIdle and cleared only after navigating,
     * so a login that started from a personal-icon tap still reaches the main screen.
     */
    @Override
    public void onLoginFinished(boolean fromScanActivity) {
        showToastRes(fromScanActivity ? R.string.s0024 : R.string.sts_12007);
        ReleaseLoginHelper.onLoginSucceeded();
        unlockOrientation();
        boolean requiresNavigation = openPersonalAfterLogin;
        restartScanIfIdle();
        if (requiresNavigation) {
            navigateToMain();
            openPersonalAfterLogin = false;
        }
    }

    @Override
    public FragmentManager getFragmentManagerForLogin() {
        return getSupportFragmentManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListeners() {
        // Both overlays return true for every touch, blocking interaction with the views beneath
        // them.
        clSaveMask.setOnTouchListener((v, event) -> true);
        progressView.setOnTouchListener((v, event) -> true);
        // applyOrientation has an empty body, so this call has no effect on the layout.
        applyOrientation(scanOrientationEventListener.orientation);
    }

    /**
     * The camera is always paused. Scanning is stopped unless a recording, a snapshot/record
     * screen or the permission dialog caused the pause. isSnapAndRecord is set before the
     * recording is stopped so that the following onResume does not restart the scan.
     */
    @Override
    protected void onPause() {
        super.onPause();

        pauseCamera();

        if (!isRecording() && !isSnapAndRecord && !recordPermissionRequested) {
            stopScanIfIdle();
        }

        if (arViewModel.isFinished()) {
            stopDownload();
        }

        if (isRecording()) {
            isSnapAndRecord = true;
            stopRecordingAndSave();
        }
    }

    /**
     * Extras "4" or "5" only update the stored skip flags and leave the scan alone. Any other
     * intent re-reads the launch extras and restarts scanning.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean mkt = intent.getBooleanExtra("4", false);
        boolean mkt2 = intent.getBooleanExtra("5", false);
        if (mkt || mkt2) {
            handleSkipFlags(mkt, mkt2);
        } else {
            readIntentExtras(intent);
            restartScanIfIdle();
        }
    }

    /**
     * When both flags are set, the first one wins: the PAY_SKIP_KEY preference is written false
     * and clearSkipFlags is not called.
     */
    private void handleSkipFlags(boolean isMkt, boolean onlyStart) {
        if (isMkt) {
            PreferenceUtil.putBoolean(PayDialogFragment.PAY_SKIP_KEY, false);
        } else if (onlyStart) {
            PreferenceUtil.clearSkipFlags();
        }
    }

    private void readIntentExtras(Intent intent) {
        launchedFromOutside = intent.getBooleanExtra("1", false);
        autoStart = intent.getBooleanExtra("2", false);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        postOrientation(orientation);
    }

    /**
     * Orientation events may come from a sensor thread, so the layout work is posted to the UI
     * thread.
     */
    private void postOrientation(int orientation) {
        runOnUiThread(() -> updateUiForState(orientation));
    }

    /**
     * Moves the link button only during playback. Landscape, reverse landscape and reverse
     * portrait each have their own placement, and every other orientation resets it.
     */
    private void updateUiForState(int orientation) {
        onOrientationStateChanged(orientation);
        if (arViewModel.isPlayback()) {
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    layoutLinkLeft(orientation);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    layoutLinkRight(orientation);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    layoutLinkUpsideDown(orientation);
                    break;
                default:
                    resetLinkLayout(orientation);
                    break;
            }
        }
    }

    private void onOrientationStateChanged(int orientation) {
    }

    /**
     * Clears the translations and rotation set by the three placement methods, but only while the
     * button is visible.
     */
    private void resetLinkLayout(int orientation) {
        if (btnArLink.getVisibility() == View.VISIBLE) {
            applyOrientation(orientation);
            btnArLink.setTranslationX(0);
            btnArLink.setTranslationY(0);
            btnArLink.setRotation(0);
        }
    }

    @Override
    public void showErrorToast(int messageRes) {
        showToastRes(messageRes);
    }

    @Override
    public void showSoundView(int orientation) {
        postOrientation(orientation);
    }

    private void applyOrientation(int orientation) {
    }

    /**
     * Rotates the button 90 degrees and shifts it toward one long edge. Example: with a 1080x1920
     * screen, a 400x100 button, dp105 = 315 and dp62 = 188, restRight = 760, translationY =
     * -(1920-760-200-315-50) = -595 and translationX = -(1080-188-200-50-188) = -454.
     */
    private void layoutLinkLeft(int orientation) {
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();
        if (btnArLink.getVisibility() == View.VISIBLE) {
            applyOrientation(orientation);

            int linkHeight = btnArLink.getHeight();
            int linkWidth = btnArLink.getWidth();

            int gap = this.dp105;

            int restRight = (screenHeight - linkWidth) / 2;

            btnArLink.setTranslationY(-(screenHeight - restRight - linkWidth / 2f - gap - linkHeight / 2f));
            btnArLink.setTranslationX(-(screenWidth - dp62 - linkWidth / 2f - linkHeight / 2f - dp62));
            btnArLink.setRotation(90);
        }
    }

    /**
     * Flips the button 180 degrees near the top. Example: a 1920 px screen height, gap 630 and a
     * 100 px button give translationY = -(1920-630-100) = -1190. It uses the measured height,
     * while the other two use the laid-out height.
     */
    private void layoutLinkUpsideDown(int orientation) {
        int screenHeight = ScreenUtil.getScreenHeight();
        if (btnArLink.getVisibility() == View.VISIBLE) {
            applyOrientation(orientation);

            int linkHeight = btnArLink.getMeasuredHeight();
            int gap = this.dp105 * 2;

            btnArLink.setTranslationX(0);
            btnArLink.setTranslationY(-(screenHeight - gap - linkHeight));
            btnArLink.setRotation(180);
        }
    }

    /**
     * Mirror of layoutLinkLeft: the same vertical offset, but a positive translationX and a
     * 270-degree rotation place it at the opposite edge.
     */
    private void layoutLinkRight(int orientation) {
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();
        if (btnArLink.getVisibility() == View.VISIBLE) {
            applyOrientation(orientation);

            int linkHeight = btnArLink.getHeight();
            int linkWidth = btnArLink.getWidth();

            int gap = this.dp105;

            int restRight = (screenHeight - linkWidth) / 2;

            btnArLink.setTranslationY(-(screenHeight - restRight - linkWidth / 2f - gap - linkHeight / 2f));
            btnArLink.setTranslationX(screenWidth - dp62 - linkWidth / 2f - linkHeight / 2f - dp62);
            btnArLink.setRotation(270);
        }
    }

    private void postQuitEvent() {
        EventBus.getDefault().post(new QuitEvent());
    }

    @Override
    public void onPayDialogDismiss() {
        dismissPayDialog();
        restartScanIfIdle();
    }

    /**
     * Finds the dialog under FRAGMENT_DIALOG; nothing happens when none is attached.
     */
    private void dismissPayDialog() {
        DialogFragment payDialog =
                (PayDialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_DIALOG);
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    /**
     * Sets both the activity and the SDK player to auto-rotation and then calls
     * LoginFragment.showLogin.
     */
    private void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        FARUnityPlayerUtils.setScreenOrientation("AutoRotation");
        LoginFragment.showLogin(getSupportFragmentManager());
    }

    /**
     * Pins both the activity and the SDK player to portrait before showing the portrait login; pay
     * type 1 and the personal icons use this path.
     */
    private void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FARUnityPlayerUtils.setScreenOrientation("Portrait");
        LoginFragment.showLoginPortrait(getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        scanDataHelper.release();
        // The scan line repeats forever, so both animators are cancelled to let the views go.
        cancelScanLineAnimation();
        progressAnimator.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.btn_ar_camera_photo)
    public void onCameraPhotoClick() {
        // On success the path is saved to history as type 1 and ARSnapShotActivity opens without a
        // transition. isSnapAndRecord makes the next onResume restore the back camera instead of
        // restarting the scan.
        takeSnapshot(new TakeSnapshotCallback() {
            @Override
            public void onSuccess(String path) {
                hideSaveMask();
                isSnapAndRecord = true;
                saveSnapOrRecordAsync(1, path);
                Intent intent = new Intent(ARScanActivity.this, ARSnapShotActivity.class);
                intent.putExtra("1", path);
                startActivityForResult(intent, 1001);
                overridePendingTransition(0, 0);
                cgRecord.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                hideSaveMask();
                showToastRes(R.string.screen_shot_fail);
            }
        });
    }

    private void saveSnapOrRecordAsync(final int whichType, final String path) {
        BaseApplication.instance.executor.execute(() -> saveScanHistory(whichType, path));
    }

    /**
     * Runs on the executor so the database insert stays off the main thread. The type is 1 for
     * snapshots and 0 for recordings, and the id is the file path.
     */
    private void saveScanHistory(int type, String id) {
        ScanHistory scanHistory = new ScanHistory(type, id, System.currentTimeMillis(), 0);
        ARDatabase database = ARDatabase.getInstance(getApplicationContext());
        database.scanHistoryDao().insert(scanHistory);
    }

    @OnClick(R.id.btn_ar_camera_video)
    public void onCameraVideoClick() {
        // Acts as a toggle. Without microphone permission it requests it under code 1 and marks
        // recordPermissionRequested, so the pause caused by the system dialog does not stop the
        // scan.
        if (isRecording()) {
            stopRecordingAndSave();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                recordPermissionRequested = true;
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                tryStartRecording();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as after a cancelled dialog, counts as a denial and shows the
        // mic-denied toast.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryStartRecording();
                } else {
                    showMicDenied();
                }
            }
        }
    }

    @OnClick(R.id.btn_ar_camera_switch)
    public void onCameraSwitchClick() {
        setCameraDir(!isBackCamera());
    }

    @OnClick(R.id.btn_ar_download_reset)
    public void onResetClick() {
    }

    /**
     * Handles three cases in order: after a snapshot or recording screen, the back camera is
     * restored and scanning is not restarted; after a permission dialog, only the flag is cleared;
     * in all other cases scanning restarts.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isSnapAndRecord) {
            isSnapAndRecord = false;

            if (!isBackCamera()) {
                setCameraDir(false);
            }
        } else if (recordPermissionRequested) {
            recordPermissionRequested = false;
        } else {
            restartScanIfIdle();
        }
    }

    private void tryStartRecording() {
        startRecording();
    }

    /**
     * The recorder callbacks drive the status: start begins the progress timer and sets status 7,
     * and a finished path or a timeout returns to playback (status 5). A finished path also saves
     * history as type 0 and opens ARRecordActivity with the path and the orientation at the start
     * of recording.
     */
    private void startRecording() {
        lastOrientation = scanOrientationEventListener.orientation;
        startRecorder(new RecordCallBack() {
            @Override
            public void hasNoAudioPermission() {
                hideSaveMask();
            }

            @Override
            public void onDeviceNotSupported() {
                hideSaveMask();
            }

            @Override
            public void onRecordTimeOut() {
                hideSaveMask();
                arViewModel.setStatus(5);
            }

            @Override
            public void onRecorderPath(String path) {
                hideSaveMask();
                // An empty path ends here with only the mask hidden; no history entry is written
                // and no screen opens.
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                saveSnapOrRecordAsync(0, path);
                isSnapAndRecord = true;
                Intent intent = new Intent(ARScanActivity.this, ARRecordActivity.class);
                intent.putExtra("1", path);
                intent.putExtra("2", lastOrientation);
                startActivityForResult(intent, 1001);
                overridePendingTransition(0, 0);
                cgRecord.setVisibility(View.GONE);
                arViewModel.setStatus(5);
            }

            @Override
            public void onRecorderStarted() {
                progressAnimator.start();
                arViewModel.setStatus(7);
            }

            @Override
            public void onStorageNotEnough() {
                hideSaveMask();
                showToastRes(R.string.storage_not_enough);
            }
        });
    }

    /**
     * A skipped login is handled like a completed one from outside the scan activity, so it shows
     * the sts_12007 toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSkipEvent(LoginSkipEvent event) {
        onLoginFinished(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccessEvent(PaySuccessEvent event) {
    }

    @Override
    public DataHolderFragment getTokenDataHolder() {
        return getDataHolder();
    }

    public DataHolderFragment getDataHolder() {
        return dataHolder;
    }

    /**
     * The ConstraintSet is swapped for the new orientation. The scan line is rebuilt rather than
     * restarted because its travel distance is the screen height captured when the animator is
     * created.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation(newConfig);

        cancelScanLineAnimation();
        startScanLineAnimation();
    }

    /**
     * Starts from the current constraints. Landscape sets wider side and smaller vertical margins
     * on the four corner views and places the intro image and its button side by side. Portrait
     * stacks the image above the button, with both centered horizontally.
     */
    private void adjustLayoutForOrientation(Configuration newConfig) {
        ConstraintSet cs = new ConstraintSet();
        cs.clone(clRoot);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cs.setMargin(R.id.iv_ar_scan_box_lb, ConstraintSet.START, dp137);
            cs.setMargin(R.id.iv_ar_scan_box_lb, ConstraintSet.BOTTOM, dp45);

            cs.setMargin(R.id.iv_ar_scan_box_lt, ConstraintSet.START, dp137);
            cs.setMargin(R.id.iv_ar_scan_box_lt, ConstraintSet.TOP, dp45);

            cs.setMargin(R.id.iv_ar_scan_box_rb, ConstraintSet.END, dp137);
            cs.setMargin(R.id.iv_ar_scan_box_rb, ConstraintSet.BOTTOM, dp45);

            cs.setMargin(R.id.iv_ar_scan_box_rt, ConstraintSet.END, dp137);
            cs.setMargin(R.id.iv_ar_scan_box_rt, ConstraintSet.TOP, dp45);

            cs.setMargin(R.id.btn_ar_download_close, ConstraintSet.END, dp5);

            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.END,
                    R.id.btn_ar_scan_intro, ConstraintSet.START);

            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.START,
                    R.id.iv_ar_scan_intro, ConstraintSet.END);
            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);

            cs.constrainDefaultHeight(R.id.iv_ar_scan_intro, ConstraintSet.MATCH_CONSTRAINT_PERCENT);
            cs.setMargin(R.id.btn_ar_scan_intro, ConstraintSet.TOP, 0);
            cs.setMargin(R.id.btn_ar_scan_intro, ConstraintSet.START, dp120);
        } else {
            cs.setMargin(R.id.iv_ar_scan_box_lb, ConstraintSet.START, dp15);
            cs.setMargin(R.id.iv_ar_scan_box_lb, ConstraintSet.BOTTOM, dp165);

            cs.setMargin(R.id.iv_ar_scan_box_lt, ConstraintSet.START, dp15);
            cs.setMargin(R.id.iv_ar_scan_box_lt, ConstraintSet.TOP, dp125);

            cs.setMargin(R.id.iv_ar_scan_box_rb, ConstraintSet.END, dp15);
            cs.setMargin(R.id.iv_ar_scan_box_rb, ConstraintSet.BOTTOM, dp165);

            cs.setMargin(R.id.iv_ar_scan_box_rt, ConstraintSet.END, dp15);
            cs.setMargin(R.id.iv_ar_scan_box_rt, ConstraintSet.TOP, dp125);

            cs.setMargin(R.id.btn_ar_download_close, ConstraintSet.END, 0);

            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.BOTTOM,
                    R.id.btn_ar_scan_intro, ConstraintSet.TOP);

            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.TOP,
                    R.id.iv_ar_scan_intro, ConstraintSet.BOTTOM);
            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            cs.connect(R.id.iv_ar_scan_intro, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);

            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.START,
                    ConstraintSet.PARENT_ID, ConstraintSet.START);
            cs.connect(R.id.btn_ar_scan_intro, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END);

            cs.constrainDefaultWidth(R.id.iv_ar_scan_intro, ConstraintSet.MATCH_CONSTRAINT_PERCENT);
            cs.setMargin(R.id.btn_ar_scan_intro, ConstraintSet.TOP, dp20);
            cs.setMargin(R.id.btn_ar_scan_intro, ConstraintSet.START, 0);
        }
        cs.applyTo(clRoot);
    }

    /**
     * Applies all twelve flags at once inside a delayed transition so the changes animate
     * together. The camera buttons are handled separately, after the groups.
     */
    private void setViewVisibilities(boolean isDownloadShow, boolean isIntroShow,
                                     boolean showQuit, boolean isPersonalStore,
                                     boolean isPersonal, boolean isScanBoxShow,
                                     boolean isScanLineShow, boolean isLoadingShow,
                                     boolean isReturnShow, boolean isResetShow,
                                     boolean isPlayBackShow, boolean isRecordShow) {
        TransitionManager.beginDelayedTransition(clRoot);
        setViewVisible(progressView, isDownloadShow);
        setViewVisible(cgIntro, isIntroShow);
        setViewVisible(ivLogo, showQuit);
        setViewVisible(ivPersonalStore, isPersonalStore);
        setViewVisible(ivPersonal, isPersonal);
        setViewVisible(cgScanBox, isScanBoxShow);
        setViewVisible(scanLine, isScanLineShow);
        setViewVisible(cgLoading, isLoadingShow);
        setViewVisible(btnReturn, isReturnShow);
        setViewVisible(btnReset, isResetShow);
        setViewVisible(cgPlayback, isPlayBackShow);
        setViewVisible(cgRecord, isRecordShow);

        // Camera buttons appear only in playback and never for web-link or sound content. Video
        // also needs API level 21 or higher and content that is not text, and the camera switch
        // also needs content that is not text.
        if (isPlayBackShow && !isAroTypeNine() && !isAroTypeFive()) {
            btnCameraPhoto.setVisibility(View.VISIBLE);
            if (DeviceUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP && !isAroTypeOne()) {
                btnCameraVideo.setVisibility(View.VISIBLE);
            } else {
                btnCameraVideo.setVisibility(View.GONE);
            }
            if (!isAroTypeOne()) {
                btnCameraSwitch.setVisibility(View.VISIBLE);
            } else {
                btnCameraSwitch.setVisibility(View.GONE);
            }
        } else {
            btnCameraVideo.setVisibility(View.GONE);
            btnCameraPhoto.setVisibility(View.GONE);
            btnCameraSwitch.setVisibility(View.GONE);
        }

        // the save mask stays while recording
        if (currentState != 7) {
            hideSaveMask();
        }
    }

    /**
     * Only VISIBLE and GONE are written. A view that is INVISIBLE and asked to hide becomes GONE,
     * and one already in the target state is left untouched.
     */
    private void setViewVisible(View view, boolean isShow) {
        int visibility = view.getVisibility();
        if (isShow) {
            if (visibility == View.VISIBLE) {
                return;
            }
            visibility = View.VISIBLE;
        } else {
            if (visibility == View.GONE) {
                return;
            }
            visibility = View.GONE;
        }
        view.setVisibility(visibility);
    }

    private void startScanLineAnimation() {
        if (scanLineAnimator == null) {
            createScanLineAnimator();
        }
        if (scanLineAnimator != null) {
            scanLineAnimator.start();
        }
    }

    private void cancelScanLineAnimation() {
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
            scanLineAnimator = null;
        }
    }

    /**
     * One pass covers 0 to the screen height in 3,000 ms and then reverses, repeating until
     * cancelled.
     */
    private void createScanLineAnimator() {
        scanLineAnimator = ObjectAnimator.ofFloat(scanLine, "translationY", 0, ScreenUtil.getScreenHeight());
        scanLineAnimator.setDuration(3000);
        scanLineAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanLineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Fills the record ring linearly from 0 to 100 over 121,000 ms. Example: at 60.5 s the value
     * is 50. Both end and cancel show the save mask and stop the recorder, so a recording stops at
     * the time limit or when the animator is ended early.
     */
    private void initRecordProgressAnimator() {
        progressAnimator = ValueAnimator.ofFloat(0, 100);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(121000L);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                showSaveMask();
                stopRecorder();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showSaveMask();
                stopRecorder();
            }
        });
        progressAnimator.addUpdateListener(this::onRecordProgressUpdate);
    }

    private void onRecordProgressUpdate(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        cpbRecord.setProgress(value);
    }

    /**
     * When the timer is running, end() jumps to 100 and fires onAnimationEnd, which does the stop.
     * Otherwise the stop is done directly here, so the mask and stopRecorder run once either way.
     */
    private void stopRecordingAndSave() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        } else {
            showSaveMask();
            stopRecorder();
        }
    }

    /**
     * Views must be bound before anything touches them. The view model must exist before
     * initCocoarSdk, which sets status 0. The observers are attached first so that status is
     * shown. The EventBus registration here is matched by the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_scan);
        ButterKnife.bind(this);
        scanDataHelper = new ScanDataHelper();

        vipMode = AppModeHelper.isVipMode();
        readIntentExtras(getIntent());

        initDataHolder();
        initAlertListener();

        BaseApplication.instance.getUserLiveData().observe(this, this::onUserInfoChanged);
        arViewModel = new ViewModelProvider(this).get(ARScanViewModel.class);
        arViewModel.getScanResult().observe(this, this::handleAroResponse);
        arViewModel.getStatus().observe(this, this::applyStateChange);
        EventBus.getDefault().register(this);

        initCocoarSdk();
        initTouchListeners();
        initRecordProgressAnimator();
    }

    // Shows the views that belong to the status set in ARScanViewModel.
    private void applyStateChange(Integer status) {
        // Stored before the views are updated, so setViewVisibilities compares against the new
        // status when deciding about the save mask.
        currentState = status;

        logStateTime(status);

        boolean isScanAllowed = isScanAllowed();
        boolean isFromOutside = isFromOutside();

        switch (status) {
            // During init, the download overlay is shown. When scanning is allowed, the intro,
            // logo and the personal icon for the current mode are shown; otherwise the scan box is
            // shown.
            case 0:
                setViewVisibilities(
                        true,
                        isScanAllowed,
                        isScanAllowed,
                        isScanAllowed && vipMode,
                        isScanAllowed && !vipMode,
                        !isScanAllowed,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false);
                break;
            case 1:
                showForInitDone(isScanAllowed);
                break;
            case 2:
            case 6: {
                // A stop that arrives before init is done leaves the views as status 0 set them.
                if (status == 6 && !initDone) {
                    return;
                }

                // Status 2 (scanning) and status 6 (stopped) share one layout; only scanning shows
                // and animates the scan line. Both hide the link button.
                boolean showScanLine = status == 2;

                setViewVisibilities(
                        false,
                        false,
                        isScanAllowed,
                        isScanAllowed && vipMode,
                        isScanAllowed && !vipMode,
                        true,
                        showScanLine,
                        false,
                        isFromOutside,
                        false,
                        false,
                        false);

                if (showScanLine) {
                    startScanLineAnimation();
                }

                setLinkVisible(false);
                break;
            }
            case 3:
                setViewVisibilities(
                        false,
                        false,
                        isScanAllowed,
                        isScanAllowed && vipMode,
                        isScanAllowed && !vipMode,
                        true,
                        false,
                        false,
                        isFromOutside,
                        false,
                        false,
                        false);
                cancelScanLineAnimation();
                break;
            // Loading hides both personal icons, shows the loading group, and resets the ring so a
            // new download starts from 0.
            case 4:
                setViewVisibilities(
                        false,
                        false,
                        isScanAllowed,
                        false,
                        false,
                        true,
                        false,
                        true,
                        isFromOutside,
                        false,
                        false,
                        false);
                circleProgress.setProgress(0);
                break;
            case 5: {
                // Playback and recording re-post the current orientation so the link button is
                // placed for it right away. The listener is null-checked because it belongs to the
                // base activity.
                if (scanOrientationEventListener != null) {
                    postOrientation(scanOrientationEventListener.orientation);
                }
                setViewVisibilities(
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        true,
                        false);
                break;
            }
            case 7: {
                if (scanOrientationEventListener != null) {
                    postOrientation(scanOrientationEventListener.orientation);
                }
                setViewVisibilities(
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * After init, the intro is shown or skipped depending on whether scanning is allowed. A
     * visible intro dismisses itself after 3,000 ms through onIntroBtnClick; otherwise that method
     * runs at once and starts the scan.
     */
    private void showForInitDone(boolean showQuit) {
        setViewVisibilities(
                false,
                showQuit,
                showQuit,
                showQuit && vipMode,
                showQuit && !vipMode,
                !showQuit,
                false,
                false,
                false,
                false,
                false,
                false);
        cpb.startAnimation();

        if (cgIntro.getVisibility() == View.VISIBLE) {
            progressView.postDelayed(this::onIntroBtnClick, 3000);
        } else {
            onIntroBtnClick();
        }
    }

    private void logStateTime(int status) {
    }
}
