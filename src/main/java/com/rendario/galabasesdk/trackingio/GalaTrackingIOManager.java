/*
 * Lifecycle observer that logs how long the game activity stays in the foreground. onResume
 * records the start time, and onPause logs the elapsed milliseconds once sdkInit has run.
 */
package com.rendario.galabasesdk.trackingio;

import android.app.Activity;
import android.content.Context;

import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 热云 TrackingIO 归因接入点：记录初始化的 appId/渠道，并随游戏 activity 的 resume/pause 记录会话时长。
 * TrackingIO 的上报服务不在本构建中。
 */
public class GalaTrackingIOManager extends AbstractLifecycleObserver {

    /**
     * Static, so one sdkInit call on any instance turns on logging for every instance.
     */
    private static boolean initialized;

    private long sessionStart;

    public void sdkInit(Context context, String appId, String channel) {
        initialized = true;
        GalaLogManager.LogD("GalaTrackingIOManager:sdkInit appId=" + appId + " channel=" + channel);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        sessionStart = System.currentTimeMillis();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        if (initialized && sessionStart > 0) {
            GalaLogManager.LogD("GalaTrackingIOManager: 会话时长 " + (System.currentTimeMillis() - sessionStart) + "ms");
        }
        // Reset so that a second pause without a resume in between logs nothing.
        sessionStart = 0;
    }
}
