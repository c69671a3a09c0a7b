/*
 * Shows the web page named by the launching intent in a WebView, with a bottom bar of close, back,
 * forward and share buttons whose icons follow the WebView's history. Page callbacks toggle a
 * loading overlay and loadFlag. While no page is loading, each tapped link is broadcast inside the
 * app and then routed by splitUrl, which loads it here, hands it to another app, or decodes
 * redirect parameters into goUrl and backUrl. goUrl opens UniqueWebActivity at once, while backUrl
 * waits for onResume to load it when the user comes back.
 */
package com.dalvivo.cocoarsdk.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalvivo.cocoarsdk.COCOARSDK;
import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.scan.view.IOnScrollListner;
import com.dalvivo.cocoarsdk.scan.view.ScrollWebView;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.LogUtil;
import com.dalvivo.cocoarsdk.util.NetworkUtil;
import com.dalvivo.cocoarsdk.util.ShareUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class WebViewActivity extends Activity implements IOnScrollListner {

    private ScrollWebView       webView;
    private String              link;

    //底bar
    private RelativeLayout      bottomBar;
    private ImageButton         closeIB;
    private ImageButton         backIB;
    private ImageButton         forwardIB;
    private ImageButton         shareIB;

    private RelativeLayout      loading;
    private Dialog              dialog;

    /**
     * True from onPageStarted until onPageFinished; while set, shouldOverrideUrlLoading returns
     * false so the WebView follows navigation itself, with no broadcast or routing.
     */
    private boolean loadFlag;
    /**
     * Lock against opening a second share sheet; set on the share tap and cleared only when
     * onActivityResult receives REQUEST_CODE_SHARE.
     */
    private boolean isShare;

    /**
     * Decoded url_comeback value, loaded once by onResume and then set back to null.
     */
    private String backUrl;
    /**
     * Decoded url_redirect_to value, passed to UniqueWebActivity as the unique_go_url extra.
     */
    private String goUrl;

    private void initOnClickListener() {
        // Same stop, blank page and finish steps as onBackPressed, so the close button and the
        // back key leave the page the same way.
        closeIB.setOnClickListener(v -> {
            //先结束导航
            webView.stopLoading();
            //加载空白页
            webView.loadUrl("about:blank");
            finish();
        });
        backIB.setOnClickListener(v -> {
            if(webView.canGoBack()){
                webView.goBack();
            }
        });
        forwardIB.setOnClickListener(v -> {
            if(webView.canGoForward()){
                webView.goForward();
            }
        });
        shareIB.setOnClickListener(v -> {
            if(!isShare){
                isShare = true;
                String shareText = "";
                String urlStr = webView.getUrl();
                if (urlStr.contains("&joinproduct=cocoar&markerID=")){
                    urlStr = urlStr.substring(0, urlStr.lastIndexOf("&joinproduct=cocoar&markerID="));
                }
                if (urlStr.contains("?joinproduct=cocoar&markerID=")){
                    urlStr = urlStr.substring(0, urlStr.lastIndexOf("?joinproduct=cocoar&markerID="));
                }
                if (urlStr.contains("&key=")){
                    urlStr = urlStr.substring(0, urlStr.lastIndexOf("&key="));
                }
                if (urlStr.contains("?key=")){
                    urlStr = urlStr.substring(0, urlStr.lastIndexOf("?key="));
                }
                if(!TextUtils.isEmpty(urlStr)) {
                    shareText += urlStr;
                }
                ShareUtil.shareText(WebViewActivity.this, shareText);
            }
        });
    }

    private void initParams() {
        // onResume calls link.contains, so this extra must be present before the first resume.
        link = getIntent().getStringExtra("link_address");
    }

    private void initViews() {
        webView = findViewById(R.id.webview);
        bottomBar = findViewById(R.id.webview_bottom_bar);
        closeIB = findViewById(R.id.btn_close_webview);
        backIB = findViewById(R.id.btn_back_webview);
        forwardIB = findViewById(R.id.btn_forward_webview);
        shareIB = findViewById(R.id.btn_share_webview);
        loading = findViewById(R.id.loading);

        // A new WebView has no history, so back and forward start with their disabled icons until
        // updateButton runs on the first page callback.
        bottomBar.setBackgroundColor(COCOARActivity.bottom_bar_color);
        backIB.setBackgroundResource(R.drawable.far_btn_return_disabled2x);
        forwardIB.setBackgroundResource(R.drawable.far_btn_forward_disabled2x);
    }

    /**
     * The non-null dialog field keeps a second dialog from stacking. The OK button and the back
     * key both clear it, so a later call can show the dialog again.
     */
    private void showNoNetworkDialog() {
        if (dialog != null){
            return;
        }
        dialog = DialogUtil.createMessageDialog(this, null,
                getString(R.string.WEBVIEW_ERROR_NO_NETWORK_CONNECTION_DESC),
                getString(R.string.ok),
                (dialogInterface, which) -> {
                    if (dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                },
                -1
        );
        // Returning true marks the back key as handled once the field is cleared. Other keys
        // return false and get the dialog's default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                return true;
            }
            return false;
        });

        dialog.show();
    }

    private void splitUrl(WebView view, String url){
        String suffixUrl;
        if(url.startsWith("https")){
            suffixUrl = url.replace("https://" + COCOARSDK.getStanllyUrl(), "");
        }else if(url.startsWith("http")){
            suffixUrl = url.replace("http://" + COCOARSDK.getStanllyUrl(), "");
        }else{
            return;
        }
        // Nothing scheme-like is left after the prefix, such as a plain path, so the original full
        // URL loads in this WebView.
        if(!suffixUrl.contains("://")){
            view.loadUrl(url);
            return;
        }
        // The prefix wrapped another web URL, so that inner URL is loaded here instead of the
        // wrapper.
        if(suffixUrl.startsWith("https") || suffixUrl.startsWith("http")){
            view.loadUrl(suffixUrl);
            return;
        }
        // Any other scheme without a redirect parameter goes to whichever app can handle it. When
        // no app resolves the intent, the tap is dropped.
        if(!suffixUrl.contains("url_redirect_to=")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(suffixUrl));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            return;
        }
        try{
            String[] params = suffixUrl.split("\\?");
            for (String param : params) {
                if (param.startsWith("url_redirect_to=")) {
                    goUrl = param.replace("url_redirect_to=", "");
                }
                if (param.startsWith("url_comeback=")) {
                    backUrl = param.replace("url_comeback=", "");
                }
            }
            if(!TextUtils.isEmpty(backUrl)){
                // Both values are URL-safe Base64 of UTF-8 text. A bad value throws, the catch
                // below swallows it and drops backUrl, and nothing is opened.
                backUrl = new String(Base64.getUrlDecoder().decode(backUrl), StandardCharsets.UTF_8);
            }
            // The decoded target opens in UniqueWebActivity. backUrl stays set, so onResume loads
            // it when that activity returns here.
            if(!TextUtils.isEmpty(goUrl)){
                goUrl = new String(Base64.getUrlDecoder().decode(goUrl), StandardCharsets.UTF_8);
                Intent intent = new Intent(this, UniqueWebActivity.class);
                intent.putExtra("unique_go_url", goUrl);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
            backUrl = null;
        }
    }

    /**
     * Called on page start and finish, because history changes with each navigation. Each icon
     * reflects whether its direction is possible right now.
     */
    private void updateButton() {
        backIB.setBackgroundResource(
                webView.canGoBack()?
                    R.drawable.far_btn_webview_return_style:
                    R.drawable.far_btn_return_disabled2x
        );
        forwardIB.setBackgroundResource(
                webView.canGoForward()?
                    R.drawable.far_btn_webview_forward_style:
                    R.drawable.far_btn_forward_disabled2x
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so a cancelled share also releases the lock.
        if(requestCode == FARConstants.REQUEST_CODE_SHARE){
            isShare = false;
        }
    }

    @Override
    public void onBackPressed() {
        //先结束导航
        webView.stopLoading();
        //加载空白页
        webView.loadUrl("about:blank");
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_webview);
        AndroidBug5497Workaround.assistActivity(this);
        initParams();
        initViews();
        initOnClickListener();

        WebSettings settings = webView.getSettings();
        //启用JavaScript
        settings.setJavaScriptEnabled(true);
        //页面获取焦点
        webView.requestFocus(View.FOCUS_DOWN);
        //设置是否显示图片
        settings.setLoadsImagesAutomatically(true);
        //设置js打开新窗口（如果需要用window.open函数，需要设置这个为true）
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持缩放
        settings.setSupportZoom(true);
        //设置默认缩放
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setBuiltInZoomControls(true);    //控制是否支持手指缩放
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //允许加载网络图片
        settings.setBlockNetworkImage(false);
        //设置隐藏或者显示缩放控件
        settings.setDisplayZoomControls(false);
        //开启DOM存储
        settings.setDomStorageEnabled(true);

        //ua
        String ua = settings.getUserAgentString();
        // The endsWith check appends the " COCOARSDK" token only once, even if the settings
        // already carry it.
        if(!ua.endsWith("COCOARSDK")){
            settings.setUserAgentString(ua + " COCOARSDK");
        }
        LogUtil.d(settings.getUserAgentString());

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadFlag = false;
                loading.setVisibility(View.GONE);
                updateButton();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFlag = true;
                loading.setVisibility(View.VISIBLE);
                updateButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the overlay is hidden here; loadFlag and the button icons are left
                // unchanged.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setMessage(R.string.error_ssl);
                builder.setPositiveButton(R.string.error_ssl_yes, (dialogInterface, i) -> {
                    //handler.proceed()表示继续加载这个网页.
                    handler.proceed();
                });
                builder.setNegativeButton(R.string.error_ssl_no, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    //handler.cancel()表示取消加载这个网页.
                    handler.cancel();
                    finish();
                });
                AlertDialog dlg = builder.create();
                dlg.setOnKeyListener((dialogInterface, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dlg.dismiss();
                        handler.cancel();
                        finish();
                        return true;
                    }
                    return false;
                });
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if(loadFlag){
                    return false;
                }
                String urlString = request.getUrl().toString();
                Intent intent = new Intent("cocoar.sdk.url.broadcast");
                intent.setPackage(getPackageName());
                intent.putExtra("WEB_URL", urlString);
                sendBroadcast(intent);
                if(urlString.contains("stamp_to_scan://")){
                    finish();
                }else{
                    splitUrl(view, urlString);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnScrollListner(this);
        webView.loadUrl(link);
        if(!NetworkUtil.isConnected(this)){
            showNoNetworkDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is hidden and its child views removed before destroy releases the WebView.
        if(webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the bottom bar is hidden whenever link contains the SDK
        // domain value.
        if(link.contains(COCOARSDK.getStanllyDomain())) {
            bottomBar.setVisibility(View.GONE);
        }
        // The value is cleared after loading so that later resumes do not reload it.
        if(!TextUtils.isEmpty(backUrl)){
            webView.loadUrl(backUrl);
            backUrl = null;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, int oldScrollY) {

    }
}
