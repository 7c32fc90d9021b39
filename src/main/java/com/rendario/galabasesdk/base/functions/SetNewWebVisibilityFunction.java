/*
 * Shows or hides the web page registered under a tag. It parses tag and visible from the JSON data
 * and posts the change to the UI thread, where WebViewManager applies it.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 显示或隐藏 tag 对应的网页，data: {"tag", "visible"}
 */
public class SetNewWebVisibilityFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            final String tag = json.getString("tag");
            final boolean visible = json.getBoolean("visible");
            // Both fields are required; a missing tag or a missing or non-boolean visible throws
            // before anything is posted, and the error is only logged.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewManager.getInstance().setVisibility(tag, visible);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
