/*
 * Keeps one WebViewHelper per tag, in opening order, so the game can open, close, show or hide a
 * page and send it events by tag. Opening a tag that is in use closes the old page first. A page
 * leaves the map when its controller reports it closed. The back key goes to the most recently
 * opened page first, and activity results go to every open page.
 */
package com.rendario.galabasesdk.base.ui.commonWeb;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 按 tag 管理游戏内打开的通用 WebView，并把返回键和文件选择结果交给它们。
 * 只在 UI 线程使用。
 */
public class WebViewManager extends AbstractLifecycleObserver {

    private static volatile WebViewManager instance;

    // 按打开顺序保存，最后一个在最上层
    private final Map<String, WebViewHelper> webViewHelpers = new LinkedHashMap<>();

    public static WebViewManager getInstance() {
        if (instance == null) {
            synchronized (WebViewManager.class) {
                if (instance == null) {
                    instance = new WebViewManager();
                    // Registered once, when the single instance is created, so that activity
                    // results reach onActivityResult.
                    LifecycleManager.getInstance().addLifecycleObserver(instance);
                }
            }
        }
        return instance;
    }

    public void open(Activity activity, WebViewOptions options) {
        final String tag = options.getTag();
        // Closes any page already under this tag before the new helper takes its place.
        close(tag);
        final WebViewHelper webViewHelper = new WebViewHelper(activity, options);
        webViewHelper.webViewController.setWebViewEventListener(webViewHelper.new GalaWebViewEventListener() {
            @Override
            public void onClosed() {
                // 网页自己关闭（GalaJs.closeWeb）时也移出管理
                if (webViewHelpers.get(tag) == webViewHelper) {
                    webViewHelpers.remove(tag);
                }
                super.onClosed();
            }
        });
        // For a key still in the map, LinkedHashMap keeps its old position. The entry moves to the
        // end only if the close above already removed it.
        webViewHelpers.put(tag, webViewHelper);
        webViewHelper.open();
    }

    public void close(String tag) {
        WebViewHelper webViewHelper = webViewHelpers.get(tag);
        if (webViewHelper != null) {
            webViewHelper.close();
        }
    }

    public void setVisibility(String tag, boolean visible) {
        WebViewHelper webViewHelper = webViewHelpers.get(tag);
        if (webViewHelper != null) {
            webViewHelper.setVisibility(visible);
        }
    }

    public void unityCallWeb(String tag, String eventName, String eventData) {
        WebViewHelper webViewHelper = webViewHelpers.get(tag);
        if (webViewHelper != null) {
            webViewHelper.unityCallWeb(eventName, eventData);
        }
    }

    // 按下时网页处理了返回键，抬起也不再交给游戏
    private boolean backKeyTaken;

    /**
     * 返回键（按下时）交给最上层的网页，网页处理了则返回 true
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            backKeyTaken = false;
            // Takes a snapshot, because a page handling the key may close and be removed from the
            // map during the loop.
            ArrayList<WebViewHelper> helpers = new ArrayList<>(webViewHelpers.values());
            // Walks back from the last-opened page and stops at the first one that handles the
            // key. With A then B open, B is asked first, and A only if B returns false.
            for (int i = helpers.size() - 1; i >= 0 && !backKeyTaken; i--) {
                backKeyTaken = helpers.get(i).onBackPressed();
            }
        }
        // For ACTION_UP this returns the value saved at the matching ACTION_DOWN. A release whose
        // press went to a page is therefore not passed to the game either.
        return backKeyTaken;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Iterates over a copy, so a helper closing while it handles the result does not disturb
        // the loop.
        for (WebViewHelper webViewHelper : new ArrayList<>(webViewHelpers.values())) {
            webViewHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
