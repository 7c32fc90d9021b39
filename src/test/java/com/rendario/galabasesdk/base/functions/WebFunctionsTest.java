/*
 * Drives the SDK's web features through the same function.call entry points the game uses, on a
 * Robolectric activity. It covers the tagged in-game WebView: opening, closing, visibility, calls
 * from the game into the page, page data sent to the game, the page cache, certificate errors,
 * file choosing and the back key. It also covers the web community and internal browser activities
 * and the store rating page. Each test inspects the WebView through Robolectric shadows and reads
 * events through UnityEventLog as "name{#}data" strings. Every test that opens the "shop" tag
 * leaves it closed, by a close call or by the back key.
 */
package com.rendario.galabasesdk.base.functions;

import static com.rendario.galabasesdk.base.GalaBaseSdkManager.getGalaBaseSdkManagerInstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewHelper;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewManager;
import com.rendario.galabasesdk.base.ui.webCommunity.WebviewActivity;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

/**
 * 通用 WebView（open/close/visibility/unity call web）与网页社区，按 Unity 的方式调用 function.call
 */
@RunWith(RobolectricTestRunner.class)
public class WebFunctionsTest {

    private Activity game;
    private UnityEventLog log;

    @Before
    public void setUp() {
        // Made before each test's calls, so events() lists only that test's events and index 0 can
        // be its first event.
        log = new UnityEventLog();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<String> events() {
        return log.all();
    }

    /**
     * Locates the WebView through the placeholder view shown with it and takes child 0 of the
     * placeholder's parent. It returns null when no placeholder is present.
     */
    private static WebView webViewOf(Activity activity) {
        View placeholder = activity.findViewById(R.id.placeholderView);
        return placeholder == null ? null : (WebView) ((ViewGroup) placeholder.getParent()).getChildAt(0);
    }

    private WebView openWeb(String tag) {
        // Opening returns the empty string. The JSON is built by hand, so a tag containing a quote
        // would break it.
        assertEquals("", getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_open_new_web").call("{\"url\":\"http://127.0.0.1/page\",\"tag\":\"" + tag + "\"}", game));
        return webViewOf(game);
    }

    @Test
    public void openNewWeb_loadsUrlAndSendsOpenEvent() {
        WebView webView = openWeb("shop");
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
        // The open event carries no data, so the message ends right after the separator.
        assertEquals("on_base_call_back_new_web_open{#}", events().get(0));
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_new_web").call("shop", game);
    }

    @Test
    public void pageSendData_reachesGameAsTagData() {
        WebView webView = openWeb("shop");
        // The page's JavaScript interface is registered as GalaJs. Calling jsSupport directly acts
        // as the page would.
        WebViewHelper.JavascriptSupport js = (WebViewHelper.JavascriptSupport) shadowOf(webView).getJavascriptInterface("GalaJs");
        assertEquals("true", js.jsSupport("GALAJS_SENDDATA", "{\"item\":7}"));
        // Page data reaches the game as the tag, the separator, then the JSON exactly as the page
        // sent it.
        assertTrue(events().contains("on_base_call_back_new_web_send_data{#}shop{#}{\"item\":7}"));
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_new_web").call("shop", game);
    }

    @Test
    public void pageCache_onlyForTheOpenedSite_badCertificateNotLoaded() {
        WebView webView = openWeb("shop");
        WebViewHelper.JavascriptSupport js = (WebViewHelper.JavascriptSupport) shadowOf(webView).getJavascriptInterface("GalaJs");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // onPageStarted is called by hand to set the current page. A fragment after # still counts
        // as the opened site, so the cache accepts the token.
        client.onPageStarted(webView, "http://127.0.0.1/page#/shop", null);
        assertEquals("true", js.jsSupport("GALAJS_SETCACHESTRING", "{\"token\":\"t-1\"}"));
        assertEquals("t-1", js.jsSupport("GALAJS_GETCACHESTRING", "token"));
        // 点链接到了别的站点
        client.onPageStarted(webView, "http://other.example/page", null);
        // On another host, both reading and writing the cache answer "false". Returning to the
        // opened URL brings "t-1" back, so leaving the site did not erase it.
        assertEquals("false", js.jsSupport("GALAJS_GETCACHESTRING", "token"));
        assertEquals("false", js.jsSupport("GALAJS_SETCACHESTRING", "{\"token\":\"x\"}"));
        client.onPageStarted(webView, "http://127.0.0.1/page", null);
        assertEquals("t-1", js.jsSupport("GALAJS_GETCACHESTRING", "token"));

        // A one-element array lets the anonymous handler record which method ran.
        final String[] handled = {""};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                handled[0] = "proceed";
            }

            @Override
            public void cancel() {
                handled[0] = "cancel";
            }
        };
        // An untrusted certificate makes the client show a dialog. Clicking its positive button
        // and idling the main looper ends in cancel, so the page is not loaded.
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("127.0.0.1", "self", new Date(), new Date()), "https://127.0.0.1/page"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", handled[0]);
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_new_web").call("shop", game);
    }

    @Test
    public void unityCallWeb_callsHandleSdkEventInPage() {
        WebView webView = openWeb("shop");
        // The event data contains a single quote. The expected script shows it passed unchanged
        // inside double quotes.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_unity_call_web").call("{\"tag\":\"shop\",\"eventName\":\"coins\",\"eventData\":\"it's 5\"}", game);
        assertEquals("handleSdkEvent(\"coins\",\"it's 5\")", shadowOf(webView).getLastEvaluatedJavascript());
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_new_web").call("shop", game);
    }

    @Test
    public void closeNewWeb_removesViewAndSendsCloseEvent() {
        openWeb("shop");
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_new_web").call("shop", game);
        assertNull(game.findViewById(R.id.placeholderView));
        // Index 1, because the open event is at index 0.
        assertEquals("on_base_call_back_new_web_close{#}", events().get(1));
        // 已关闭的 tag 再关不再发事件
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_new_web").call("shop", game);
        assertEquals(2, events().size());
    }

    @Test
    public void backKey_onlyTakenByVisibleWeb() {
        openWeb("shop");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The down and up events are both checked, since a back press arrives as that pair. While
        // the web is hidden, the manager takes neither.
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_set_new_web_visibility").call("{\"tag\":\"shop\",\"visible\":false}", game);
        assertFalse(WebViewManager.getInstance().dispatchKeyEvent(down));
        assertFalse(WebViewManager.getInstance().dispatchKeyEvent(up));
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_set_new_web_visibility").call("{\"tag\":\"shop\",\"visible\":true}", game);
        // Once the web is shown again, the manager takes both events.
        assertTrue(WebViewManager.getInstance().dispatchKeyEvent(down));
        assertTrue(WebViewManager.getInstance().dispatchKeyEvent(up));
        // 网页不能后退时返回键关闭网页
        assertNull(game.findViewById(R.id.placeholderView));
    }

    @Test
    public void webCommunity_opensAndClosesFromOutside() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_open_web_community").call("http://127.0.0.1/community", game);
        // The community is a separate activity. The intent the game started is used to build it
        // with Robolectric, since nothing launches it in a unit test.
        Intent intent = shadowOf(game).getNextStartedActivity();
        WebviewActivity community = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/community", shadowOf(webViewOf(community)).getLastLoadedUrl());
        assertEquals("on_base_call_back_web_community_open{#}", events().get(0));

        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_web_community").call("", game);
        // Idling lets work posted to the main thread run before finishing and the close event are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(community.isFinishing());
        assertEquals("on_base_call_back_web_community_close{#}", events().get(1));
    }

    @Test
    public void fileChooser_resultReachesPage_failureSwitchesPicker() {
        WebView webView = openWeb("shop");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // An array wrapper lets the callback hand back the chosen URIs.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        // Minimal parameters: single-file open mode, images only, no capture, and a null intent
        // from createIntent.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };

        chrome.onShowFileChooser(webView, callback, params);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        // The result is routed through LifecycleManager, as the activity would forward it, using
        // the same request code for both attempts. A cancelled result tells the page "false".
        LifecycleManager.getInstance().onActivityResult(game, 30001, Activity.RESULT_CANCELED, null);
        assertEquals("CHOOSE_FILE_RESULT(\"false\")", shadowOf(webView).getLastEvaluatedJavascript());

        // 这种方式失败过，下次换一种
        chrome.onShowFileChooser(webView, callback, params);
        // After the failed attempt, the next chooser starts ACTION_PICK. A successful result's
        // data URI is passed to the page's ValueCallback.
        assertEquals(Intent.ACTION_PICK, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        LifecycleManager.getInstance().onActivityResult(game, 30001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", chosen[0][0].toString());
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_close_new_web").call("shop", game);
    }

    @Test
    public void openInternalBrowser_loadsUrlAndSendsOpenEvent() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_open_internal_browser").call("http://127.0.0.1/help", game);
        // Like the community, the internal browser is a WebviewActivity built from the intent the
        // game activity started.
        WebviewActivity browser = Robolectric.buildActivity(WebviewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1/help", shadowOf(webViewOf(browser)).getLastLoadedUrl());
        assertEquals("on_base_call_back_web_view_open{#}", events().get(0));
    }

    @Test
    public void evaluateInApp_opensStorePage() {
        getGalaBaseSdkManagerInstance().getGalaBaseSdkFunction("gala_base_evaluate_inapp").call("com.example.game", game);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The argument is a package name, which is opened as a market: URI in an ACTION_VIEW
        // intent.
        assertEquals("market://details?id=com.example.game", store.getDataString());
    }
}
