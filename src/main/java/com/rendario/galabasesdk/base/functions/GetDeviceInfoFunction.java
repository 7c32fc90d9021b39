/*
 * Builds a JSON string describing the device and this app, with brand, model, OS release and API
 * level, CPU name and model, app name, version name, version code and target SDK version, from
 * DeviceInfoUtil, ApplicationInfoUtil and Build.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.os.Build;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 获取设备信息：品牌、型号、系统版本、CPU 及本应用信息的 JSON 串
 */
public class GetDeviceInfoFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        JSONObject json = new JSONObject();
        // Keys are added in order; if one lookup throws, the keys already added are kept and the
        // rest are missing from the returned JSON.
        try {
            json.put("DevBrand", DeviceInfoUtil.getDeviceBrand());
            json.put("DevModel", DeviceInfoUtil.getSystemModel());
            json.put("SysVersion", Build.VERSION.RELEASE);
            // SdkInt is the numeric API level, while SysVersion is the release string from
            // Build.VERSION.RELEASE.
            json.put("SdkInt", Build.VERSION.SDK_INT);
            json.put("CPU", DeviceInfoUtil.getCpuName());
            json.put("CpuModel", DeviceInfoUtil.getCpuModel());
            json.put("AppName", ApplicationInfoUtil.getAppName(activity));
            json.put("AppVersionName", ApplicationInfoUtil.getAppVersionName(activity));
            json.put("AppVersionCode", DeviceInfoUtil.getVersionCode(activity));
            json.put("TargetSdkVersion", ApplicationInfoUtil.getTargetSdkVersion(activity));
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return json.toString();
    }
}
