/*
 * Gives each non-main process its own WebView data directory by setting a suffix derived from its
 * process name.
 */
package com.rendario.galabasesdk.base.util;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * Android 9 起，多个进程不能共用同一个 WebView 数据目录（否则崩溃于目录锁）。
 * 非主进程使用以进程名为后缀的独立目录，必须在创建任何 WebView 之前调用。
 */
public class WebViewDataDirLockHelper {

    public static void fix(Application application) {
        // Relies on ProcessHelper.init having run first; otherwise every process counts as main
        // and nothing is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ProcessHelper.isMainProcess()) {
            return;
        }
        // For example, package com.example.game and process com.example.game:push give :push,
        // which becomes _push after other characters are replaced.
        String suffix = ProcessHelper.getProcessName().replace(application.getPackageName(), "").replaceAll("[^A-Za-z0-9_]", "_");
        try {
            WebView.setDataDirectorySuffix(suffix);
            GalaLogManager.LogD("WebView 数据目录后缀: " + suffix);
        } catch (Exception e) {
            // 本进程已创建过 WebView 时无法再设置
            GalaLogManager.e(e);
        }
    }
}
