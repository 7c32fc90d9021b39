/*
 * Builds a JavaScript call from a function name and string arguments and runs it in a WebView.
 */
package com.rendario.galabasesdk.base.util;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Description: SDK 调用网页中的 JS 函数
 */
public class WebViewUtils {

    /**
     * 在网页中执行 functionName(args...)，参数按 JS 字符串传入。须在 UI 线程调用。
     */
    public static void dispatchEventToWeb(WebView webView, String functionName, String... args) {
        if (webView == null) {
            return;
        }
        // functionName is inserted as is, without escaping.
        StringBuilder script = new StringBuilder(functionName).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            // quote wraps each argument in double quotes with escaping, so fn with args a and b
            // gives fn("a","b"), and with no args gives fn().
            script.append(JSONObject.quote(args[i]));
        }
        script.append(')');
        // The null callback means the script's return value is dropped.
        webView.evaluateJavascript(script.toString(), null);
    }
}
