/*
 * An activity whose only content is a WebView built in code, which loads the bundled help page at
 * HELP_URL each time the activity is created.
 */
package com.bravano.vvportal.screeprojection;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Help page of the cast picker, from the app's assets.
 */
public class mWebViewActivity extends Activity {
    static final String HELP_URL = "file:///android_asset/screeprojection_help.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(HELP_URL);
    }
}
