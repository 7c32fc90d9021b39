/*
 * Forwards an event from the game to the web page registered under a tag. The JSON is parsed on
 * the calling thread, and the call to WebViewManager is posted to the UI thread.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.base.ui.commonWeb.WebViewManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 游戏向网页发事件，网页的 handleSdkEvent(eventName, eventData) 收到。data: {"tag", "eventName", "eventData"}
 */
public class UnityCallWebFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            final String tag = json.getString("tag");
            final String eventName = json.getString("eventName");
            // tag and eventName are required, and a missing one aborts the call with only a log
            // entry; eventData defaults to an empty string.
            final String eventData = json.optString("eventData");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebViewManager.getInstance().unityCallWeb(tag, eventName, eventData);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
