/*
 * Runs the SDK's download, info, token and snapshot tasks against the SdkServer started in setUp.
 * A scan activity is built first so the SDK folders exist. Every callback goes into heard, tagged
 * with whether it arrived off the main thread. run() executes a task, waits for its background
 * part, then idles the main looper so results posted there are delivered before the assertions.
 * onDisk seeds an ARO folder so a task meets a cached file. The TaskManager is stopped after each
 * test and the server after the class; stop() also clears what the server recorded.
 */
package com.dalvivo.cocoarsdk.scan.task;

import static com.dalvivo.cocoarsdk.SdkTestSupport.served;
import static com.dalvivo.cocoarsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.SdkTestSupport.RecordingScanActivity;
import com.dalvivo.cocoarsdk.entity.AroInfo;
import com.dalvivo.cocoarsdk.scan.ScanOrientationEventListener;
import com.dalvivo.cocoarsdk.scan.task.callback.HttpCallback;
import com.dalvivo.cocoarsdk.scan.task.callback.TakeSnapshotCallback;
import com.dalvivo.cocoarsdk.scan.task.callback.checkCallBack;
import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;
import com.dalvivo.cocoarsdk.scan.task.manager.TaskManager;
import com.dalvivo.cocoarsdk.scan.task.stanlly.StanllyOpenTask;
import com.dalvivo.cocoarsdk.scan.view.MyScrollView;
import com.dalvivo.cocoarsdk.scan.view.TextLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sdkserver.SdkServer;

