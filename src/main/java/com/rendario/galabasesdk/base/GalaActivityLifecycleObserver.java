/*
 * Keeps the static GalaContext.mainActivityContext pointing at the game activity. It is set on
 * create and again on resume, so the most recently resumed instance wins, and it is cleared on
 * destroy.
 */
package com.rendario.galabasesdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.utils.macro.GalaContext;

/**
 * 游戏 activity 的基础观察者：让 GalaContext.mainActivityContext 指向正在运行的游戏 activity
 */
public class GalaActivityLifecycleObserver extends AbstractLifecycleObserver {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        GalaContext.mainActivityContext = activity;
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        GalaContext.mainActivityContext = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Clears the field only if the destroyed activity is still the stored one. This way,
        // destroying an older instance after a newer one has resumed does not drop the current
        // reference.
        if (GalaContext.mainActivityContext == activity) {
            GalaContext.mainActivityContext = null;
        }
    }
}
