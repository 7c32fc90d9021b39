/*
 * Starts one external logcat process that records only this app's process ID into rotating files
 * under the app's files directory. It then asks DeviceLogChecker whether the server wants that
 * directory uploaded.
 */
package com.rendario.galabasesdk.galalog.logcat;

import android.content.Context;
import android.os.Process;

import com.rendario.galabasesdk.galalog.logcat.online.DeviceLogChecker;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;

/**
 * 把本应用的 logcat 输出写入本地文件（由 logcat 按大小轮转），并检查服务器是否下发了定向日志上传任务
 */
public class LogcatManager {

    private static final String TAG = "Logcat";
    private static boolean started;

    private LogcatManager() {
    }

    /**
     * @param isRelease 正式环境只记录 Warning 及以上级别，测试环境记录全部级别
     */
    public static synchronized void init(Context context, boolean isRelease) {
        if (started) {
            return;
        }
        // Set before the exec attempt, so later calls do not retry a failed start. The device log
        // check still runs after a failure.
        started = true;
        File logDir = new File(context.getFilesDir(), "gala_logcat");
        logDir.mkdirs();
        try {
            // 每个文件 1024KB，保留 4 个历史文件
            Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid(),
                    "-f", new File(logDir, "logcat.log").getAbsolutePath(), "-r", "1024", "-n", "4",
                    isRelease ? "*:W" : "*:V"});
        } catch (Exception e) {
            GalaLogManager.e(TAG, "启动 logcat 记录失败", e);
        }
        DeviceLogChecker.check(context, logDir);
    }
}
