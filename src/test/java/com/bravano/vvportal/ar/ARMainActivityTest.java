/*
 * Robolectric tests that drive ARMainActivity through its real lifecycle and check which fragments
 * show, which activities start and how back presses resolve. Each test calls open(), which builds
 * the page from an Intent that may carry a User under extra "3", then flushes the main looper.
 * Fragment transactions and click handlers only take effect once queued main-looper work runs, so
 * click() and idle() flush the looper before every assertion. The scene and personal pages are
 * looked up by the tags "ArSceneFragment" and "PersonalFragment". One test swaps in ArOnlyApp so
 * the activity reads ar_only_mode as true.
 */
package com.bravano.vvportal.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.ScreeProjectionActivity;
import com.bravano.vvportal.personal.PersonalFragment;

import event.QuitEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import bean.User;

@RunWith(RobolectricTestRunner.class)
public class ARMainActivityTest {
    /**
     * Serves as the Context for every Intent the tests build.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); tearDown dereferences it, so each test must call open() first.
     */
    private ActivityController<ARMainActivity> page;

    /** The app as the AR-only product builds it: its ar_only_mode setting is true. */
    public static class ArOnlyApp extends BaseApplication {
        /**
         * Built lazily on the first call and reused, so every caller gets the same overriding
         * instance.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Copies the base assets, display metrics and configuration, so the only change is
                // the one boolean.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // For ar_only_mode this returns true without consulting the base value;
                        // every other id falls through to the real resource.
                        return id == R.bool.ar_only_mode || super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @After
    public void tearDown() {
        // Runs what the page queued, such as ButterKnife's click re-enable, before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // Only pause, stop and destroy an activity that is not yet destroyed.
        if (!page.get().isDestroyed()) {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void showsTheSceneAndSlidesThePersonalPageWithTheHandedInUser() {
        // The user handed in by the intent becomes the application's user live data value.
        open(user("reader"));
        assertEquals("reader", BaseApplication.instance.getUserLiveData().getValue().account);
        assertTrue(fragment("ArSceneFragment").isVisible());
        assertTrue(personal().isHidden());

        // The scene's personal button shows the personal page that started hidden.
        click(R.id.btn_ar_scene_personal);
        assertFalse(personal().isHidden());
        assertEquals("reader", ((TextView) page.get().findViewById(R.id.tv_personal_user)).getText().toString());

        // A new intent with a different user updates the already shown page in place, with no
        // rebuild.
        page.newIntent(new Intent(app, ARMainActivity.class).putExtra("3", user("writer")));
        assertEquals("writer", ((TextView) page.get().findViewById(R.id.tv_personal_user)).getText().toString());

        // Each assertScannerOpened call consumes the next started intent, so this check sees only
        // the launch from this click.
        click(R.id.btn_personal_scan);
        assertScannerOpened();
        click(R.id.btn_personal_close);
        assertTrue(personal().isHidden());

        click(R.id.btn_ar_scene_scan);
        assertScannerOpened();

        // A QuitEvent posted on the default bus finishes the page.
        EventBus.getDefault().post(new QuitEvent());
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void theControlBarOverThePageCastsAndATapOnThePageTogglesIt() {
        open(null);
        // The control bar container starts visible.
        View bar = page.get().findViewById(R.id.frag_container_media_ctl_book_store);
        assertEquals(View.VISIBLE, bar.getVisibility());

        click(R.id.btn_media_ctl_cast);
        assertEquals(ScreeProjectionActivity.class.getName(),
                shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());

        // Each tap on the touch layer flips the bar between GONE and VISIBLE.
        View touchLayer = page.get().findViewById(R.id.touch_layer_ar);
        tap(touchLayer);
        assertEquals(View.GONE, bar.getVisibility());
        tap(touchLayer);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void backClosesAnOverlayThenThePersonalPageAtItsRootThenQuits() {
        open(null);
        // Opens the personal page through its callback rather than a click.
        page.get().onPersonalPageOpen();
        idle();
        assertFalse(personal().isHidden());

        FragmentManager fm = page.get().getSupportFragmentManager();
        // An overlay on the fullscreen container's back stack; the first back pops it and leaves
        // the personal page shown.
        fm.beginTransaction().add(R.id.container_fullscreen_ar, ARManualFragment.newInstance(), "overlay")
                .addToBackStack("overlay").commit();
        idle();
        page.get().onBackPressed();
        idle();
        assertNull(fm.findFragmentByTag("overlay"));
        assertFalse(personal().isHidden());

        // An entry on the personal page's own child back stack is popped by back first, so the
        // page stays and nothing finishes.
        FragmentManager inner = personal().getChildFragmentManager();
        inner.beginTransaction().add(ARManualFragment.newInstance(), "sub").addToBackStack("sub").commit();
        idle();
        page.get().onBackPressed();
        idle();
        assertFalse(personal().isHidden());
        assertFalse(page.get().isFinishing());

        // With the child stack empty, back hides the personal page; only the back after that
        // finishes the activity.
        inner.popBackStack();
        idle();
        page.get().onBackPressed();
        idle();
        assertTrue(personal().isHidden());
        assertFalse(page.get().isFinishing());

        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void theCloseCallbackHidesThePageTheToggleFlipsAndARestoredPageStartsHidden() {
        open(null);
        // The close callback hides the page; the four flags are passed as given.
        page.get().onPersonalPageClose(false, true, false, true);
        idle();
        assertTrue(personal().isHidden());

        // Three posts leave the page shown (shown, hidden, shown), so the hidden state after
        // recreate comes from the restore, not from the toggle.
        EventBus.getDefault().post(new event.PersonalClickEvent());
        idle();
        assertFalse(personal().isHidden());
        EventBus.getDefault().post(new event.PersonalClickEvent());
        idle();
        assertTrue(personal().isHidden());
        EventBus.getDefault().post(new event.PersonalClickEvent());
        idle();

        // After recreation page.get() returns the new activity, so personal() finds the restored
        // fragment.
        page.recreate();
        idle();
        assertTrue(personal().isHidden());
        EventBus.getDefault().post(new event.PersonalClickEvent());
        idle();
        assertFalse(personal().isHidden());
    }

    @Test
    @Config(application = ArOnlyApp.class)
    public void inArOnlyModeThePersonalPageAloneIsTheMainPageAndBackReopensTheScanner() {
        open(null);
        // In ar-only mode no scene fragment exists and the personal page is the visible main page.
        assertNull(fragment("ArSceneFragment"));
        assertTrue(personal().isVisible());

        // The close button leaves the page visible because there is nothing beneath it to show.
        click(R.id.btn_personal_close);
        assertTrue(personal().isVisible());

        // Back opens the scanner with extra "1" false and "2" true, the reverse of
        // assertScannerOpened, and the page does not finish.
        page.get().onBackPressed();
        Intent scan = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ARScanActivity.class.getName(), scan.getComponent().getClassName());
        assertFalse(scan.getBooleanExtra("1", true));
        assertTrue(scan.getBooleanExtra("2", false));
        assertFalse(page.get().isFinishing());
    }

    /**
     * A null user leaves extra "3" absent from the intent.
     */
    private void open(User user) {
        Intent intent = new Intent(app, ARMainActivity.class);
        if (user != null) {
            intent.putExtra("3", user);
        }
        // setup() runs create, start, resume and makes the activity visible.
        page = Robolectric.buildActivity(ARMainActivity.class, intent).setup();
        idle();
    }

    private static User user(String account) {
        User user = new User();
        user.account = account;
        user.userType = 1;
        return user;
    }

    /**
     * Checks that the scanner is brought forward with FLAG_ACTIVITY_REORDER_TO_FRONT, with extra
     * "1" true and "2" false.
     */
    private void assertScannerOpened() {
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(ARScanActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(intent.getBooleanExtra("1", false));
        assertFalse(intent.getBooleanExtra("2", true));
    }

    private Fragment fragment(String tag) {
        return page.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private PersonalFragment personal() {
        return (PersonalFragment) fragment("PersonalFragment");
    }

    private void click(int id) {
        page.get().findViewById(id).performClick();
        idle();
    }

    /**
     * Sends DOWN, then UP 50 ms later at the same point (10, 10), which together form a tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Runs every task queued on the main looper that is due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
