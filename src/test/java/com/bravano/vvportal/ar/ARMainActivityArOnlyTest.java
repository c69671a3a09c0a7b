package com.bravano.vvportal.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The AR-only product: its mode setting is true. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ARMainActivityArOnlyTest.ArOnlyApp.class)
public class ARMainActivityArOnlyTest {
    private ActivityController<ARMainActivity> page;

    /** The app as built with ar_only_mode set to true. */
    public static class ArOnlyApp extends BaseApplication {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.ar_only_mode || super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @After
    public void tearDown() {
        page.pause().stop().destroy();
    }

    @Test
    public void thePersonalPageAloneIsTheMainPageAndBackReopensTheScanner() {
        page = Robolectric.buildActivity(ARMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment("ArSceneFragment"));
        assertTrue(fragment("PersonalFragment").isVisible());

        page.get().findViewById(R.id.btn_personal_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment("PersonalFragment").isVisible());

        page.get().onBackPressed();
        Intent scan = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ARScanActivity.class.getName(), scan.getComponent().getClassName());
        assertFalse(scan.getBooleanExtra("1", true));
        assertTrue(scan.getBooleanExtra("2", false));
        assertFalse(page.get().isFinishing());
    }

    private Fragment fragment(String tag) {
        return page.get().getSupportFragmentManager().findFragmentByTag(tag);
    }
}
