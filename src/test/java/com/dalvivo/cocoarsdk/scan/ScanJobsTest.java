/*
 * Runs the SDK's scan jobs from RecordingScanActivity, with the test in the engine's place. A
 * request goes to the local SDK server, the downloaded ARO reaches the engine as a UnityPlayer
 * message, and the test answers by calling the screen's onUnity callbacks. Assertions read the
 * last message per method through sent(), the screen's noted requests, loaded ids and progress,
 * and the server's list of saved AROs. Both servers start once per class; each test clears the
 * message log and the static last-load name and builds a new screen.
 */
package com.dalvivo.cocoarsdk.scan;

import static com.dalvivo.cocoarsdk.SdkTestSupport.recordingInto;
import static com.dalvivo.cocoarsdk.SdkTestSupport.sent;
import static com.dalvivo.cocoarsdk.SdkTestSupport.served;
import static com.dalvivo.cocoarsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.ar.ARRecordActivity;
import com.bravano.vvportal.ar.ARSnapShotActivity;
import com.bravano.vvportal.ar.ScreensScreenshotTest;
import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.COCOARSDKInitCallback;
import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.SdkTestSupport.RecordingScanActivity;
import com.dalvivo.cocoarsdk.entity.UserInfo;
import com.dalvivo.cocoarsdk.scan.view.SoundLayout;
import com.dalvivo.cocoarsdk.scan.view.TextLayout;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import appserver.AppServer;

import sdkserver.SdkServer;

