/*
 * Forwards a function name and parameter to the custom-function listener registered with the base
 * SDK manager. The instance call reads both from JSON and returns the listener's result, while the
 * static call lets other functions in this package send events and ignores the result.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            // getString throws when a key is absent, so both functionName and parameter are
            // required; a missing one is logged and "" is returned.
            String functionName = json.getString("functionName");
            String parameter = json.getString("parameter");
            if (GalaBaseSdkManager.getCustomFunctionListener() != null) {
                return GalaBaseSdkManager.getCustomFunctionListener().onEvent(functionName, parameter);
            } else {
                // Without a registered listener the call is only logged and falls through to
                // return "".
                GalaLogManager.LogE("CustomFunctionListener未初始化");
            }
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    /**
     * Ignores the listener's result and catches every exception, so a listener failure never
     * reaches the caller.
     */
    public static void call(String functionName, String parameter) {
        try {
            if (GalaBaseSdkManager.getCustomFunctionListener() != null) {
                GalaBaseSdkManager.getCustomFunctionListener().onEvent(functionName, parameter);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }
}
