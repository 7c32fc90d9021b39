/*
 * Opens the url in data in the SDK's in-app web activity and passes along the web view open and
 * close event names.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.ui.webCommunity.WebviewActivity;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 应用内浏览器打开网页，data: url；打不开时用外部浏览器
 * 回调 on_base_call_back_web_view_open / close
 */
public class OpenInternalBrowserFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            WebviewActivity.open(activity, data, "on_base_call_back_web_view_open", "on_base_call_back_web_view_close");
        } catch (Exception e) {
            GalaLogManager.e(e);
            // Only an exception thrown by open itself triggers the external browser fallback,
            // using the same url.
            JumpAppFunction.JumpByBrowser(activity, data);
        }
        return "";
    }
}
