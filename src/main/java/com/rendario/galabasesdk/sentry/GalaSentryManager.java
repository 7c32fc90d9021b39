package com.rendario.galabasesdk.sentry;

import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * Sentry 崩溃上报接入点：初始化并保存用户/区服信息。
 * Sentry 的上报服务不在本构建中。
 */
public class GalaSentryManager {

    private static Context appContext;
    private static String userInfo = "";

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        GalaLogManager.LogD("GalaSentryManager:init");
    }

    public static void updateUserInfo(String roleId, String roleName, String zoneId, String zoneName) {
        userInfo = "roleId=" + roleId + ", roleName=" + roleName + ", zoneId=" + zoneId + ", zoneName=" + zoneName;
        GalaLogManager.LogD("GalaSentryManager:updateUserInfo " + userInfo);
    }
}
