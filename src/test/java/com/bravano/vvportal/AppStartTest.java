/*
 * Robolectric test of the launch path. Class setup starts SdkServer and AppServer, plus a
 * StandInTv for each name in the tv system property; class teardown stops them in reverse order.
 * The single test builds BookStoreActivity through its full setup and drains the main looper. It
 * then prints the visible view tree, checks the two manual buttons and their texts, and draws the
 * decor view into a PNG under target/screenshots.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import appserver.AppServer;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.activity.BookStoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sdkserver.SdkServer;

import tvstub.StandInTv;

import static org.robolectric.Shadows.shadowOf;

/** The app's start: the stand-in servers, then the launcher as Android starts it; prints and saves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static final List<StandInTv> tvs = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        SdkServer.start();
        AppServer.start();
        // -Dtv="Living Room TV,Bedroom TV" also starts stand-in TVs for the projection page.
        for (String name : System.getProperty("tv", "").split(",")) {
            // The default "" splits into one empty name, which this check skips, so without the
            // property no TV starts.
            if (!name.isEmpty()) {
                StandInTv tv = new StandInTv(name);
                tv.start();
                tvs.add(tv);
                System.out.println("stand-in TV: " + name);
            }
        }
    }

    @AfterClass
    public static void stopServers() {
        tvs.forEach(StandInTv::stop);
        AppServer.stop();
        SdkServer.stop();
    }

    @Test
    public void launcherShowsTheArManualWithItsTwoButtons() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // Runs the tasks the page posted during setup, so the checked views are in their final
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root, "");

        TextView main = root.findViewById(R.id.iv_manual_ar_main_act);
        TextView scan = root.findViewById(R.id.iv_manual_ar_scan_act);
        // isShown also requires every ancestor to be visible and the view to be attached, not just
        // the view itself.
        assertTrue(main.isShown() && scan.isShown());
        assertEquals(activity.getString(R.string.manual_ar_main), main.getText().toString());
        assertEquals(activity.getString(R.string.manual_ar_scan), scan.getText().toString());

        // Uses the laid-out size from setup; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/launcher.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Only views with a set id get a resource entry name; the others print without one.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Hidden views are not printed and their subtrees are skipped; each level down indents two
        // more spaces.
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
