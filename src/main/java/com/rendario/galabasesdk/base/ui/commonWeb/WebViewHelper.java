/*
 * Runs a configurable WebView through WebViewController and connects it to the game. A JavaScript
 * bridge named "GalaJs" lets the page close itself, read and write shared-preference strings,
 * share, send data to the game, and hide the placeholder. The chrome client handles fullscreen
 * video and file picking, and the web client records page starts, keeps http/https navigation
 * inside the view, and rejects SSL errors. The activity is held weakly, so every path that needs
 * it checks for null and stops. File picking needs the host activity to forward onActivityResult
 * here, which answers the stored WebView callback.
 */
package com.rendario.galabasesdk.base.ui.commonWeb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.functions.JumpAppFunction;
import com.rendario.galabasesdk.base.util.MediaFileChooser;
import com.rendario.galabasesdk.base.util.WebViewUtils;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.image.ImageDispose;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: WebView 业务处理
 */
@SuppressWarnings({"unused", "SameReturnValue"})
public class WebViewHelper {

    // Pending file chooser callbacks, one for the single-Uri form and one for the Uri-array form;
    // each is set when a chooser opens and set back to null once answered.
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    // Request code passed to the chooser and matched in onActivityResult to tell chooser results
    // from others.
    private final static int FILE_CHOOSER_REQUEST_CODE = 30001;

    // Event names sent to the game through GalaBaseSdkInteractionHelper when the web view opens,
    // closes, or the page sends data.
    private final String ON_BASE_CALL_BACK_WEB_OPEN = "on_base_call_back_new_web_open";
    private final String ON_BASE_CALL_BACK_WEB_CLOSE = "on_base_call_back_new_web_close";

    private final String ON_BASE_CALL_BACK_WEB_SEND_DATA = "on_base_call_back_new_web_send_data";

    protected final WebViewController webViewController;

    private final WeakReference<Activity> activityWeakReference;

