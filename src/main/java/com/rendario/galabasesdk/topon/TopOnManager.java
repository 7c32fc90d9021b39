package com.rendario.galabasesdk.topon;

import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * TopOn 广告聚合接入点。TopOn 广告服务不在本构建中，这里只记录初始化状态。
 */
public class TopOnManager {

    private static final TopOnManager instance = new TopOnManager();

    private Context appContext;

    public static TopOnManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        GalaLogManager.LogD("TopOnManager:init");
    }
}
