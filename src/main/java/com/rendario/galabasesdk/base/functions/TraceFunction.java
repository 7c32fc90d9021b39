/*
 * Passes any non-empty text from the game to TraceLogManager under the "trace" category. Null or
 * empty data is dropped silently, and the result is always an empty string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.TraceLogManager;

/**
 * 跟踪用户操作：游戏传来的操作记录（任意文本）记入 "trace" 跟踪日志，与支付打点同一类别。
 */
public class TraceFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        if (!TextUtils.isEmpty(data)) {
            TraceLogManager.trace("trace", data);
        }
        return "";
    }
}
