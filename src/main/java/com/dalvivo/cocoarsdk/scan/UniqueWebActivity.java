/*
 * Shows a web page in a ScrollWebView at the address in the "unique_go_url" intent extra, with a
 * bottom bar of close, back, forward and share buttons. onCreate builds the views and web settings
 * before attaching the button listeners. The WebViewClient shows the loading overlay and refreshes
 * the back and forward images whenever a page starts or finishes. Each link the page navigates to
 * is first broadcast inside the app package as "cocoar.sdk.url.broadcast" with a WEB_URL extra,
 * then loads in the same WebView. Sharing strips client parameters from the current URL, and a
 * dialog appears if no network is found when loading starts.
 */
package com.dalvivo.cocoarsdk.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.constants.FARConstants;
import com.dalvivo.cocoarsdk.scan.view.IOnScrollListner;
import com.dalvivo.cocoarsdk.scan.view.ScrollWebView;
import com.dalvivo.cocoarsdk.util.DialogUtil;
import com.dalvivo.cocoarsdk.util.NetworkUtil;
import com.dalvivo.cocoarsdk.util.ShareUtil;

public class UniqueWebActivity extends Activity implements IOnScrollListner {

	private ScrollWebView webView;

	private RelativeLayout loading;
	private RelativeLayout bottomBar;
	private ImageButton closeIB;
	private ImageButton backIB;
	private ImageButton forwardIB;
	private ImageButton shareIB;

	private String goUrl;
	private Dialog dialog;
	/**
	 * Set when sharing starts and cleared only in onActivityResult for REQUEST_CODE_SHARE; until
	 * then, further taps on the share button do nothing.
	 */
	private boolean isShare;

	private void initListeners() {
		// Hides, empties and destroys the WebView before finishing the activity.
		closeIB.setOnClickListener(v -> {
			if (null != webView) {
				webView.setVisibility(View.GONE);
				webView.removeAllViews();
				webView.destroy();
			}

			finish();
		});
		backIB.setOnClickListener(v -> {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		});
		forwardIB.setOnClickListener(v -> {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		});
		shareIB.setOnClickListener(v -> {
			if (!isShare) {
				isShare = true;
				String shareUrl = webView.getUrl();
				shareUrl = getShareUrl(shareUrl);// 把客户端数据都给截取掉
				String content = "";
				if (!TextUtils.isEmpty(shareUrl)) {
					content += shareUrl;
				}
				// content stays empty if the stripped URL is empty; the share is sent either way.
				ShareUtil.shareText(UniqueWebActivity.this, content);
			}
		});
	}

	private String getShareUrl(String url) {
		if (url.contains("&joinproduct=cocoar&markerID=")) {
			int index = url.lastIndexOf("&joinproduct=cocoar&markerID=");
			url = url.substring(0, index);
		}
		if (url.contains("?joinproduct=cocoar&markerID=")) {
			int index = url.lastIndexOf("?joinproduct=cocoar&markerID=");
			url = url.substring(0, index);
		}
		if (url.contains("&key=")) {
			int index = url.lastIndexOf("&key=");
			url = url.substring(0, index);
		}
		if (url.contains("?key=")) {
			int index = url.lastIndexOf("?key=");
			url = url.substring(0, index);
		}
		return url;
	}

	private void initParams() {
		// Read once here; initViews loads it without further checks.
		goUrl = getIntent().getStringExtra("unique_go_url");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		webView = findViewById(R.id.webview);
		bottomBar = findViewById(R.id.webview_bottom_bar);
		closeIB = findViewById(R.id.btn_close_webview);
		loading = findViewById(R.id.loading);
		bottomBar.setBackgroundColor(COCOARActivity.bottom_bar_color);
		backIB = findViewById(R.id.btn_back_webview);
		forwardIB = findViewById(R.id.btn_forward_webview);
		shareIB = findViewById(R.id.btn_share_webview);

		// Both arrows start with the disabled images because a new WebView has no history;
		// updateButton swaps them as pages load.
		backIB.setBackgroundResource(R.drawable.far_btn_return_disabled2x);
		forwardIB.setBackgroundResource(R.drawable.far_btn_forward_disabled2x);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.requestFocusFromTouch();
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBlockNetworkImage(false);
		settings.setDisplayZoomControls(false);
		settings.setDomStorageEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
				updateButton();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
				updateButton();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				Intent intent = new Intent("cocoar.sdk.url.broadcast");
				intent.setPackage(getPackageName());
				intent.putExtra("WEB_URL", url);
				sendBroadcast(intent);
				// The broadcast only notifies; returning the default result lets this WebView load
				// the URL as usual.
				return super.shouldOverrideUrlLoading(view, request);
			}
		});
		webView.setWebChromeClient(new WebChromeClient());

		webView.setOnScrollListner(this);
		webView.loadUrl(goUrl);
		// The check comes after loadUrl, so the load is still tried and the dialog appears over
		// it.
		if (!NetworkUtil.isConnected(this)) {
			showNoNetworkDialog();
		}
	}

	private void showNoNetworkDialog() {
		// Keeps a single dialog open. Both close paths reset dialog to null, so a later call can
		// show a new one.
		if (null != dialog) {
			return;
		}
		dialog = DialogUtil.createMessageDialog(this, null,
				getString(R.string.WEBVIEW_ERROR_NO_NETWORK_CONNECTION_DESC), getString(R.string.ok), (di, which) -> {
					if (null != dialog) {
						dialog.dismiss();
						dialog = null;
					}
				}, -1);
		// The back key closes the dialog and is consumed by returning true; other keys keep their
		// default handling.
		dialog.setOnKeyListener((di, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (null != dialog) {
					dialog.dismiss();
					dialog = null;
				}
				return true;
			}
			return false;
		});
		dialog.show();
	}

	/**
	 * Runs on both page start and page finish, so the images follow the history as it changes.
	 */
	private void updateButton() {
		backIB.setBackgroundResource(
				webView.canGoBack() ? R.drawable.far_btn_webview_return_style : R.drawable.far_btn_return_disabled2x);
		forwardIB.setBackgroundResource(webView.canGoForward() ? R.drawable.far_btn_webview_forward_style
				: R.drawable.far_btn_forward_disabled2x);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FARConstants.REQUEST_CODE_SHARE:
			isShare = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		webView.stopLoading();
		// Stops the current load and replaces the page with a blank one before finishing.
		webView.loadUrl("about:blank");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unique_webview);
		AndroidBug5497Workaround.assistActivity(this);
		initParams();
		// Must run after initParams, because it loads goUrl, and before initListeners, which sets
		// listeners on the buttons it looks up.
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		if (null != webView) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onScrollChanged(int scrollY, int oldScrollY) {
		// Nothing to do
	}
}
