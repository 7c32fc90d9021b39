/*
 * Immutable set of the URL, tag and browser-fallback choice that a common WebView page is opened
 * with, all fixed at construction.
 */
package com.rendario.galabasesdk.base.ui.commonWeb;

/**
 * Description: 通用 WebView 的打开参数
 */
public class WebViewOptions {
    /**
     * Passed unchanged to loadUrl by WebViewController.open.
     */
    private final String url;
    // 游戏用来区分网页实例的标识，网页发数据时以 tag{#}data 回传
    private final String tag;
    // WebView 初始化失败时是否改用外部浏览器打开
    private final boolean openInBrowserOnFail;

    public WebViewOptions(String url, String tag, boolean openInBrowserOnFail) {
        this.url = url;
        this.tag = tag;
        this.openInBrowserOnFail = openInBrowserOnFail;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public boolean isOpenInBrowserOnFail() {
        return openInBrowserOnFail;
    }
}