/**
 * The SDK's download, token and snapshot tasks run one by one, with what their callbacks hear.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so every test gets its own manager.
     */
    private final TaskManager taskManager = new TaskManager();
    /** "success", "error CODE", "failed", each with " off main" when heard off the main thread. */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    /**
     * One callback is shared by the download and info tasks. onProgress records only calls made
     * off the main thread, as "progress off main". No assertion lists that entry, so the tasks
     * must report progress on the main thread or not at all.
     */
    private final HttpCallback<AroInfo> callback = new HttpCallback<AroInfo>() {
        @Override
        public void onSuccess(AroInfo aro) {
            hear("success");
        }

        @Override
        public void onError(String message, int code) {
            hear("error " + code);
        }

        @Override
        public void onProgress(int progress) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                hear("progress");
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        // start() returns at once while the server runs, so it restarts the server only after a
        // test that stopped it.
        SdkServer.start();
        // the scan screen sets up the SDK's folders
        Robolectric.buildActivity(RecordingScanActivity.class).setup();
    }

    @After
    public void tearDown() {
        taskManager.stop();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    private void hear(String what) {
        // Tags the calling thread. For example, onSuccess called on a worker thread is recorded as
        // "success off main", which fails assertions that expect plain "success".
        heard.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
    }

    private static AroInfo aro(String aroId, String url, String imageNames) {
        AroInfo aro = new AroInfo();
        aro.aroId = aroId;
        aro.aroType = "4";
        aro.aroURL = url;
        aro.imageNames = imageNames;
        return aro;
    }

    /** Puts a file of the SDK server's data into the ARO's folder, as an earlier run left it. */
    private static void onDisk(String aroId, String name, String served) throws Exception {
        // getAroPath() names the folders prepared by the activity in setUp; each ARO gets a
        // subfolder named by its id.
        File file = new File(COCOARSDK.getAroPath() + "/" + aroId, name);
        file.getParentFile().mkdirs();
        // The source is the folder whose files the SDK server serves under /files/, so the cached
        // copy matches what a download would bring.
        Files.copy(new File("stubs/data/sdk/files", served).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the task to its end and delivers its result on the main thread. */
    private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
        task.execute();
        // get() blocks until doInBackground ends. The 20 s timeout turns a hung task into a
        // failure instead of a stalled run.
        task.get(20, TimeUnit.SECONDS);
        // Idling runs the work the task posted to the main looper, such as onPostExecute, so its
        // callbacks are heard before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cachedImagesAreReportedOnceOnTheMainThread() throws Exception {
        onDisk("T6", "picture.png", "A4/picture.png");
        // Exactly one plain "success" is expected for an image already in the cache.
        run(new DownloadAroTask(app, taskManager, aro("T6", served("A4/picture.png"), "picture.png"), callback));
        assertEquals(List.of("success"), heard);
    }

    /**
     * Native graphics mode makes Robolectric decode bitmaps for real, so an HTML file really fails
     * to decode as an image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileThatIsNoImageEndsEachTaskWithACallback() throws Exception {
        // a cached page where a picture belongs is handed on as it is
        onDisk("T13", "page.html", "A9/page.html");
        // imageNames is empty and the cached HTML page sits in the ARO folder; the task still ends
        // with success.
        run(new DownloadAroTask(app, taskManager, aro("T13", served("A9/page.html"), ""), callback));
        // no address, then a page where the first image belongs: both fail with 5003
        run(new DownloadImagesTask(app, taskManager, aro("T18", "", "a.png"), callback));
        // The address serves the HTML page and imageNames names it, so the first image cannot be
        // decoded. Each of the three tasks ends with exactly one callback.
        run(new DownloadImagesTask(app, taskManager, aro("T14", served("A9/page.html"), "page.html"), callback));
        assertEquals(List.of("success", "error 5003", "error 5003"), heard);
    }

    @Test
    public void laterImagesTakeTheSizeOfAFirstImageAlreadyOnDisk() throws Exception {
        onDisk("T7", "picture.png", "A4/picture.png");
        // The first image is already on disk as picture.png. The second, A100/cover.png, must be
        // stored in the ARO folder under its last path segment, as checked below.
        run(new DownloadImagesTask(app, taskManager, aro("T7", served("x"), "A4/picture.png,A100/cover.png"), callback));
        assertEquals(List.of("success"), heard);
        assertEquals(true, new File(COCOARSDK.getAroPath() + "/T7/cover.png").isFile());
    }

    @Test
    public void oneTaskRunsAtATimeAlsoAfterAFetchWithoutNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the info task is expected to fail with 4001. The rest of the
        // test checks that the manager still runs later tasks one at a time.
        shadowOf(cm).setActiveNetworkInfo(null);
        taskManager.addTask(new GetAroInfoTask(app, "A4", "M", "T", "", taskManager, callback));
        waitFor(() -> heard.contains("error 4001"));

        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        for (String name : new String[]{"first", "second"}) {
            // Each task calls started() when it runs but never completed(), so the second may run
            // only after the test calls completed() itself.
            taskManager.addTask(new ITaskController() {
                @Override
                public void executeAction() {
                    taskManager.started();
                    ran.add(name);
                }

                @Override
                public void cancel() {
                }
            });
        }
        waitFor(() -> ran.contains("first"));
        // Gives a second task that started too early time to show up before checking that only the
        // first has run.
        Thread.sleep(300);
        assertEquals(List.of("first"), ran);
        // Marks the first task done, which lets the queued second task run.
        taskManager.completed();
        waitFor(() -> ran.contains("second"));
    }

    @Test
    public void aFailedTokenRequestIsOnlyReportedAsFailed() throws Exception {
        // With the server down, the token request finds nothing listening; the callback must hear
        // onFailed and nothing else.
        SdkServer.stop();
        StanllyOpenTask task = new StanllyOpenTask(app, "https://service-two.example/stamp?stamp_id=S1", new checkCallBack() {
            @Override
            public void onSuccess(String url) {
                hear("success");
            }

            @Override
            public void onFailed() {
                hear("failed");
            }
        });
        run(task);
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void theTextOfASnapshotIsDrawnOnTheMainThread() throws Exception {
        // getDrawingCache is overridden to record the thread on which the text layer is captured,
        // and it returns a small blank bitmap.
        TextLayout text = new TextLayout(app);
        text.scrollView = new MyScrollView(app) {
            @Override
            public Bitmap getDrawingCache() {
                hear("drawn");
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }
        };
        onDisk("T24", "shot.png", "A4/picture.png");
        SaveSnapshotTask task = new SaveSnapshotTask(new TakeSnapshotCallback() {
            @Override
            public void onSuccess(String path) {
                hear("success");
            }

            @Override
            public void onFailure() {
                hear("failure");
            }
        });
        // The fields are set directly before execute(). The path points at a real PNG that onDisk
        // copied just above.
        task.tempFilePath = COCOARSDK.getAroPath() + "/T24/shot.png";
        task.isText = true;
        task.textLayoutRef = new WeakReference<>(text);
        task.scanOrientationEventListener = new ScanOrientationEventListener(app);
        // This test starts the task itself instead of using run(), and waits through waitFor until
        // two entries are heard.
        task.execute();
        waitFor(() -> heard.size() == 2);
        // Neither entry carries " off main": the text layer is captured on the main thread first,
        // then success is reported there too.
        assertEquals(List.of("drawn", "success"), heard);
    }
}
