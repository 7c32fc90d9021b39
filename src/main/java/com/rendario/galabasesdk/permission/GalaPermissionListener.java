/*
 * Callback receiving one integer result from a runtime permission request.
 */
package com.rendario.galabasesdk.permission;

/**
 * 权限申请结果：GalaPermissionManager.PERMISSION_GRANTED / PERMISSION_NOT_GRANTED
 */
public interface GalaPermissionListener {
    void onResult(int result);
}
