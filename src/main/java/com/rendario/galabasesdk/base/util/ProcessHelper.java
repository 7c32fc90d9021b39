/*
 * Reads this process's name once in init and decides whether it is the main process. Until init
 * runs, the getters return an empty name and true.
 */
package com.rendario.galabasesdk.base.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 记录当前进程名，判断是否为主进程
 */
public class ProcessHelper {

    private static String processName = "";
    private static boolean mainProcess = true;

    public static void init(Application application) {
        processName = readProcessName(application);
        // 取不到进程名时按主进程处理
        mainProcess = TextUtils.isEmpty(processName) || processName.equals(application.getPackageName());
        GalaLogManager.LogD("ProcessHelper: 进程名=" + processName + ", 主进程=" + mainProcess);
    }

    public static String getProcessName() {
        return processName;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    private static String readProcessName(Context context) {
        // Application.getProcessName exists from API 28; older versions read the name through
        // ApplicationInfoUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return ApplicationInfoUtil.getAppProcessName(context);
    }
}
