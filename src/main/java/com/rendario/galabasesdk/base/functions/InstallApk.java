/*
 * Starts the system install screen for the APK path in data and reports the outcome as the string
 * "true" or "false".
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Intent;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 安装APK
 * data 为本地 APK 文件路径；拉起系统安装界面返回 "true"，文件不存在或出错返回 "false"
 */
public class InstallApk implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            Intent intent = ApplicationInfoUtil.getInstallApk(activity, data);
            // A null intent is treated as a missing file: it is logged with the path and reported
            // as false, and nothing is started.
            if (intent == null) {
                GalaLogManager.e("InstallApk", "APK文件不存在: " + data);
                return "false";
            }
            // Any exception from starting the activity also ends in false.
            activity.startActivity(intent);
            return "true";
        } catch (Exception e) {
            GalaLogManager.e(e);
            return "false";
        }
    }
}
