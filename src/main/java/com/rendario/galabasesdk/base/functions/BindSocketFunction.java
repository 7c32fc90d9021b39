/*
 * Binds a socket descriptor to a network type, both read from JSON, returning "true" once the bind
 * call completes and "" when a field is missing or any exception is thrown.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.network.NetworkStateManager;

import org.json.JSONObject;

public class BindSocketFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            // The raw payload is logged before parsing, so malformed input is still recorded.
            CustomFunction.call("firebase_crashlytics_log", "绑定socket：" + data);
            JSONObject json = new JSONObject(data);
            int networkType = json.optInt("networkType",-1);
            int fd = json.optInt("fd",-1);
            // -1 marks an absent or non-integer key; for example {"networkType":1} has no fd, so
            // nothing is bound and "" is returned.
            if(networkType == -1 || fd == -1){
                return "";
            }
            NetworkStateManager.getInstance().bindSocket(networkType,fd);
            return "true";
        } catch (Exception e) {
            GalaLogManager.e(e);
            LogManager.platform().error("bindSocket 失败："+GalaLogManager.getThrowableStackTrace(e), "网络双通道");
        }
        return "";
    }
}
