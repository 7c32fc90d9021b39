/*
 * Reads the SharedPreferences string stored under the key in data through SharedPreferenceManager,
 * with an empty string as the default for a missing key.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;

/**
 * 从SharedPreferences中取数据
 * data 为键（与网页的 getCacheString 相同），未存过时返回 ""
 */
public class PrefsGetStringFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        return SharedPreferenceManager.getString(data, "", activity);
    }
}
