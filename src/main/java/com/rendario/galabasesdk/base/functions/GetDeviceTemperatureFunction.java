/*
 * Returns the battery temperature in degrees Celsius as a string, or an empty string if reading it
 * throws.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 获取设备(电池)温度，单位摄氏度，如 "31.5"；读不到电池广播时为 "0.0"
 */
public class GetDeviceTemperatureFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            // 电池广播里的温度以0.1摄氏度为单位
            return String.valueOf(DeviceInfoUtil.getBatteryTemperature(activity) / 10f);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
