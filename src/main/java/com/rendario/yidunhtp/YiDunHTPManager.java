/*
 * The single instance is created when the class initializes, so getInstance needs no locking.
 * Neither method keeps state, and updateRoleInfo writes any null argument as the text null.
 */
package com.rendario.yidunhtp;

import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 网易易盾手游保护（反外挂）接入点：把初始化和当前角色信息写进日志。
 * 易盾的保护服务不在本构建中。
 */
public class YiDunHTPManager {

    private static final YiDunHTPManager instance = new YiDunHTPManager();

    public static YiDunHTPManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        GalaLogManager.LogD("YiDunHTPManager:init");
    }

    public void updateRoleInfo(String roleId, String roleName, String accountId, String zoneName, String zoneId) {
        String roleInfo = "roleId=" + roleId + ", roleName=" + roleName + ", accountId=" + accountId + ", zoneName=" + zoneName + ", zoneId=" + zoneId;
        GalaLogManager.LogD("YiDunHTPManager:updateRoleInfo " + roleInfo);
    }
}
