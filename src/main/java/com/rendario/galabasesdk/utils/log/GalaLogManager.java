/*
 * Thin gate over android.util.Log: every method ends in a level call that prints only while the
 * static switch is on, and setLogSwitch flips that switch at runtime. The Throwable overloads turn
 * the full stack trace into text and log it as an error under TAG.
 */
package com.rendario.galabasesdk.utils.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDK 日志工具：输出到 logcat，受日志开关控制（开关来自 SDK 配置 gala_base_log_switch，
 * 或启动链接参数 log_switch=true）。LogD/LogI/LogW/LogE 使用固定 TAG。
 */
public class GalaLogManager {

    public static final String TAG = "GalaLogManager";

    /**
     * volatile, so a switch change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean logSwitch = false;

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void d(String tag, String msg) {
        if (logSwitch) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (logSwitch) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (logSwitch) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logSwitch) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (logSwitch) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }

    public static void e(Throwable t) {
        // Stack traces are dropped too while the switch is off, since this call funnels into the
        // gated e(tag, msg).
        e(TAG, getThrowableStackTrace(t));
    }

    public static void logE(Throwable t) {
        e(t);
    }

    public static void LogD(String msg) {
        d(TAG, msg);
    }

    public static void LogI(String msg) {
        i(TAG, msg);
    }

    public static void LogW(String msg) {
        w(TAG, msg);
    }

    public static void LogE(String msg) {
        e(TAG, msg);
    }

    /**
     * 异常的完整堆栈文本（包括 cause）
     */
    public static String getThrowableStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