/**
 * The SDK's jobs, started from the app's scan screen; the test plays the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    /**
     * Used for init calls and for granting permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private RecordingScanActivity activity;

    @BeforeClass
    public static void startServers() throws Exception {
        SdkServer.start();
        AppServer.start();
    }

    @AfterClass
    public static void stopServers() {
        SdkServer.stop();
        AppServer.stop();
    }

    @Before
    public void setUp() {
        // sent() returns the last matching message, so leftovers from an earlier test would
        // satisfy waits such as sent("onLoadPicture") != null at once.
        UnityPlayer.messages.clear();
        COCOARActivity.lastLoadName = "";
        activity = Robolectric.buildActivity(RecordingScanActivity.class).setup().get();
    }

    /** What the SDK does when an engine target leads to an ARO id (the app's own checks passed). */
    private void fetch(String aroId) {
        // The marker and target ids are built from the ARO id, so "A4" gives "MA4" and "TA4"; the
        // id also serves as parent id. Unlike the error-code test, nothing is awaited here.
        activity.onFARGetAroInfo(aroId, "M" + aroId, "T" + aroId, aroId, "");
    }

    private String aroFile(String aroId, String name) {
        // For example aroFile("A4", "picture.png") gives the ARO folder path plus
        // "/A4/picture.png", the form in which the SDK hands files to the engine.
        return COCOARSDK.getAroPath() + "/" + aroId + "/" + name;
    }

    @Test
    public void initMakesFoldersAndTheLicenceCheckRefuses() {
        // The folders already exist before any init call in this test.
        assertTrue(new File(COCOARSDK.getAroPath()).isDirectory());
        assertTrue(COCOARSDK.getSnapshotPath().endsWith("/SNAPSHOT") && new File(COCOARSDK.getSnapshotPath()).isDirectory());
        assertTrue(COCOARSDK.getRecordVideoPath().endsWith("/VIDEO") && new File(COCOARSDK.getRecordVideoPath()).isDirectory());

        // Synchronized so that whichever thread runs the callback can add while waitFor reads.
        List<Integer> heard = Collections.synchronizedList(new ArrayList<>());
        COCOARSDKInitCallback callback = recordingInto(heard);
        // The three calls differ only in their fourth and fifth arguments and are heard as 1001,
        // 1002 and 1003, in that order.
        COCOARSDK.init(app, "1", "key", 151, 0, null, callback);
        COCOARSDK.init(app, "1", "key", 30, 2, null, callback);
        COCOARSDK.init(app, "1", "key", 30, 1, null, callback);
        waitFor(() -> heard.size() == 3);
        assertEquals(List.of(1001, 1002, 1003), heard);
        // After the three refusals the SDK stays uninitialized and the key file is empty.
        assertFalse(COCOARSDK.isInitialized());
        assertEquals(0, COCOARSDK.KEY_FILE.length());
    }

    @Test
    public void scanFindsAnAroAndTheServerTimeIsKept() {
        // A new scan screen asks the server's time and keeps the difference.
        UserInfo.getInstance().setTimeDifference(36000000L);
        activity = Robolectric.buildActivity(RecordingScanActivity.class).setup().get();
        waitFor(() -> Math.abs(UserInfo.getInstance().getTimeDifference()) < 60000);
        // The engine reports cloud recognition ready before any target is found.
        activity.onUnityInitCloudRecoDone();
        // The marker names the app's target (checked by the app's server) and the SDK's ARO.
        activity.onUnityTargetFound("{\"target_id\":\"page-1\",\"aro_id\":\"A4\",\"marker_id\":\"M4\"}", "T4");
        waitFor(() -> sent("onLoadPicture") != null);
        // The noted request is aroId|markerId|targetId|parentAroId|suffix: the marker comes from
        // the JSON, the target from the second argument, the parent repeats the id and the suffix
        // is empty.
        assertEquals(List.of("A4|M4|T4|A4|"), activity.requests);
        assertEquals("A4", activity.aroInfo.aroId);
        assertEquals("T4", activity.aroInfo.targetId);
        assertEquals(aroFile("A4", "picture.png"), sent("onLoadPicture"));
        assertTrue(new File(sent("onLoadPicture")).isFile());
        // The server must have recorded the ARO as saved, and the screen must have heard the
        // download success.
        waitFor(() -> SdkServer.savedAros().contains("A4") && activity.loaded.contains("A4"));

        // The engine has drawn it: rendering starts at 150 %.
        activity.onUnityLoadFinished("success", "picture");
        waitFor(() -> sent("startRenderARO") != null);
        // Read only after startRenderARO has arrived, as the reply to the engine's load report.
        assertEquals("1.5", sent("setMagnification"));
    }

    @Test
    public void cameraOnLinkLoadsAGif() {
        // The link path gives only an ARO id and a marker id; after the gif loads, the SDK also
        // sends SetNotTracker.
        activity.showCameraOnAro("A8", "M8");
        waitFor(() -> sent("onLoadGif") != null);
        assertEquals(aroFile("A8", "anim.gif"), sent("onLoadGif"));
        activity.onUnityLoadFinished("success", "gif");
        waitFor(() -> sent("startRenderARO") != null);
        assertNotNull(sent("SetNotTracker"));
        waitFor(() -> SdkServer.savedAros().contains("A8"));
    }

    @Test
    public void videoIsDownloadedAndHandedToTheEngine() {
        String local = aroFile("A100", "clip.mp4");
        // Robolectric's retriever knows only metadata registered for a data source, so the mime
        // type is registered ahead for the path the video will be saved to.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(local), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        fetch("A100");
        waitFor(() -> sent("onLoadVideo") != null);
        // transparent 0, videoLoop 1
        assertEquals(local + "01", sent("onLoadVideo"));
        // 1523 bytes is the whole served clip, so the download completed before the engine was
        // told.
        assertEquals(1523, new File(local).length());
        assertTrue(new File(aroFile("A100", "cover.png")).isFile());
        waitFor(() -> activity.loaded.contains("A100"));
        // The last progress value heard must be 100.
        assertEquals(100, (int) activity.progress.get(activity.progress.size() - 1));
    }

    @Test
    public void threeDModelsAreUnzippedAndWaitForTheEngine() {
        // The model archive is unzipped into its own folder, with the mtl beside the obj; the ARO
        // only counts as loaded once the engine replies "Static3D".
        fetch("A6");
        waitFor(() -> sent("onLoadObj") != null);
        assertEquals(aroFile("A6", "chair/chair.obj"), sent("onLoadObj"));
        assertTrue(new File(aroFile("A6", "chair/chair.mtl")).isFile());
        activity.onUnityLoadFinished("success", "Static3D");
        waitFor(() -> activity.loaded.contains("A6"));

        // Reset as setUp does, so the second load starts from the same state as the first.
        COCOARActivity.lastLoadName = "";
        fetch("A3");
        waitFor(() -> sent("onLoad3D") != null);
        // The animated model is named without an extension, inside a folder named after the
        // archive robot_android.zip.
        assertEquals(aroFile("A3", "robot_android/robot"), sent("onLoad3D"));
        assertTrue(activity.aroInfo.aroURL.endsWith("/robot_android.zip"));
        activity.onUnityLoadFinished("success", "Dynamic3D");
        waitFor(() -> activity.loaded.contains("A3"));
    }

    @Test
    public void textIsShownAndTapToggledFullScreen() {
        fetch("A1");
        waitFor(() -> activity.textLayout.getVisibility() == View.VISIBLE);
        TextView text = activity.textLayout.findViewById(R.id.textViewDisplay);
        // The ampersand and angle brackets are shown literally.
        assertEquals("Hello & welcome <AR>", text.getText().toString());
        // A text ARO downloads nothing, so it gets no folder.
        assertFalse(new File(COCOARSDK.getAroPath(), "A1").exists());
        text.performClick();
        // A first tap sets the width to MATCH_PARENT (-1); a second tap gives it back a positive
        // width.
        assertEquals(-1, activity.textLayout.getLayoutParams().width);
        text.performClick();
        assertTrue(activity.textLayout.getLayoutParams().width > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void soundStreamsWithControllerAndThumbnail() throws Exception {
        String url = served("A5/tone.wav");
        // The shadow player needs a duration for the URL: 75000 ms is 75 s, shown as 01:15.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(75000, 0));
        fetch("A5");
        waitFor(() -> activity.soundLayout.getVisibility() == View.VISIBLE
                && activity.soundLayout.findViewById(R.id.sound_controller).getVisibility() == View.VISIBLE);
        assertEquals("01:15", ((TextView) activity.soundLayout.findViewById(R.id.sound_mDurationTime)).getText().toString());
        assertTrue(activity.soundLayout.controller.isPlaying);
        ScreensScreenshotTest.shoot("sdk_sound_playing", activity);
        // Tapping play while playing pauses it.
        activity.soundLayout.findViewById(R.id.sound_mPlayButton).performClick();
        assertFalse(activity.soundLayout.controller.isPlaying);
        ScreensScreenshotTest.shoot("sdk_sound_paused", activity);
        activity.soundLayout.findViewById(R.id.sound_mFullscreenButton).performClick();
        // The full-screen change is posted, so the looper is run before the rotation is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90f, activity.soundLayout.getRotation(), 0f);
        ScreensScreenshotTest.shoot("sdk_sound_full_screen", activity);
        ImageView image = activity.soundLayout.findViewById(R.id.sound_image);
        // The cover is set later than the controller, so it is awaited separately.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap cover = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(32, cover.getWidth());
    }

    @Test
    public void linksOpenInAppInTheBrowserOrThroughTheStampService() {
        // A plain link opens WebViewActivity in the app with the served page as link_address.
        fetch("A9");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://service-one.example/files/A9/page.html", web.getStringExtra("link_address"));
        waitFor(() -> activity.loaded.contains("A9"));

        // This link asks first; the dialog's positive button opens the same page through
        // ACTION_VIEW.
        fetch("A9E");
        waitFor(() -> activity.loaded.contains("A9E"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://service-one.example/files/A9/page.html"), browser.getData());

        // The stamp link carries a 36-character token of hex digits and dashes, the stamp id and
        // an end_user_uuid value.
        fetch("A9S");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String stamp = shadowOf(activity).getNextStartedActivity().getStringExtra("link_address");
        assertTrue(stamp, stamp.matches("https://service-two\\.example/api/getStamp/token/[0-9a-f-]{36}/stamp_url/stamp_id=S1\\?end_user_uuid=.+"));
        // Opening a link still records each of the three AROs as saved.
        waitFor(() -> SdkServer.savedAros().containsAll(List.of("A9", "A9E", "A9S")));
    }

    @Test
    public void snapshotOfATextAroIsSaved() throws Exception {
        fetch("A1");
        waitFor(() -> activity.textLayout.getVisibility() == View.VISIBLE);
        // Runs the same snapshot steps with a text ARO showing; the next test runs them before any
        // ARO.
        snapshotOpensTheSnapshotScreen();
    }

    @Test
    public void snapshotBeforeAnyAroIsSaved() throws Exception {
        snapshotOpensTheSnapshotScreen();
    }

    /**
     * The photo click sends takePhoto with the snapshot folder; the test writes a 40 by 60 PNG
     * there in the engine's place and reports its path, which must reach ARSnapShotActivity under
     * extra "1".
     */
    private void snapshotOpensTheSnapshotScreen() throws Exception {
        activity.onCameraPhotoClick();
        String folder = sent("takePhoto");
        assertEquals(COCOARSDK.getSnapshotPath(), folder);
        File shot = new File(folder, "shot.png");
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onUnitySaveSnapshot(shot.getPath());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ARSnapShotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shot.getPath(), next.getStringExtra("1"));
        assertTrue(shot.length() > 0);
    }

    @Test
    public void recordingStartsAndEndsThroughTheEngine() throws Exception {
        // Granting the microphone lets the start reach onStartRecording with "true".
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The first click only sends setMicrophoneAuthority with the video folder; recording
        // starts once the engine calls back.
        activity.onCameraVideoClick();
        assertEquals(COCOARSDK.getRecordVideoPath(), sent("setMicrophoneAuthority"));
        activity.onMicrophoneAuthorityFinish();
        assertTrue(activity.isRecording());
        assertEquals("true", sent("onStartRecording"));

        // A second click while recording stops it.
        activity.onCameraVideoClick();
        assertNotNull(sent("onStopRecording"));
        File video = new File(COCOARSDK.getRecordVideoPath(), "rec.mp4");
        // An empty file is enough, since only its path is checked on the intent for
        // ARRecordActivity.
        assertTrue(video.createNewFile());
        activity.onUnityRecordingFinished(video.getPath());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ARRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("1"));
    }

    @Test
    public void recordingBelowApi23TellsTheEngineAudioIsAllowed() {
        // SDK_INT goes back to the real level in finally, so a throw cannot leave the rest of the
        // run at API 22.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            activity.onMicrophoneAuthorityFinish();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        // At level 22 "true" is sent with no microphone permission granted.
        assertEquals("true", sent("onStartRecording"));
    }

    @Test
    public void overlaysBuiltInCodeShow() {
        String url = served("A5/tone.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(75000, 0));
        // Both overlays are built and shown directly here, without any ARO fetch.
        SoundLayout sound = new SoundLayout(activity);
        sound.show(url, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertNotNull(sound.controller);
        TextLayout text = new TextLayout(activity);
        text.show("Hi", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals("Hi", text.textView.getText().toString());
    }

    @Test
    public void textShownAgainWhileTheLastOneFadesOutStays() {
        fetch("A1");
        waitFor(() -> activity.textLayout.getVisibility() == View.VISIBLE);
        // Measured and scaled in before it fades out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // hide(true) starts the fade-out, and show() is called while it runs; after two seconds
        // the new text must still be visible.
        activity.textLayout.hide(true);
        activity.textLayout.show("Again", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.textLayout.getVisibility());
        TextView text = activity.textLayout.findViewById(R.id.textViewDisplay);
        assertEquals("Again", text.getText().toString());
    }

    @Test
    public void engineCommands() {
        activity.onCameraSwitchClick();
        // Switching from the back camera sends "0".
        assertEquals("0", sent("ConvertCameraDir"));
        assertFalse(activity.isBackCamera());
        activity.showScanline(true);
        assertEquals("1", sent("showScanLine"));
        activity.setScanLineColor("#FF0000");
        assertEquals("#FF0000", sent("setScanLineColor"));
        activity.pauseCamera();
        assertNotNull(sent("PauseCamera"));

        // Cleared before each call so that methods() lists only that call's messages, in the order
        // they were sent.
        UnityPlayer.messages.clear();
        activity.unityPause();
        assertEquals(List.of("stopScan", "pause3DAudio", "changeVideoStatus", "clear"), methods());
        UnityPlayer.messages.clear();
        activity.unityResume();
        assertEquals(List.of("restartScan", "changeVideoStatus", "play3DAudio"), methods());
        UnityPlayer.messages.clear();
        activity.startScan();
        assertEquals("1", sent("ConvertCameraDir"));
        assertNotNull(sent("restartScan"));
        UnityPlayer.messages.clear();
        activity.stopScan();
        // Stopping sends showScanLine with an empty argument.
        assertEquals("", sent("showScanLine"));
        assertNotNull(sent("stopScan"));
    }

    /**
     * Slot 1 of each message is the method name; sent() reads the argument from slot 2.
     */
    private static List<String> methods() {
        List<String> list = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            list.add(m[1]);
        }
        return list;
    }
}
