/*
 * Parses url, tag and the browser-fallback flag into a WebViewOptions object and hands it to the
 * shared WebViewManager on the UI thread, so call returns before the view opens.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewManager;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewOptions;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 在游戏画面上打开一个网页，data: {"url", "tag", "openInBrowserOnFail"}
 * 回调 on_base_call_back_new_web_open / close / send_data（由 WebViewHelper 发出）
 */
public class OpenNewWebFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, final Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            // url is required and throws if absent; tag defaults to an empty string and
            // openInBrowserOnFail defaults to false.
            final WebViewOptions options = new WebViewOptions(json.getString("url"), json.optString("tag"),
                    json.optBoolean("openInBrowserOnFail"));
            // Errors thrown inside this Runnable happen later on the UI thread, outside this try
            // block.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewManager.getInstance().open(activity, options);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
