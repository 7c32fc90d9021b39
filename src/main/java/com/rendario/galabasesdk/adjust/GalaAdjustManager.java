/*
 * Exposes an attribution JSON object as a string. Also provides lifecycle callbacks that only log
 * each activity's resume and pause by simple class name.
 */
package com.rendario.galabasesdk.adjust;

import android.app.Activity;

import com.rendario.galabasesdk.base.AbstractActivityLifecycleCallbacks;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * Adjust 归因接入点：记录 activity 前后台的日志，提供归因数据（JSON）。
 * Adjust 的归因服务不在本构建中，未收到归因时 getAttribution 返回 "{}"。
 */
public class GalaAdjustManager {

    /**
     * volatile makes a newly assigned object visible to threads calling getAttribution without any
     * locking.
     */
    private static volatile JSONObject attribution = new JSONObject();

    public static String getAttribution() {
        return attribution.toString();
    }

    /**
     * 每个 activity 的 onResume/onPause；Adjust SDK 不在本构建中，只写日志
     */
    public static class AdjustLifecycleCallbacks extends AbstractActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            GalaLogManager.LogD("Adjust onResume " + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            GalaLogManager.LogD("Adjust onPause " + activity.getClass().getSimpleName());
        }
    }
}
