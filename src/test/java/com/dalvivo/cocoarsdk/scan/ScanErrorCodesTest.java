/*
 * Sends ARO requests straight to the scan screen, backed by the local SDK server, and checks which
 * fetch and download error codes the screen records and in what order. Each test builds a fresh
 * RecordingScanActivity; fetch fires the requests and then runs the main looper until exactly the
 * given number of codes has arrived.
 */
package com.dalvivo.cocoarsdk.scan;

import static com.dalvivo.cocoarsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.SdkTestSupport.RecordingScanActivity;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The codes the scan screen hears when an ARO cannot be fetched (4001-4004) or loaded (5001-5008).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanErrorCodesTest {
    private RecordingScanActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Before
    public void setUp() {
        // lastLoadName is static and outlives the activity, so it is reset here to keep one test's
        // last load out of the next.
        COCOARActivity.lastLoadName = "";
        activity = Robolectric.buildActivity(RecordingScanActivity.class).setup().get();
    }

    /**
     * Each ARO id is also passed as the parent id, with fixed marker "M", target "T" and an empty
     * suffix.
     */
    private void fetch(int codes, String... aroIds) {
        for (String aroId : aroIds) {
            activity.onFARGetAroInfo(aroId, "M", "T", aroId, "");
        }
        // The count must match exactly: a code past it means the equality never holds and the wait
        // times out after 30 s.
        waitFor(() -> activity.codes.size() == codes);
    }

    @Test
    public void fetchErrors() {
        // With a count of 0 the wait ends after one looper step, so the next line waits for the
        // text itself; this first A1L scan is what makes the later A1L exceed the limit.
        fetch(0, "A1L");
        waitFor(() -> activity.textLayout.getVisibility() == View.VISIBLE);
        // unknown ARO, a type the SDK cannot show, a second scan past the limit
        fetch(3, "NONE", "A7", "A1L");
        // The assertion requires the codes in request order.
        assertEquals(List.of(4004, 4002, 4003), activity.codes);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next request reports 4001.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.codes.clear();
        fetch(1, "A4");
        assertEquals(List.of(4001), activity.codes);
    }

    @Test
    public void downloadErrors() {
        // missing file, broken archive, archive without a model, a sound served as a video
        fetch(4, "X404", "XZIP", "XNOMODEL", "XAUDIO");
        assertEquals(List.of(5001, 5006, 5007, 5008), activity.codes);
        // The broken archive leaves no extracted entry behind.
        assertFalse(new File(COCOARSDK.getAroPath(), "XZIP/broken").exists());
    }
}
