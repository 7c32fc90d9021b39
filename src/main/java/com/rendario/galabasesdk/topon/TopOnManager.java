/*
 * Ad aggregation entry point kept as one eagerly built instance; init only writes a debug log and
 * does not use its context.
 */
package com.rendario.galabasesdk.topon;

import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * TopOn 广告聚合接入点。TopOn 广告服务不在本构建中，这里只写日志。
 */
public class TopOnManager {

    private static final TopOnManager instance = new TopOnManager();

    public static TopOnManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        GalaLogManager.LogD("TopOnManager:init");
    }
}
