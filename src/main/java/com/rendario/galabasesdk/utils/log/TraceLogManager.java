/*
 * Routes trace messages straight to Log.i, or to the switch-gated GalaLogManager.d while tracing
 * is off.
 */
package com.rendario.galabasesdk.utils.log;

import android.util.Log;

/**
 * 关键流程（如支付）的跟踪打点。GalaBaseSdkConfig.initTraceSdk 打开后，打点不受日志开关限制
 * 输出到 logcat；打开之前按普通调试日志处理。
 */
public class TraceLogManager {

    private static volatile boolean traceOn = false;

    public static void setTraceOn(boolean on) {
        traceOn = on;
    }

    public static void trace(String tag, String msg) {
        if (traceOn) {
            Log.i(tag, String.valueOf(msg));
        } else {
            // In this branch the message appears at debug level, and only while the log switch is
            // on.
            GalaLogManager.d(tag, msg);
        }
    }
}
