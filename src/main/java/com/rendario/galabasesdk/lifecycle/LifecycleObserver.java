/*
 * Lists every activity callback that LifecycleManager forwards, each taking the activity that
 * raised it except attachBaseContext, which gets only a Context. Implementers must supply all
 * methods, including dispatchKeyEvent, whose true result stops delivery to the observers after it.
 */
package com.rendario.galabasesdk.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 游戏 Activity 的生命周期观察者，由 LifecycleManager 分发
 */
public interface LifecycleObserver {

    void attachBaseContext(Context context);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode);

    /**
     * The arrays are passed through as received; grantResults[i] is the result for permissions[i].
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * @return true 表示已消费该按键事件
     */
    boolean dispatchKeyEvent(Activity activity, KeyEvent event);
}
