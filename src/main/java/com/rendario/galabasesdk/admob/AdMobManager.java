package com.rendario.galabasesdk.admob;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * AdMob 广告模块。Google 移动广告 SDK 不在本构建内：只保存激励视频服务端校验用的用户 id。
 */
public class AdMobManager {
    private static final String TAG = "AdMobManager";
    private static final AdMobManager INSTANCE = new AdMobManager();
    private String userId;

    public static AdMobManager getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        GalaLogManager.d(TAG, "setUserId: " + userId);
    }
}
