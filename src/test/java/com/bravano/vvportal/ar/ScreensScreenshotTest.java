/*
 * Renders the main screens with Robolectric's native graphics and writes each window's decor view
 * as a PNG under target/screens. The screens are the book store, the AR main page before and after
 * its personal button, the snapshot, the record player and the two web pages. open() builds each
 * activity with at most one string extra and keeps its controller for tearDown. It also drains the
 * main looper so posted work is drawn. The record screen gets media metadata and a player entry
 * for a path where no file is written, and its texture callback is invoked by hand.
 */
package com.bravano.vvportal.ar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.dalvivo.cocoarsdk.scan.UniqueWebActivity;
import com.dalvivo.cocoarsdk.scan.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Draws each screen of the main pages, and the web screens into target/screens/ to look at. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensScreenshotTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in the order they were opened; all of them stay alive until tearDown, since one
     * test opens every screen.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @After
    public void tearDown() {
        // Runs what the page queued, such as ButterKnife's click re-enable, before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // Every page opened in the test is paused, stopped and destroyed, not only the last.
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void eachScreenDrawsItsViews() throws Exception {
        // A null key means no extra is put on the intent.
        shoot("book_store", open(BookStoreActivity.class, null, null));

        Activity main = open(ARMainActivity.class, null, null);
        shoot("ar_main", main);
        main.findViewById(R.id.btn_ar_scene_personal).performClick();
        // Idling lets whatever the click posted change the views before the second shot of the
        // same activity.
        shadowOf(Looper.getMainLooper()).idle();
        shoot("ar_main_personal", main);

        File snap = new File(app.getFilesDir(), "snap.png");
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // A solid colour makes the 200×150 picture stand out from the page around it.
        picture.eraseColor(Color.rgb(121, 85, 72));
        try (FileOutputStream out = new FileOutputStream(snap)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shoot("snapshot", open(ARSnapShotActivity.class, "1", snap.getAbsolutePath()));

        // No file is written here; the shadow retriever and player answer for this path from the
        // entries registered on its DataSource.
        String video = new File(app.getFilesDir(), "rec.mp4").getAbsolutePath();
        DataSource source = DataSource.toDataSource(video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // Duration is in milliseconds, so 75000 is 75 seconds; MediaInfo takes the same duration
        // and a preparation delay of 0 ms.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(75000, 0));
        Activity record = open(ARRecordActivity.class, "1", video);
        ((ScreenRecordVideoView) record.findViewById(R.id.ar_record_video_view))
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
        shoot("record", record);

        // Each web activity reads its address from a different extra key.
        shoot("web_view", open(WebViewActivity.class, "link_address", "https://service-one.example/page.html"));
        shoot("unique_web", open(UniqueWebActivity.class, "unique_go_url", "https://service-one.example/page.html"));
    }

    /**
     * Opens one activity, with an extra only when key is non-null, registers its controller for
     * teardown and returns the activity after the looper is idle.
     */
    private Activity open(Class<? extends Activity> type, String key, String value) {
        Intent intent = new Intent(app, type);
        if (key != null) {
            intent.putExtra(key, value);
        }
        ActivityController<? extends Activity> page = Robolectric.buildActivity(type, intent).setup();
        pages.add(page);
        shadowOf(Looper.getMainLooper()).idle();
        return page.get();
    }

    /**
     * Public and static so any test holding a laid-out activity can save a picture of it.
     * Bitmap.createBitmap throws if the decor view's width or height is zero, so the activity must
     * have been set up first.
     */
    public static void shoot(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the working directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file is the only check; the pictures are meant to be looked at, not
        // compared.
        assertTrue(file.length() > 0);
    }
}
