/*
 * Looks up the version name of the app whose package name arrives in data and returns it as a
 * string; a null result or any thrown exception is turned into an empty string instead.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * data 为包名，返回该应用的版本名；未安装时为空串
 */
public class GetVersionInfoByPackageNameFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            String versionName = ApplicationInfoUtil.getAppVersionName(activity, data);
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
