/*
 * Forwards the raw JSON data unchanged to LogManagerHelper.logFromUnity, which does the parsing
 * and dispatch by log type; failures are only logged, and an empty string is always returned.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 游戏日志交给日志系统：data 为 JSON（logWayType、logType、logContent、extraInfos，
 * logType 为 CheckUrl 时另有 checkUrl、socketHost、socketPort、pingCount、serverList、downloadTestUrl、shouldPublishProgress）
 */
public class GalaLogSubmitFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            // data is not validated here; any malformed field surfaces as an exception from the
            // helper and is caught below.
            LogManagerHelper.getInstance().logFromUnity(activity, data);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
