package com.rendario.galabasesdk.utils.authorization;

import android.app.Activity;

import com.rendario.galabasesdk.base.AbstractActivityLifecycleCallbacks;

/**
 * 统计已启动的 activity 数，用于判断 application 是否在前台
 */
public class GalaBaseActivityLifecycleCallbacks extends AbstractActivityLifecycleCallbacks {

    private static final GalaBaseActivityLifecycleCallbacks instance = new GalaBaseActivityLifecycleCallbacks();

    private int startedCount;

    public static GalaBaseActivityLifecycleCallbacks getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }
}