    public WebViewHelper(Activity activity, WebViewController webViewController) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.webViewController = webViewController;
    }

    public WebViewHelper(Activity activity, WebViewOptions options) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.webViewController = new WebViewController(activity, options);
    }

    public void open() {
        webViewController.open();
    }

    public void close() {
        webViewController.close();
    }

    public void setVisibility(boolean visible) {
        this.webViewController.setVisibility(visible);
    }

    public boolean onBackPressed() {
        return webViewController.onBackPressed();
    }

    // Posts to the UI thread because WebView calls must run there. The call does nothing if the
    // activity is gone or the controller has no WebView yet. The event goes to the page's
    // "handleSdkEvent" function.
    public void unityCallWeb(final String eventName, final String eventData) {
        final WebView webView = webViewController.getWebView();
        final Activity activity = getActivity();
        if (activity == null || webView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewUtils.dispatchEventToWeb(webView, "handleSdkEvent", eventName, eventData);
            }
        });
    }

    protected Activity getActivity() {
        return activityWeakReference.get();
    }

    // 当前页面地址，页面开始加载时在 UI 线程记录，JS 线程读取
    private volatile String pageUrl;

    public void onPageStarted(String url) {
        pageUrl = url;
    }

    /**
     * 缓存读写只对游戏打开的站点开放：当前页面与打开的地址主机相同
     */
    private boolean isOpenedSite() {
        String url = pageUrl;
        String openedUrl = webViewController.getWebViewOptions().getUrl();
        if (url == null || openedUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String openedHost = Uri.parse(openedUrl).getHost();
        return host == null ? openedHost == null : host.equalsIgnoreCase(openedHost);
    }

    // Shared by the event listener, which creates and cancels the placeholder, and the JS bridge,
    // which hides it when the page asks.
    private final WebViewPlaceholderHelper webViewPlaceholderHelper = new WebViewPlaceholderHelper();

    protected class GalaWebViewEventListener implements WebViewController.WebViewEventListener {

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onInitWebView(WebView webView) {
            webView.setBackgroundColor(Color.WHITE);
            // JavaScript must be on for the GalaJs bridge to be reachable; the page calls
            // JavascriptSupport methods through window.GalaJs.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JavascriptSupport(), "GalaJs");
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Adds " Gala/WebView" to the default user agent so pages can tell they are running
            // inside this view.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Gala/WebView");
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new MyWebViewClient());
        }

        @Override
        public void onInitError() {
            // The fallback to an external browser happens only when the options ask for it;
            // otherwise an init failure is silent here.
            if (webViewController.getWebViewOptions().isOpenInBrowserOnFail()) {
                GalaLogManager.e("通用 WebView", "WebView 初始化异常，将跳转到外部浏览器打开");
                JumpAppFunction.JumpByBrowser(getActivity(), webViewController
                        .getWebViewOptions().getUrl());
            }
        }

        @Override
        public void onOpened() {
            GalaBaseSdkInteractionHelper.dispatchEventToGame(ON_BASE_CALL_BACK_WEB_OPEN);
        }

        @Override
        public void onClosed() {
            GalaBaseSdkInteractionHelper.dispatchEventToGame(ON_BASE_CALL_BACK_WEB_CLOSE);
            // Cancels the pending 5-second placeholder timeout so it cannot run after the view is
            // gone.
            webViewPlaceholderHelper.onClosed();
        }

        @Override
        public void onViewCreated(ViewGroup viewGroup, String url) {
            webViewPlaceholderHelper.onViewCreate(viewGroup, url);
        }
    }

    // Methods marked @JavascriptInterface are called by WebView on a background thread, not the UI
    // thread. This is why pageUrl is volatile and why placeholder hiding is posted to the main
    // looper.
    public class JavascriptSupport {
        private static final String GALAJS_GETCACHESTRING = "GALAJS_GETCACHESTRING";
        private static final String GALAJS_SETCACHESTRING = "GALAJS_SETCACHESTRING";
        private static final String GALAJS_CLOSEWEB = "GALAJS_CLOSEWEB";
        private static final String GALAJS_SHARE = "GALAJS_SHARE";
        private static final String GALAJS_SENDDATA = "GALAJS_SENDDATA";
        // h5 加载成功，隐藏占位图
        private static final String GALAJS_HIDE_PLACEHOLDER = "GALAJS_HIDE_PLACEHOLDER";

        @JavascriptInterface
        public void closeWeb() {
            close();
        }

        @JavascriptInterface
        public String jsSupport(String functionName, String data) {
            GalaLogManager.LogI("Called jsSupport, functionName: " + functionName + ", data: " + data);

            switch (functionName) {
                case GALAJS_CLOSEWEB:
                    close();
                    break;
                case GALAJS_GETCACHESTRING: {
                    Activity activity = getActivity();
                    if (activity == null || !isOpenedSite()) {
                        return "false";
                    }
                    GalaLogManager.LogD("webCommunity-getCacheString:key:" + data);
                    return SharedPreferenceManager.getString(data, "", activity);
                }
                case GALAJS_SETCACHESTRING: {
                    try {
                        // data must be a JSON object; each key is stored with its value as a
                        // string, for example {"lang":"en","lv":3} stores "en" and "3". Malformed
                        // JSON is only logged.
                        JSONObject jsonObject = new JSONObject(data);
                        Iterator<String> keys = jsonObject.keys();
                        Activity activity = getActivity();
                        if (activity == null || !isOpenedSite()) {
                            return "false";
                        }
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObject.getString(key);
                            GalaLogManager.LogD("webCommunity-setCacheString:" + "key:" + key + " value:" + value);
                            SharedPreferenceManager.putString(key, value, activity);
                        }
                    } catch (JSONException e) {
                        GalaLogManager.e(e);
                    }
                    break;
                }
                case GALAJS_SHARE: {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // All six fields are required; a missing one throws JSONException, which
                        // is logged, and nothing is shared.
                        final String shareWayType = jsonObject.getString("shareWayType");
                        final String shareType = jsonObject.getString("shareType");
                        String imageUrl = jsonObject.getString("imageUrl");
                        final String content = jsonObject.getString("content");
                        final String title = jsonObject.getString("title");
                        final String link = jsonObject.getString("link");
                        GalaLogManager.LogD("webCommunity-share" + "shareWayType:" + shareWayType + "shareType:" + shareType
                                + "imageUrl:" + imageUrl + "content:" + content + "title:" + title + "link:" + link);
                        // Any imageUrl containing "http" is downloaded first, and sharing happens
                        // later in the callback with the local path. If the download returns an
                        // empty path, nothing is shared. Other values are passed through as they
                        // are.
                        if (imageUrl.contains("http")) {
                            ImageDispose.downloadImage(imageUrl, new ImageDispose.ImageListener() {
                                @Override
                                public void onResult(String imagePath) {
                                    if (!TextUtils.isEmpty(imagePath)) {
                                        callBaseShare(shareWayType, shareType, imagePath, content, title, link);
                                    } else {
                                        Log.e("GalaLogManager", "web社区未正常分享！！");
                                    }
                                }
                            });
                        } else {
                            callBaseShare(shareWayType, shareType, imageUrl, content, title, link);
                        }
                    } catch (JSONException e) {
                        GalaLogManager.e(e);
                    }
                    break;
                }
                case GALAJS_HIDE_PLACEHOLDER:
                    webViewPlaceholderHelper.hidePlaceholder();
                    break;
                case GALAJS_SENDDATA:
                    // The game receives the options tag and the page data joined by "{#}", for
                    // example tag "news" and data "abc" become "news{#}abc".
                    GalaBaseSdkInteractionHelper.dispatchEventToGame(
                            ON_BASE_CALL_BACK_WEB_SEND_DATA,
                            TextUtils.join("{#}", new String[]{webViewController.getWebViewOptions().getTag(), data}));
                    break;
            }
            return "true";
        }

        /**
         * Repacks the fields into JSON and calls the SDK function registered under
         * "gala_base_sdk_share", passing the main activity from GalaContext rather than this
         * helper's activity.
         */
        private void callBaseShare(String shareWayType, String shareType, String imageUrl,
                                   String content, String title, String link) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shareWayType", shareWayType);
                jsonObject.put("shareType", shareType);
                jsonObject.put("title", title);
                jsonObject.put("content", content);
                jsonObject.put("imageUrl", imageUrl);
                jsonObject.put("link", link);
                GalaBaseSdkManager.getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_sdk_share")
                        .call(jsonObject.toString(), (Activity) GalaContext.mainActivityContext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 全屏视频与文件选择处理
     */
    protected class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The controller shows or hides the fullscreen video view; super is called first and
            // the controller does the view work.
            webViewController.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            webViewController.onHideCustomView();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openImageChooserActivity(null);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity(acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openImageChooserActivity(acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means this class now owns filePathCallback and must answer it later
            // in onActivityResult. Only the first accept type is passed to the chooser.
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity(fileChooserParams.getAcceptTypes()[0]);
            return true;
        }

        private void openImageChooserActivity(String acceptType) {
            // With no activity the chooser is never launched, and the stored callback stays
            // pending until another activity result clears it.
            Activity activity = getActivity();
            if (activity != null) {
                MediaFileChooser.chooseFileWithMimeType(activity, acceptType, FILE_CHOOSER_REQUEST_CODE);
            }
        }
    }

    protected class MyWebViewClient extends WebViewClient {

        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so WebView never handles navigation itself: http and https URLs
            // are loaded again in this same view, and any other scheme is dropped.
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records the new page URL, which isOpenedSite reads to gate cache access.
            WebViewHelper.this.onPageStarted(url);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                       SslError error) {
            // Both dialog buttons cancel the load, so an SSL error always stops the page. The
            // message is chosen from the primary error, for example SSL_EXPIRED gives "The
            // certificate has expired. The page can't be opened safely."; other codes keep the
            // general text.
            Log.e("Ssl Error:", handler.toString() + "error:" + error);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            AlertDialog dialog = builder.create();
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;

                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;

                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;

                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message = message.concat(" The page can't be opened safely.");

            dialog.setTitle("SSL Certificate Error");
            dialog.setMessage(message);
            // 证书无效时不继续加载
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            dialog.show();

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Load errors are only logged; the page is left as WebView shows it.
            Log.d("Failure Url :", failingUrl);
        }
    }


    // Must be forwarded from the host activity. For the chooser code, a Uri counts only with
    // RESULT_OK and non-null data; the result is marked as success or failure in MediaFileChooser,
    // and the page gets "CHOOSE_FILE_RESULT" with "true" or "false". The array callback is
    // answered first if set. Any other request code answers a pending callback with null, which
    // releases the page's chooser.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            Activity activity = getActivity();
            if (result == null) {
                if (activity != null) {
                    MediaFileChooser.markCurrentChooseTypeFailed(activity);
                }
            } else {
                if (activity != null) {
                    MediaFileChooser.markCurrentChooseTypeSuccess(activity);
                }
            }
            String isSuccess = String.valueOf(result != null);
            WebViewUtils.dispatchEventToWeb(webViewController.getWebView(), "CHOOSE_FILE_RESULT", isSuccess);
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
            return;
        }

        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

}
