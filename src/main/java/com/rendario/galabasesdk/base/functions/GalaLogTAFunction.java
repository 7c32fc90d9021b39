/*
 * Reports a TA event from JSON data, choosing between two LogManagerHelper overloads by whether
 * the JSON has an eventName key; errors are logged and an empty string is returned.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * TA 事件：data 为 JSON；含 eventName 时按事件名与 ext 上报，否则整个 JSON 作为一个事件上报
 */
public class GalaLogTAFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("eventName")) {
                // optString yields an empty string when ext is absent, so an event with only
                // eventName is still sent.
                LogManagerHelper.getInstance().logTAFromPlatform(activity, json.getString("eventName"), json.optString("ext"));
            } else {
                // Without eventName the whole parsed object is passed on, leaving the event naming
                // to the helper.
                LogManagerHelper.getInstance().logTAFromPlatform(activity, json);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
