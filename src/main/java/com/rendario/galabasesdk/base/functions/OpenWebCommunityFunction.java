/*
 * Opens the community page url in the in-app web activity with the community open and close event
 * names.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.ui.webCommunity.WebviewActivity;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 打开网页社区，data: 社区页面的 url
 * 回调 on_base_call_back_web_community_open / close
 */
public class OpenWebCommunityFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            WebviewActivity.open(activity, data, "on_base_call_back_web_community_open", "on_base_call_back_web_community_close");
        } catch (Exception e) {
            // A failure here is only logged; unlike the internal browser function, no external
            // browser is tried.
            GalaLogManager.e(e);
        }
        return "";
    }
}
