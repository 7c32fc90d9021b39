/*
 * Hosts a standalone page in its own Activity. onCreate builds a WebViewController, configures the
 * WebView through its listener, registers a close receiver and opens the page. The page closes
 * through the back key, a broadcast of the package name plus ACTION_CLOSE, or Activity
 * destruction. Closing by any of these routes ends in the controller's onClosed, which sends the
 * close event to the game and finishes the Activity. The open and close event names come from the
 * starting Intent.
 */
package com.rendario.galabasesdk.base.ui.webCommunity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendario.galabasesdk.base.ui.commonWeb.WebViewController;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewHelper;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewOptions;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;

/**
 * Description: 网页社区（也用作应用内浏览器）。页面通过 GalaJs 与 SDK 通信，
 * 收到 ACTION_CLOSE 广播时关闭。
 */
public class WebviewActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_OPEN_EVENT = "openEvent";
    public static final String EXTRA_CLOSE_EVENT = "closeEvent";
    /**
     * Only a suffix: the action actually listened for is getPackageName() + ACTION_CLOSE, so
     * senders must put the package name in front.
     */
    public static final String ACTION_CLOSE = ".gala.CLOSE_WEB_COMMUNITY";

    private WebViewController webViewController;
    private WebViewHelper webViewHelper;

    /**
     * Calls the controller's close, which switches to the UI thread itself.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webViewController.close();
        }
    };

    /**
     * openEvent and closeEvent are event names sent to the game when the page opens and when it
     * closes.
     */
    public static void open(Activity activity, String url, String openEvent, String closeEvent) {
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_OPEN_EVENT, openEvent);
        intent.putExtra(EXTRA_CLOSE_EVENT, closeEvent);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Uses the fixed tag webCommunity, with no browser fallback.
        webViewController = new WebViewController(this, new WebViewOptions(intent.getStringExtra(EXTRA_URL), "webCommunity", false));
        webViewHelper = new WebViewHelper(this, webViewController);
        webViewController.setWebViewEventListener(new WebViewController.WebViewEventListener() {
            @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
            @Override
            public void onInitWebView(WebView webView) {
                // Set before the controller calls loadUrl, so the first page already has
                // JavaScript, DOM storage and the GalaJs object.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // Page scripts reach the helper as window.GalaJs.
                webView.addJavascriptInterface(webViewHelper.new JavascriptSupport(), "GalaJs");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Each navigation start is passed on to the helper with its URL.
                        webViewHelper.onPageStarted(url);
                    }
                });
            }

            @Override
            public void onInitError() {
                // Without a WebView there is nothing to show, so the Activity ends and neither
                // game event is sent.
                finish();
            }

            @Override
            public void onOpened() {
                GalaBaseSdkInteractionHelper.dispatchEventToGame(intent.getStringExtra(EXTRA_OPEN_EVENT));
            }

            @Override
            public void onClosed() {
                GalaBaseSdkInteractionHelper.dispatchEventToGame(intent.getStringExtra(EXTRA_CLOSE_EVENT));
                finish();
            }

            @Override
            public void onViewCreated(ViewGroup viewGroup, String url) {
            }
        });
        // The package-name prefix makes the action specific to this app.
        IntentFilter filter = new IntentFilter(getPackageName() + ACTION_CLOSE);
        // The registerReceiver overload with flags exists from API 26; RECEIVER_NOT_EXPORTED
        // accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
        // The receiver is registered before open, so a close request that arrives during loading
        // is not missed.
        webViewController.open();
    }

    @Override
    public void onBackPressed() {
        // The controller exits fullscreen video, goes back in history or closes the page. Only
        // when no page is visible does the default handling finish the Activity.
        if (!webViewController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so a broadcast cannot arrive while the Activity is being destroyed.
        unregisterReceiver(closeReceiver);
        // 系统返回等方式直接销毁时也发关闭事件
        webViewController.close();
        super.onDestroy();
    }
}
