/*
 * An eager singleton whose setUserId only writes the given id to the debug log under the
 * AdMobManager tag.
 */
package com.rendario.galabasesdk.admob;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * AdMob 广告模块。Google 移动广告 SDK 不在本构建内：激励视频服务端校验用的用户 id 只写进日志。
 */
public class AdMobManager {
    private static final String TAG = "AdMobManager";
    private static final AdMobManager INSTANCE = new AdMobManager();

    public static AdMobManager getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        GalaLogManager.d(TAG, "setUserId: " + userId);
    }
}
