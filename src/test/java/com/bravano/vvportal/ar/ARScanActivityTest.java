/*
 * Robolectric tests of ARScanActivity's scan flow: loading, intro, scanning, lookup of found
 * pages, payment, download, playback, snapshot, recording and back handling. The test calls the
 * activity's onUnity* callbacks itself and reads progress through status(), the ARScanViewModel
 * status value. AppServer and SdkServer run for the whole class, and AsyncTasks are diverted into
 * the tasks queue. drive() then alternates one task with one looper frame until a condition holds,
 * which makes each intermediate state observable. Posted PaySuccessEvent and QuitEvent instances
 * are collected in events for assertions.
 */
package com.bravano.vvportal.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.ar.datasrouce.ARDatabase;
import com.bravano.vvportal.login.LoginFragment;
import com.dalvivo.cocoarsdk.scan.WebViewActivity;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import cn.fangyuan.aiV0bp3.R;
import common.PaySuccessEvent;
import display.DensityUtil;
import event.QuitEvent;
import bean.User;
import sdkserver.SdkServer;

/**
 * The scan screen's jobs, from the activity with the app server and SDK server stand-ins running.
 * The test plays the engine (onUnity* calls) and the host (permission results, orientation); the
 * SDK's AsyncTasks run on the test thread, one at a time, so each step can be seen. The SDK server
 * stand-in runs in this JVM: its TLS needs the JDK's providers, so Conscrypt is off.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ARScanActivityTest {

    /**
     * AsyncTask submissions land here instead of running, and drive() polls them one at a time.
     */
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /**
     * Events posted on the default bus, in arrival order; tests check the first entry.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Null until start() runs, which tearDown checks before driving the lifecycle.
     */
    private ActivityController<ARScanActivity> controller;
    private ARScanActivity activity;

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once before any test and stopped after all of them, so every test shares the
        // same servers.
        AppServer.start();
        SdkServer.start();
    }

    @AfterClass
    public static void stopServers() {
        AppServer.stop();
        SdkServer.stop();
    }

    @Before
    public void setUp() {
        // Drops messages from earlier tests so sent() only sees this test's calls.
        UnityPlayer.messages.clear();
        // A static timestamp would otherwise let a previous test's back press count toward a
        // double press.
        ARScanActivity.lastBackPressTime = 0;
        // Routes every AsyncTask execute into the queue instead of a background executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Registers the @Subscribe methods below; tearDown unregisters so a finished test's
        // instance stops collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Skipped when a test never started the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEvent(PaySuccessEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(QuitEvent event) {
        events.add(event);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(ARScanActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // from here animation frames follow the test's clock: the 121 s ring and the scan line run in time
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the screen, lets the engine report ready and the intro close by itself. */
    private void startScanning() {
        start(new Intent());
        // The engine reports ready, then 3000 ms of frames let the intro close by itself, which
        // brings status to 2.
        activity.onUnityInitCloudRecoDone();
        idle();
        advance(3000);
        assertEquals(2, status());
    }

    /** Runs the main looper for one frame (with frames paused, layout passes need the clock to move). */
    private static void idle() {
        // 16 ms is about one frame at 60 Hz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets time pass frame by frame, so animations and transitions run as on a device. */
    private static void advance(long millis) {
        // Runs millis/16 frames rounded up; for example 3000 gives 188 frames, or 3008 ms.
        for (long t = 0; t < millis; t += 16) {
            idle();
        }
    }

    /** Runs queued SDK tasks one at a time and the main looper until the condition holds. */
    private void drive(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds; each runs one queued task, or sleeps 10 ms when the queue is empty
        // so server threads can answer, then one frame. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Runnable task = tasks.poll();
            if (task != null) {
                task.run();
            } else {
                Thread.sleep(10);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int status() {
        // Reads the view model scoped to the activity, the same instance the activity uses; the
        // boxed value is unboxed, so a null status would throw.
        return new ViewModelProvider(activity).get(ARScanViewModel.class).getStatus().getValue();
    }

    /** The engine finds a page of the book; the marker names the SDK's ARO for it. */
    private void found(String targetId, String aroId) {
        // Builds the target JSON by concatenation; the marker id is "m-" plus the target id and is
        // also passed as the second argument.
        activity.onUnityTargetFound("{\"target_id\":\"" + targetId + "\",\"marker_id\":\"m-" + targetId
                + "\",\"aro_id\":\"" + aroId + "\"}", "m-" + targetId);
        idle();
    }

    private void click(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static boolean sent(String method, String arg) {
        // Streams the list while holding its monitor; each message holds the method at index 1 and
        // the argument at index 2.
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().anyMatch(m -> m[1].equals(method) && m[2].equals(arg));
        }
    }

    private DialogFragment payDialog() {
        // The pay dialog is found by the "FRAG_PAY" tag and is null when not shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAG_PAY");
    }

    private static int historyRows(int type) {
        // Counts scan_history rows of one type through the database's open helper;
        // try-with-resources closes the cursor.
        try (Cursor c = ARDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT COUNT(*) FROM scan_history WHERE type = ?", new Object[]{type})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void playback(String aroId) throws InterruptedException {
        found("page-1", aroId);
        // Waits until the ARO has downloaded and playback status 5 is reached.
        drive(() -> status() == 5);
    }

    /** Plays an ARO back and starts recording it, with the microphone allowed. */
    private void startRecording() throws InterruptedException {
        // Granted before the screen starts so the microphone check passes;
        // onMicrophoneAuthorityFinish then moves on to recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startScanning();
        playback("A4");
        click(activity.btnCameraVideo);
        activity.onMicrophoneAuthorityFinish();
        idle();
    }

    // Job 1
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsLoadingThenIntroThenScanningAndRelaysOnTurning() throws Exception {
        start(new Intent());
        // The progress view stays up until the engine reports ready.
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());

        activity.onUnityInitCloudRecoDone();
        idle();
        // One second after ready, loading is gone and the intro shows; after two more seconds the
        // scan box and line appear and restartScan is sent.
        advance(1000);
        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertEquals(View.VISIBLE, activity.cgIntro.getVisibility());

        advance(2000);
        assertEquals(View.GONE, activity.cgIntro.getVisibility());
        assertEquals(View.VISIBLE, activity.cgScanBox.getVisibility());
        assertEquals(View.VISIBLE, activity.scanLine.getVisibility());
        assertTrue(sent("restartScan", ""));
        advance(500);
        // The scan line has moved down because its animation follows the paused choreographer's
        // clock.
        assertTrue(activity.scanLine.getTranslationY() > 0);
        assertEquals(View.VISIBLE, view(R.id.iv_ar_scan_logo).getVisibility());
        ScreensScreenshotTest.shoot("ar_scan", activity);

        // A landscape change moves the scan box corner to a 137 dp start margin and puts the intro
        // button after the intro image.
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        ConstraintLayout.LayoutParams corner =
                (ConstraintLayout.LayoutParams) view(R.id.iv_ar_scan_box_lt).getLayoutParams();
        assertEquals(DensityUtil.dp2px(137), corner.getMarginStart());
        ConstraintLayout.LayoutParams intro =
                (ConstraintLayout.LayoutParams) view(R.id.btn_ar_scan_intro).getLayoutParams();
        assertEquals(R.id.iv_ar_scan_intro, intro.startToEnd);
    }

    @Test
    public void introButtonStartsScanningOnlyOnceTheEngineIsReady() {
        start(new Intent());
        // Before the engine is ready the intro button does nothing and status stays 0.
        activity.onIntroBtnClick();
        idle();
        assertEquals(0, status());

        activity.onUnityInitCloudRecoDone();
        idle();
        // Once ready, the same button closes the intro and starts scanning.
        click(view(R.id.btn_ar_scan_intro));
        assertEquals(2, status());
        assertEquals(View.GONE, activity.cgIntro.getVisibility());
    }

    // Job 2
    @Test
    public void foundPaidPageBeyondTheOpenLimitShowsThePayDialog() throws Exception {
        startScanning();
        // A paid page beyond the open limit moves to status 3 and hides the scan line before the
        // dialog appears.
        found("page-4", "A4");
        assertEquals(3, status());
        assertEquals(View.GONE, activity.scanLine.getVisibility());

        // Waits until the dialog exists and has a view, since its content is filled in from server
        // answers.
        drive(() -> payDialog() != null && payDialog().getView() != null);
        TextView title = payDialog().getView().findViewById(R.id.tv_pay_title);
        assertEquals("The Fox, page 4", title.getText().toString());
    }

    @Test
    public void payTypeAndOpenLimitDecideWhatAFoundPageDoes() throws Exception {
        startScanning();
        // free: the SDK fetches the ARO, whose download shows its progress
        found("page-1", "A4");
        // Status 4 is the download; back returns to scanning before the next page is found.
        drive(() -> status() == 4);
        assertNull(payDialog());
        activity.onBackPressed();
        idle();

        // paid, but within the book's open limit: fetched too
        found("page-2", "A4");
        drive(() -> status() == 4);
        assertNull(payDialog());
        activity.onBackPressed();
        idle();

        // sign-in required while signed out: the portrait login
        found("page-3", "A4");
        // Waits until a LoginFragment is attached; the engine is asked to turn to portrait for it.
        drive(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoginFragment));
        assertTrue(sent("changeScreenOrientation", "Portrait"));
        assertNull(payDialog());
    }

    @Test
    public void signedInUserOpensSignInPagesFreely() throws Exception {
        // A user set before start counts as signed in, so page-3 goes straight to the download.
        User user = new User();
        user.account = "reader";
        BaseApplication.instance.setUser(user);
        startScanning();
        found("page-3", "A4");
        drive(() -> status() == 4);
    }

    @Test
    public void unknownTargetOrNoServerShowsScanFailAndRescans() throws Exception {
        startScanning();
        // An unknown target brings the ar_scan_fail toast and returns to status 2.
        found("page-99", "A4");
        drive(() -> status() == 2);
        assertEquals(activity.getString(R.string.ar_scan_fail), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With the app server down, a known page fails the same way; the finally restarts the
        // server for later tests.
        AppServer.stop();
        try {
            found("page-1", "A4");
            drive(() -> status() == 2);
            assertEquals(activity.getString(R.string.ar_scan_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            AppServer.start();
        }
    }

    // Job 3
    @Test
    public void downloadPlaysBackWithCameraButtonsAndReturnsToScanning() throws Exception {
        startScanning();
        found("page-1", "A4");
        // The loading group shows during download, then status 5 brings playback and its three
        // camera buttons.
        drive(() -> status() == 4);
        assertEquals(View.VISIBLE, activity.cgLoading.getVisibility());
        drive(() -> status() == 5);
        drive(() -> activity.circleProgress.getProgress() > 0);
        assertEquals(View.VISIBLE, activity.cgPlayback.getVisibility());
        assertEquals(View.VISIBLE, activity.btnCameraPhoto.getVisibility());
        assertEquals(View.VISIBLE, activity.btnCameraVideo.getVisibility());
        assertEquals(View.VISIBLE, activity.btnCameraSwitch.getVisibility());

        // The playback return button goes back to scanning and hides playback.
        click(view(R.id.btn_ar_scan_playback_return));
        assertEquals(2, status());
        assertEquals(View.GONE, activity.cgPlayback.getVisibility());

        found("page-1", "A4");
        drive(() -> status() == 4);
        // Closing a running download also returns to scanning.
        click(view(R.id.btn_ar_download_close));
        assertEquals(2, status());
        assertEquals(View.GONE, activity.cgLoading.getVisibility());
    }

    @Test
    public void linkAroShowsTheLinkButtonThatOpensTurnsAndCloses() throws Exception {
        startScanning();
        playback("A9");
        String link = "https://service-one.example/files/A9/page.html";
        assertEquals(link, activity.btnArLinkText.getText().toString());
        assertEquals(View.GONE, activity.btnCameraPhoto.getVisibility());
        // Clears earlier launches so the next started activity is the web view.
        shadowOf(activity).clearNextStartedActivities();

        // The link button opens WebViewActivity with the link in "link_address".
        click(activity.btnArLinkText);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("link_address"));

        // An orientation value of 8 turns the link button to 270 degrees.
        activity.onOrientationChanged(8);
        idle();
        assertEquals(270f, activity.btnArLink.getRotation(), 0f);

        // The close button hides the whole link button.
        click(activity.btnArLinkClose);
        assertEquals(View.GONE, activity.btnArLink.getVisibility());
    }

    @Test
    public void textAroHidesVideoAndCameraSwitch() throws Exception {
        startScanning();
        // A1 keeps the photo button but hides video and the camera switch.
        playback("A1");
        assertEquals(View.VISIBLE, activity.btnCameraPhoto.getVisibility());
        assertEquals(View.GONE, activity.btnCameraVideo.getVisibility());
        assertEquals(View.GONE, activity.btnCameraSwitch.getVisibility());
    }

    // Job 4
    @Test
    public void snapshotIsSavedToHistoryAndOpensTheSnapshotScreen() throws Exception {
        startScanning();
        playback("A4");
        // The photo button asks the engine for takePhoto.
        click(activity.btnCameraPhoto);
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m[1].equals("takePhoto")));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snap.jpg");
        assertTrue(photo.createNewFile());
        // Reporting the saved file opens ARSnapShotActivity with the path in extra "1", hides the
        // save mask and adds one history row of type 1.
        activity.onUnitySaveSnapshot(photo.getPath());
        drive(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ARSnapShotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getPath(), next.getStringExtra("1"));
        assertEquals(View.GONE, activity.clSaveMask.getVisibility());
        drive(() -> historyRows(1) == 1);
    }

    @Test
    public void recordRunsTheRingAndStopsByTheRingIntoHistoryAndTheRecordScreen() throws Exception {
        startRecording();
        // Recording is status 7; after 60 s of frames the recording is still running.
        assertEquals(7, status());
        assertEquals(View.VISIBLE, activity.cgRecord.getVisibility());
        advance(60000);
        assertTrue(activity.isRecording());

        // A tap on the ring stops it: the save mask shows and onStopRecording is sent.
        click(activity.cpbRecord);
        assertEquals(View.VISIBLE, activity.clSaveMask.getVisibility());
        assertTrue(sent("onStopRecording", ""));

        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        assertTrue(video.createNewFile());
        // The finished file opens ARRecordActivity with the path in "1", status returns to
        // playback 5, and one type 0 history row is written.
        activity.onUnityRecordingFinished(video.getPath());
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ARRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("1"));
        assertEquals(5, status());
        drive(() -> historyRows(0) == 1);
    }

    @Test
    public void recordStopsByItselfAfter121Seconds() throws Exception {
        startRecording();
        // 122 s passes the 121 s ring, so recording stops by itself and the save mask shows.
        advance(122000);
        assertFalse(activity.isRecording());
        assertEquals(View.VISIBLE, activity.clSaveMask.getVisibility());
    }

    @Test
    public void deniedMicrophoneShowsTheMicToast() throws Exception {
        startScanning();
        playback("A4");
        click(activity.btnCameraVideo);
        // A denied result for request code 1 shows the mic_deny toast and recording never starts.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.mic_deny), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isRecording());
    }

    @Test
    public void cameraSwitchTurnsToTheFrontCamera() throws Exception {
        startScanning();
        playback("A4");
        // The switch turns to the front camera and sends ConvertCameraDir with "0".
        click(activity.btnCameraSwitch);
        assertFalse(activity.isBackCamera());
        assertTrue(sent("ConvertCameraDir", "0"));
    }

    // Job 6
    @Test
    public void payDialogShowsPriceBillingAnswersUnpaidAndCloseRestartsScanning() throws Exception {
        startScanning();
        found("page-4", "A4");
        drive(() -> payDialog() != null && payDialog().getView() != null);
        View dialog = payDialog().getView();
        // The price shown comes from the server's answer for page-4.
        assertEquals("2.99", ((TextView) dialog.findViewById(R.id.tv_pay_price)).getText().toString());

        // Paying while the server reports unpaid shows the pay_not_paid toast and posts no event.
        dialog.findViewById(R.id.btn_pay).performClick();
        String unpaid = activity.getString(R.string.pay_not_paid);
        drive(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());

        // Closing the dialog removes it and restarts scanning.
        dialog.findViewById(R.id.btn_pay_close).performClick();
        idle();
        assertNull(payDialog());
        assertEquals(2, status());
    }

    @Test
    public void paidAnswerPostsPaySuccess() throws Exception {
        startScanning();
        found("page-4", "A4");
        drive(() -> payDialog() != null && payDialog().getView() != null);
        // the billing stand-in never pays; this test answers paid in its place
        AppServer.handle("/pay/status", ex -> AppServer.reply(ex, 200, "{\"paid\":true}"));
        try {
            payDialog().getView().findViewById(R.id.btn_pay).performClick();
            drive(() -> !events.isEmpty());
            assertTrue(events.get(0) instanceof PaySuccessEvent);
            // The success event carries aroId 104, and the dialog is gone.
            assertEquals(104, ((PaySuccessEvent) events.get(0)).aroId);
            assertNull(payDialog());
        } finally {
            // Restarts the server afterwards whether or not the assertions pass.
            AppServer.stop();
            AppServer.start();
        }
    }

    // Job 7
    @Test
    public void doubleBackWithinTwoSecondsPostsQuitAndFinishes() throws Exception {
        startScanning();
        activity.onBackPressed();
        // The first back only shows the sts_14024 toast.
        assertEquals(activity.getString(R.string.sts_14024), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Moves the stored time 1.5 s into the past, so the second press falls within two seconds:
        // it finishes and posts QuitEvent.
        ARScanActivity.lastBackPressTime -= 1500;
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(events.get(0) instanceof QuitEvent);
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartAskAgain() {
        startScanning();
        activity.onBackPressed();
        // 2.5 s apart is beyond the two-second window, so the toast shows again and nothing quits.
        ARScanActivity.lastBackPressTime -= 2500;
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.sts_14024), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void backStopsRecordingThenLeavesPlaybackThenClosesDownload() throws Exception {
        startRecording();
        // The first back stops recording; the finished file then arrives as usual.
        activity.onBackPressed();
        assertFalse(activity.isRecording());
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.mp4");
        assertTrue(video.createNewFile());
        activity.onUnityRecordingFinished(video.getPath());
        idle();

        // The next back leaves playback for scanning, and one during a download closes it, all
        // without finishing.
        activity.onBackPressed();
        idle();
        assertEquals(2, status());

        found("page-1", "A4");
        drive(() -> status() == 4);
        activity.onBackPressed();
        idle();
        assertEquals(2, status());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void launchedFromOutsideBackGoesToTheMainPage() {
        // With extra "1" true, back opens BookStoreActivity and finishes instead of asking twice.
        start(new Intent().putExtra("1", true));
        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStoreActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
