/*
 * Returns the Wi-Fi band text from DeviceInfoUtil unchanged; data is ignored and no exception
 * handling is added here, so whatever that utility returns or throws passes straight through.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;

/**
 * 获取WIFI频率，如 "2.4GHz Wi-Fi"、"5.0GHz Wi-Fi"、"Not connected to Wi-Fi"，出错时为空串
 */
public class GetWifiFrequencyFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        return DeviceInfoUtil.getWifiFrequency(activity);
    }
}
