/*
 * Opens WebViewActivity and UniqueWebActivity with a link in the start intent and drives them by
 * calling the WebViewClient's callbacks directly, since the shadow WebView loads nothing. The
 * tests cover the loaded URL and user agent, the back button's drawable following canGoBack when a
 * page finishes, share locking, link routing, the certificate-error dialog and the no-network
 * dialog. Each screen is built by open(); both bars are checked through the same share helper.
 */
package com.dalvivo.cocoarsdk.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvivo.cocoarsdk.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK's web screens as an ARO link opens them; the test plays the web engine's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The served ARO page that both screens load.
     */
    private static final String PAGE = "https://service-one.example/files/A9/page.html";

    /**
     * The URL goes under the given extra: link_address for WebViewActivity, unique_go_url for
     * UniqueWebActivity; setup() drives the screen through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> screen, String extra, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, url);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static int background(View view) {
        // Gives the drawable resource the background was inflated from, which tells the disabled
        // back drawable from the enabled one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Share opens a chooser with the page address, once until the chooser returns. */
    private static void assertShareLocks(Activity screen, String expected) {
        // First click starts a chooser for result with request code 1, wrapping an intent whose
        // text is the page address. A second click before the result starts nothing; after
        // receiveResult a third click starts a new chooser.
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.btn_share_webview).performClick();
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(1, share.requestCode);
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expected, sent.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.btn_share_webview).performClick();
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.receiveResult(share.intent, Activity.RESULT_OK, null);
        screen.findViewById(R.id.btn_share_webview).performClick();
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
    }

    /**
     * Only the URL matters in this request: main frame, GET, with a gesture and no headers. The
     * return value is ignored; tests check instead what the screen started or whether it is
     * finishing.
     */
    private static void request(WebViewClient client, WebView view, String url) {
        client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }

    @Test
    public void webViewBarNavigatesSharesAndCloses() {
        WebViewActivity screen = open(WebViewActivity.class, "link_address", PAGE + "?a=1&key=secret");
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(PAGE + "?a=1&key=secret", shadowOf(web).getLastLoadedUrl());
        // The SDK's suffix is added to the default user agent.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" COCOARSDK"));
        View back = screen.findViewById(R.id.btn_back_webview);
        assertEquals(R.drawable.far_btn_return_disabled2x, background(back));

        // canGoBack is set before onPageFinished because the back drawable only changes when a
        // page finishes; the loading view is hidden then too.
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(R.drawable.far_btn_webview_return_style, background(back));
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // The share text keeps a=1 but leaves out the key parameter.
        assertShareLocks(screen, PAGE + "?a=1");

        screen.findViewById(R.id.btn_close_webview).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webViewRoutesLinksAndAsksAboutCertificates() {
        WebViewActivity screen = open(WebViewActivity.class, "link_address", PAGE);
        WebView web = screen.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, PAGE);

        String target = "https://service-one.example/files/A9/page.html#two";
        // The target travels URL-safe Base64 encoded after url_redirect_to; the screen decodes it
        // and opens UniqueWebActivity with it under unique_go_url.
        String encoded = Base64.getUrlEncoder().encodeToString(target.getBytes(StandardCharsets.UTF_8));
        request(client, web, "https://service-two.example/app://open?url_redirect_to=" + encoded);
        Intent unique = shadowOf(screen).getNextStartedActivity();
        assertEquals(UniqueWebActivity.class.getName(), unique.getComponent().getClassName());
        assertEquals(target, unique.getStringExtra("unique_go_url"));

        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The SSL error object is null; the dialog's negative button must cancel the handler and
        // finish the screen.
        client.onReceivedSslError(web, handler, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertTrue(screen.isFinishing());

        // A new screen, since the first one is finishing.
        WebViewActivity second = open(WebViewActivity.class, "link_address", PAGE);
        WebView secondWeb = second.findViewById(R.id.webview);
        shadowOf(secondWeb).getWebViewClient().onPageFinished(secondWeb, PAGE);
        // A stamp_to_scan link closes the screen.
        request(shadowOf(secondWeb).getWebViewClient(), secondWeb, "stamp_to_scan://done");
        assertTrue(second.isFinishing());
    }

    @Test
    public void withoutNetworkBothScreensSaySo() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: each screen shows its own dialog with the no-connection text.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(WebViewActivity.class, "link_address", PAGE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.WEBVIEW_ERROR_NO_NETWORK_CONNECTION_DESC),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dismissal the click posted before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        open(UniqueWebActivity.class, "unique_go_url", PAGE);
        // The second screen's dialog is a new one, not the dismissed first.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uniqueWebBarSharesAndCloses() {
        // Unlike WebViewActivity, this screen loads its URL with the whole query kept.
        UniqueWebActivity screen = open(UniqueWebActivity.class, "unique_go_url", PAGE + "?joinproduct=cocoar&markerID=M9");
        WebView web = screen.findViewById(R.id.webview);
        assertEquals(PAGE + "?joinproduct=cocoar&markerID=M9", shadowOf(web).getLastLoadedUrl());
        View back = screen.findViewById(R.id.btn_back_webview);
        assertEquals(R.drawable.far_btn_return_disabled2x, background(back));
        shadowOf(web).setCanGoBack(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(R.drawable.far_btn_webview_return_style, background(back));
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Here the share text is the bare page, without the query the screen was opened with.
        assertShareLocks(screen, PAGE);

        screen.findViewById(R.id.btn_close_webview).performClick();
        assertTrue(screen.isFinishing());
    }
}
