/*
 * Crash-reporting entry points that only write debug logs: init logs a marker, and updateUserInfo
 * logs the role and zone fields.
 */
package com.rendario.galabasesdk.sentry;

import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * Sentry 崩溃上报接入点：把初始化和用户/区服信息写进日志。
 * Sentry 的上报服务不在本构建中。
 */
public class GalaSentryManager {

    public static void init(Context context) {
        GalaLogManager.LogD("GalaSentryManager:init");
    }

    public static void updateUserInfo(String roleId, String roleName, String zoneId, String zoneName) {
        // Null arguments appear as "null" in the log line instead of causing an error.
        String userInfo = "roleId=" + roleId + ", roleName=" + roleName + ", zoneId=" + zoneId + ", zoneName=" + zoneName;
        GalaLogManager.LogD("GalaSentryManager:updateUserInfo " + userInfo);
    }
}
