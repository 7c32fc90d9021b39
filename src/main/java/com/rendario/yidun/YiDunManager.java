/*
 * Holds one process-wide instance, created on the first getInstance call under double-checked
 * locking. The instance field and token are volatile, so a value written on one thread is seen by
 * readers on others. refreshToken only logs the current token and never changes it.
 */
package com.rendario.yidun;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 网易易盾设备标识(反作弊) 模块。易盾SDK不在本构建中：这里保存它给出的设备 token，
 * 没有SDK时 token 为空串，刷新请求也得不到新 token。
 */
public class YiDunManager {
    private static volatile YiDunManager instance;
    private volatile String token = "";

    public static YiDunManager getInstance() {
        if (instance == null) {
            synchronized (YiDunManager.class) {
                if (instance == null) {
                    instance = new YiDunManager();
                }
            }
        }
        return instance;
    }

    private YiDunManager() {
    }

    public String getToken() {
        return token;
    }

    /**
     * 请求新 token，由易盾SDK异步给出
     */
    public void refreshToken() {
        GalaLogManager.LogD("易盾SDK不在本构建中，token 保持: " + token);
    }
}
