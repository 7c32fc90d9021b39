/*
 * Returns whether Bluetooth is on as the string "true" or "false", taken from DeviceInfoUtil; any
 * exception goes to the caller.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;

/**
 * 获取蓝牙状态："true" 已开启，"false" 未开启或设备不支持蓝牙
 */
public class GetBluetoothStateFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        return String.valueOf(DeviceInfoUtil.getBlueToothStatus(activity));
    }
}
