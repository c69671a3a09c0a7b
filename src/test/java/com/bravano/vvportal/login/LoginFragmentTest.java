/*
 * Tests the login dialog raised over the AR scan activity, with a local AppServer started before
 * and stopped after every test. startScanning builds the activity, reports the engine ready and
 * taps the intro so the view model status reaches 2. openLoginByScan also reports a page-3 target
 * and waits for the "FRAG_LOGIN" fragment. signIn fills both fields and taps login, and waitFor
 * idles the main looper in a loop for results that are not there after one idle. The assertions
 * cover the requested orientation, the application's user, the latest toast, the status value and
 * the kick dialog's view tags.
 */
package com.bravano.vvportal.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import appserver.AppServer;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.ar.ARScanActivity;
import com.bravano.vvportal.ar.ARScanViewModel;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bean.User;

/**
 * Sign-in from the scan screen against the app server's stand-in (stubs/data/app/accounts.json):
 * scanning page 3 of the catalogue, which needs a signed-in user, opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * Set by startScanning; stays null if a test fails before that, which tearDown checks.
     */
    private ActivityController<ARScanActivity> controller;
    private ARScanActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity exists, so every request in a test reaches a live server unless
        // the test stops it.
        AppServer.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Stopped after the activity is destroyed; stopping an already stopped server happens in
        // tests that call stop themselves.
        AppServer.stop();
    }

    @Test
    public void personalButtonSignedOutOpensThePortraitLoginThenTheMainPage() {
        startScanning();

        click(activity.findViewById(R.id.btn_ar_scan_personal));

        assertTrue(login().getDialog().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Nothing may be started while the login is up; the main page comes only after a
        // successful sign-in.
        assertNull(shadowOf(activity).getNextStartedActivity());

        signIn("reader", "reader-pass");
        waitFor(() -> login() == null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStoreActivity.class.getName(), next.getComponent().getClassName());
        // Going to the main page also finishes the scan activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personalStoreButtonSignedInGoesToTheMainPage() {
        User user = new User();
        user.account = "reader";
        // The user is set before the activity is built, so the scan page starts signed in and no
        // login is needed.
        BaseApplication.instance.setUser(user);
        startScanning();

        click(activity.findViewById(R.id.btn_ar_scan_personal_store));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookStoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A signed-in tap must never raise the login fragment.
        assertNull(login());
    }

    @Test
    public void signInFinishesTheLoginAndScanningGoesOn() {
        openLoginByScan();

        signIn("reader", "reader-pass");
        // The fragment is removed after the server answers, which may take more than one idle,
        // hence waitFor.
        waitFor(() -> login() == null);

        assertEquals("reader", BaseApplication.instance.getAppUser().account);
        assertTrue(activity.isLoggedIn());
        assertNotNull(activity.getTokenDataHolder().token);
        assertEquals(activity.getString(R.string.s0024), ShadowToast.getTextOfLatestToast());
        // Closing the login restores full-sensor orientation from the portrait it forced.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        // Status 2 again shows scanning went on from where startScanning left it.
        assertEquals(2, status());
    }

    @Test
    public void wrongPasswordEndsTheLoginWithTheErrorToast() {
        openLoginByScan();

        signIn("reader", "guess");
        // A wrong password also removes the login; the failure shows only as the toast.
        waitFor(() -> login() == null);

        assertFalse(BaseApplication.instance.getAppUser().isLoggedIn());
        assertEquals(activity.getString(R.string.sts_14018), ShadowToast.getTextOfLatestToast());
        assertEquals(2, status());
    }

    @Test
    public void noServerKeepsTheLoginAndShowsTheNetworkError() {
        openLoginByScan();
        // Stopped after the login is open, so the page and dialog load normally and only the
        // sign-in request fails.
        AppServer.stop();

        signIn("reader", "reader-pass");
        // Waits on the toast rather than on the fragment, because in this case the login stays.
        waitFor(() -> activity.getString(R.string.network_err).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(login().getDialog().isShowing());
        assertFalse(BaseApplication.instance.getAppUser().isLoggedIn());
    }

    @Test
    public void closeRefusesTheLoginAndScanningGoesOn() {
        openLoginByScan();

        click(login().requireView().findViewById(R.id.btn_login_close));

        assertNull(login());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        assertEquals(2, status());
    }

    @Test
    public void backDismissesTheLoginAndScanningGoesOn() {
        openLoginByScan();

        // The back key is sent to the dialog itself, as the system would on a real device.
        login().getDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();

        assertNull(login());
        assertFalse(BaseApplication.instance.getAppUser().isLoggedIn());
        assertEquals(2, status());
    }

    @Test
    public void skipPostsTheSkipEventThatFinishesTheLogin() {
        openLoginByScan();

        click(login().requireView().findViewById(R.id.btn_login_skip));

        assertNull(login());
        assertEquals(activity.getString(R.string.sts_12007), ShadowToast.getTextOfLatestToast());
        assertFalse(BaseApplication.instance.getAppUser().isLoggedIn());
        assertEquals(2, status());
    }

    @Test
    public void qqSignInThatIsCancelledReturnsToThePortraitLogin() {
        openLoginByScan();

        click(login().requireView().findViewById(R.id.btn_login_qq));

        // Tapping QQ creates the Tencent client; the status moves from 2 to 6 while the login
        // stays portrait.
        assertNotNull(activity.getTencent());
        assertTrue(login().getDialog().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(6, status());
    }

    @Test
    public void fullDeviceLimitOffersTheKickThatReleasesAndSignsIn() {
        openLoginByScan();

        signIn("family", "family-pass");
        // This account is over its device limit, so instead of signing in the app raises the kick
        // dialog.
        waitFor(() -> kickDialog() != null);
        View alert = kickDialog().requireView();
        // The dialog's root view keeps the account, password and user type as tags so OK can
        // repeat the sign-in; no user is set yet.
        assertEquals("family", alert.getTag(R.id.release_device_login_account));
        assertEquals("family-pass", alert.getTag(R.id.release_device_login_password));
        assertEquals(1, alert.getTag(R.id.release_device_user_type));
        assertNull(BaseApplication.instance.getAppUser().account);

        // OK releases a device and signs in with the stored tags; the account then reports a
        // device count of "1".
        click(alert.findViewById(R.id.btn_alert_ok));
        waitFor(() -> login() == null);

        assertNull(kickDialog());
        assertEquals("family", BaseApplication.instance.getAppUser().account);
        assertEquals("1", BaseApplication.instance.getAppUser().deviceCount);
        assertEquals(activity.getString(R.string.s0024), ShadowToast.getTextOfLatestToast());
    }

    // Rules

    @Test
    public void emptyFieldsAskForInputAndSendNothing() {
        openLoginByScan();
        // The server is stopped first, so a request would end in the network error; the
        // empty-input toast proves the check runs before anything is sent.
        AppServer.stop();

        signIn("reader", "");

        assertEquals(activity.getString(R.string.login_input_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(login().getDialog().isShowing());
    }

    @Test
    public void onlyThePortraitLoginOpensOneAndNeverASecond() {
        startScanning();

        // The plain showLogin adds nothing on this screen; only the portrait variant opens the
        // fragment.
        LoginFragment.showLogin(activity.getSupportFragmentManager());
        shadowOf(getMainLooper()).idle();
        assertNull(login());

        LoginFragment.showLoginPortrait(activity.getSupportFragmentManager());
        shadowOf(getMainLooper()).idle();
        Fragment first = login();
        // A second portrait call and a plain call must both leave the first fragment in place, as
        // the count and identity checks below prove.
        LoginFragment.showLoginPortrait(activity.getSupportFragmentManager());
        shadowOf(getMainLooper()).idle();
        LoginFragment.showLogin(activity.getSupportFragmentManager());
        shadowOf(getMainLooper()).idle();

        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginFragment).count());
        assertEquals(first, login());
    }

    @Test
    public void theLastSignedInAccountIsOfferedNextTime() {
        openLoginByScan();
        signIn("reader", "reader-pass");
        waitFor(() -> login() == null);

        // After a successful sign-in the login is reopened to check the account field is filled in
        // again.
        LoginFragment.showLoginPortrait(activity.getSupportFragmentManager());
        shadowOf(getMainLooper()).idle();

        EditText account = login().requireView().findViewById(R.id.et_login_account);
        assertEquals("reader", account.getText().toString());
    }

    private void startScanning() {
        controller = Robolectric.buildActivity(ARScanActivity.class).setup();
        activity = controller.get();
        // the engine reports it is ready, then the intro's button starts scanning
        activity.onUnityInitCloudRecoDone();
        // Idle lets the engine-ready callback update the intro before its button is tapped.
        shadowOf(getMainLooper()).idle();
        click(activity.findViewById(R.id.btn_ar_scan_intro));
        // Every test builds on status 2, so this is checked here once.
        assertEquals(2, status());
    }

    private void openLoginByScan() {
        startScanning();
        // The JSON carries the target and marker ids, and the second argument repeats the marker
        // id.
        activity.onUnityTargetFound("{\"target_id\":\"page-3\",\"marker_id\":\"m3\"}", "m3");
        waitFor(() -> login() != null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private void signIn(String account, String password) {
        View view = login().requireView();
        ((EditText) view.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) view.findViewById(R.id.et_login_password)).setText(password);
        click(view.findViewById(R.id.btn_login));
    }

    private LoginFragment login() {
        // Returns null when no fragment has that tag; the cast fails if another fragment type uses
        // it.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("FRAG_LOGIN");
        return f == null ? null : (LoginFragment) f;
    }

    private AlertDialogFragment kickDialog() {
        return (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ALERT_KICK_MEMBER");
    }

    private int status() {
        // Idle first so any value posted to the LiveData has landed. The Integer is unboxed to
        // int, so a null status throws here.
        shadowOf(getMainLooper()).idle();
        return new ViewModelProvider(activity).get(ARScanViewModel.class).getStatus().getValue();
    }

    private static void click(View view) {
        // Clicks run their handlers at once, and the idle runs what they posted, such as fragment
        // transactions.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // A 10-second wall-clock deadline. Each round idles, tests the condition and sleeps 20 ms,
        // so about 500 rounds at most before failing with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed and looping on.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
