/*
 * Implements every LifecycleObserver callback as an empty method, so a subclass overrides only the
 * hooks it needs. The activity callbacks receive the activity as their first argument, while
 * attachBaseContext receives only a Context.
 */
package com.rendario.galabasesdk.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * LifecycleObserver 的空实现，子类只覆写需要的回调
 */
public abstract class AbstractLifecycleObserver implements LifecycleObserver {

    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
        // false is the default result for an observer that does not override key handling.
        return false;
    }
}
