/*
 * Overlays a full-screen WebView on an Activity's existing content and manages its whole life.
 * open builds the view tree and loads the URL, close tears it down on the UI thread, and the back
 * key and page fullscreen video are routed through here. containerView and webView are set
 * together while a page is open; open, close, setVisibility, onBackPressed and onShowCustomView
 * check containerView first. customView and customViewCallback are set as a pair while page video
 * is fullscreen.
 */
package com.rendario.galabasesdk.base.ui.commonWeb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * Description: 盖在游戏画面上的一个 WebView：打开、关闭、显示隐藏、返回键和网页全屏视频。
 * 除 close 外都在 UI 线程调用。
 */
public class WebViewController {

    /**
     * Stage callbacks. If the WebView cannot be created, onInitError is the only call. Otherwise
     * open calls onInitWebView, onViewCreated and onOpened in that order, and onClosed comes after
     * the view is destroyed.
     */
    public interface WebViewEventListener {
        void onInitWebView(WebView webView);

        void onInitError();

        void onOpened();

        void onClosed();

        void onViewCreated(ViewGroup viewGroup, String url);
    }

    private final Activity activity;
    private final WebViewOptions webViewOptions;
    private WebViewEventListener webViewEventListener;

    private ViewGroup containerView;
    private WebView webView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public WebViewController(Activity activity, WebViewOptions options) {
        this.activity = activity;
        this.webViewOptions = options;
    }

    public void setWebViewEventListener(WebViewEventListener listener) {
        this.webViewEventListener = listener;
    }

    public void open() {
        // The page is already open, so a second open does nothing and the listener callbacks are
        // not repeated.
        if (containerView != null) {
            return;
        }
        try {
            // If creation throws, containerView stays null and no view is added, so a later open
            // can try again.
            webView = new WebView(activity);
        } catch (Throwable t) {
            // 系统 WebView 缺失或正在升级时会抛异常
            GalaLogManager.e(t);
            if (webViewEventListener != null) {
                webViewEventListener.onInitError();
            }
            return;
        }
        containerView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.gala_web_view_container, null);
        // Index 0 puts the WebView below any child the inflated layout already has and below a
        // fullscreen video view added later.
        containerView.addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // addContentView stacks the container over the Activity's current content instead of
        // replacing it.
        activity.addContentView(containerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // onInitWebView runs before loadUrl, so settings, JavaScript interfaces and clients set
        // there already apply to the first page.
        if (webViewEventListener != null) {
            webViewEventListener.onInitWebView(webView);
            webViewEventListener.onViewCreated(containerView, webViewOptions.getUrl());
        }
        webView.loadUrl(webViewOptions.getUrl());
        // onOpened fires once loading has been started, not when the page finishes.
        if (webViewEventListener != null) {
            webViewEventListener.onOpened();
        }
    }

    /**
     * 网页的 GalaJs.closeWeb 在 JS 线程调用，这里切回 UI 线程
     */
    public void close() {
        // runOnUiThread runs closeView at once when called on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeView();
            }
        });
    }

    private void closeView() {
        // This guard makes repeated close calls harmless, for example one from the page and a
        // later one from onDestroy.
        if (containerView == null) {
            return;
        }
        // Fullscreen video is dismissed first, so its callback is told before the container goes
        // away.
        onHideCustomView();
        ((ViewGroup) containerView.getParent()).removeView(containerView);
        webView.destroy();
        // Clearing both fields lets open build a fresh view again on the same controller.
        containerView = null;
        webView = null;
        if (webViewEventListener != null) {
            webViewEventListener.onClosed();
        }
    }

    public void setVisibility(boolean visible) {
        if (containerView != null) {
            containerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 返回键：先退出全屏视频，再网页后退，最后关闭网页；网页未显示时不处理
     */
    public boolean onBackPressed() {
        // Returning false when nothing is shown or the page is hidden leaves the key to the
        // caller's own handling.
        if (containerView == null || containerView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (customView != null) {
            onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Closing goes through close so it runs on the UI thread; the key is still reported as
            // handled.
            close();
        }
        return true;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebViewOptions getWebViewOptions() {
        return webViewOptions;
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // With no page open there is nowhere to show the view, so the page is told at once that
        // fullscreen has ended.
        if (containerView == null) {
            callback.onCustomViewHidden();
            return;
        }
        // Only one fullscreen view is shown at a time: an older one is removed and its callback
        // notified first.
        onHideCustomView();
        customView = view;
        customViewCallback = callback;
        // Added last, the video view lies above the WebView at index 0 and fills the container.
        containerView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        containerView.removeView(customView);
        // customView is cleared before the callback runs, so if the callback leads back into this
        // method it returns at the guard.
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
