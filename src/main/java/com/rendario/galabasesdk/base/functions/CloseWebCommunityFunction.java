/*
 * Asks the web community page to close by sending a broadcast that WebviewActivity listens for,
 * and returns an empty string without waiting.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Intent;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.ui.webCommunity.WebviewActivity;

/**
 * 关闭网页社区：广播给 WebviewActivity，它关闭后发 on_base_call_back_web_community_close
 */
public class CloseWebCommunityFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        // The action is this app's package name followed by WebviewActivity.ACTION_CLOSE, so it
        // must match how the receiver registers its filter.
        Intent intent = new Intent(activity.getPackageName() + WebviewActivity.ACTION_CLOSE);
        // Restricting the intent to this package keeps the broadcast from reaching receivers in
        // other apps.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
        return "";
    }
}
