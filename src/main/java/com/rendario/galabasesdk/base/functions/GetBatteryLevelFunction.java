/*
 * Returns the battery level from DeviceInfoUtil as a string, falling back to an empty string if
 * reading it throws.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 获取电量：0~1 之间的小数，如 "0.85"；读不到电池广播时为 "-1.0"
 */
public class GetBatteryLevelFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            return String.valueOf(DeviceInfoUtil.getBatteryLevel(activity));
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // Reached only on an exception, which is distinct from the "-1.0" value meaning no battery
        // broadcast.
        return "";
    }
}
