/*
 * Shuts the app down: finishAffinity finishes this task's activities, then
 * ApplicationInfoUtil.killProcess ends the process, and the empty return value follows.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;

/**
 * 关闭应用：结束本任务的所有界面并结束进程
 */
public class CloseAPPFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        activity.finishAffinity();
        ApplicationInfoUtil.killProcess();
        return "";
    }
}
