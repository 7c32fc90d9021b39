/*
 * Closes the web page registered under the tag given as data by calling WebViewManager.close on
 * the UI thread, returning an empty string immediately.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewManager;

/**
 * 关闭 tag 对应的网页，data: tag
 */
public class CloseNewWebFunction implements GalaSdkIFunction {
    @Override
    public Object call(final String data, Activity activity) {
        // Views may only be changed on the UI thread, so the close is posted there and runs after
        // call has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewManager.getInstance().close(data);
            }
        });
        return "";
    }
}
