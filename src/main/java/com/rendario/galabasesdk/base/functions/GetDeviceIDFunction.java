/*
 * Returns the device id from DeviceInfoUtil, turning a null result or an exception into an empty
 * string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 取设备id：AndroidId 的32位md5，取不到时返回空串
 */
public class GetDeviceIDFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            String deviceId = DeviceInfoUtil.getDeviceId(activity);
            // A null id is mapped to an empty string so the caller always receives a string.
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
