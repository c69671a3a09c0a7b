/*
 * Writes a 64×48 PNG into the app's files folder and opens the snapshot activity with that path
 * under extra "1". It then checks that the image view shows the decoded picture and that two quick
 * taps on share start only one chooser. That chooser carries a content URI with read permission. A
 * tap one second later starts another chooser, and the close button finishes with result 1001.
 * Before each test, FileProvider's static root cache is cleared by reflection. After each test,
 * the main looper is drained and the activity is torn down.
 */
package com.bravano.vvportal.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import cn.fangyuan.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ARSnapShotActivityTest {
    /**
     * Robolectric's application for this test, whose files folder is the base for the snapshot
     * path and for the provider roots.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by the test before tearDown walks it through pause, stop and destroy.
     */
    private ActivityController<ARSnapShotActivity> page;

    /** FileProvider caches each authority's roots, and every test has a new data folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads FileProvider's private static field by name, so a build of the library without
        // "sCache" fails here with NoSuchFieldException. Emptying it makes the next URI lookup
        // read the roots again against this test's data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Runs what the page queued, such as ButterKnife's click re-enable, before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        page.pause().stop().destroy();
    }

    @Test
    public void showsTheSnapshotSharesItOnceATapAndClosesWith1001() throws Exception {
        // The expected URI below shows this folder under the "files" path segment, so moving the
        // file changes that string.
        File dir = new File(app.getFilesDir(), "ar/SNAPSHOT");
        dir.mkdirs();
        File file = new File(dir, "snap.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A fully transparent bitmap; PNG is lossless, so the quality argument 100 has no
            // effect, and only the size matters for the check below.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ARSnapShotActivity.class).putExtra("1", file.getAbsolutePath());
        page = Robolectric.buildActivity(ARSnapShotActivity.class, intent).setup();

        ImageView image = page.get().findViewById(R.id.snapshot_image);
        // A width of 64 shows the file was loaded at its own size rather than scaled or left
        // empty.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        ImageView share = page.get().findViewById(R.id.snapshot_share);
        share.performClick();
        // The second tap comes before the looper moves on, so it must be swallowed; the null check
        // below proves only one activity was started.
        share.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser needs NEW_TASK here, and the flag is tested with a bitmask so other flags
        // may also be set.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(Uri.parse("content://cn.fangyuan.aiV0bp3.fileprovider/files/ar/SNAPSHOT/snap.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Advancing the looper clock one second lets the delayed re-enable run, so the third tap
        // starts a fresh chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        page.get().findViewById(R.id.snapshot_close).performClick();
        assertTrue(page.get().isFinishing());
        // 1001 is the result code the close button sets before finishing.
        assertEquals(1001, shadowOf(page.get()).getResultCode());
    }
}
