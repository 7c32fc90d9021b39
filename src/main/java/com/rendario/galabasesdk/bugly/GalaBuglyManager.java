/*
 * Starts crash reporting when an app id is configured, and after that tags reports with the role
 * id. Both steps do nothing when no id is configured.
 */
package com.rendario.galabasesdk.bugly;

import android.content.Context;
import android.text.TextUtils;

import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 腾讯 Bugly 崩溃上报：以 SDK 配置 gala_base_bugly_appid 初始化，进服时设置用户 id（角色 id）。
 * 未配置 appid 时不初始化。
 */
public class GalaBuglyManager {

    private static boolean initialized;

    public static void init(Context context) {
        String appId = FileUtil.readSDKPropertyInfo(context, "gala_base_bugly_appid");
        // The value unknow is treated the same as a missing id.
        if (TextUtils.isEmpty(appId) || "unknow".equals(appId)) {
            GalaLogManager.LogD("GalaBuglyManager: 未配置 gala_base_bugly_appid，不初始化 Bugly");
            return;
        }
        CrashReport.initCrashReport(context.getApplicationContext(), appId, false);
        // Set only after init, so updateUserInfo is skipped unless reporting is running.
        initialized = true;
    }

    public static void updateUserInfo(String roleId) {
        if (initialized) {
            CrashReport.setUserId(roleId);
        }
    }
}
