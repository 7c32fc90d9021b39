/*
 * Logs a marker through CustomFunction and stops the shared NetworkStateManager monitoring for
 * this activity, ignoring data.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.network.NetworkStateManager;

public class StopNetworkMonitoringFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        CustomFunction.call("firebase_crashlytics_log", "结束网络监听");
        // 停止网络监听
        NetworkStateManager.getInstance().stopMonitoring(activity);
        // The empty string is returned whether or not monitoring was running.
        return "";
    }
}
