/*
 * Returns the CPU temperature from DeviceInfoUtil as a string, or an empty string when reading it
 * throws.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 获取CPU温度，找不到温度数据时为 "0"
 */
public class GetCPUTemperatureFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            return String.valueOf(DeviceInfoUtil.getCPUTemperature());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // An empty string here means an exception occurred, unlike "0", which means no temperature
        // data was found.
        return "";
    }
}
