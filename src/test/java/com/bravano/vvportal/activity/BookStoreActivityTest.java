/*
 * Robolectric tests of BookStoreActivity. They check that the ARManualFragment buttons start
 * ARMainActivity and ARScanActivity, and that a User delivered through a new intent becomes the
 * application's user. Each test builds the page and stores its controller in page. tearDown drains
 * the main looper for that page, then pauses, stops and destroys it.
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ar.ARMainActivity;
import com.bravano.vvportal.ar.ARManualFragment;
import com.bravano.vvportal.ar.ARScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bean.User;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test; tearDown assumes it is non-null.
     */
    private ActivityController<BookStoreActivity> page;

    @After
    public void tearDown() {
        // Runs what the page queued, such as ButterKnife's click re-enable, before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        page.pause().stop().destroy();
    }

    @Test
    public void theManualsButtonsOpenTheArMainPageAndTheScanner() {
        page = Robolectric.buildActivity(BookStoreActivity.class).setup();
        assertTrue(page.get().getSupportFragmentManager().findFragmentByTag("ARManualFragment") instanceof ARManualFragment);

        page.get().findViewById(R.id.iv_manual_ar_main_act).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops one recorded intent per call, so each check reads the intent
        // of the click just before it.
        Intent main = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ARMainActivity.class.getName(), main.getComponent().getClassName());

        page.get().findViewById(R.id.iv_manual_ar_scan_act).performClick();
        Intent scan = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ARScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is brought forward if it is already running, and it carries the extra "1"
        // set to true.
        assertTrue((scan.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(scan.getBooleanExtra("1", false));
    }

    @Test
    public void theUserTheScannerHandsBackBecomesTheAppsUser() {
        page = Robolectric.buildActivity(BookStoreActivity.class).setup();
        User user = new User();
        user.account = "reader";

        // newIntent runs onNewIntent on the live page; the user goes under the extra key "3".
        page.newIntent(new Intent(app, BookStoreActivity.class).putExtra("3", user));

        assertEquals(user, BaseApplication.instance.getUserLiveData().getValue());
    }
}
