/*
 * Keeps one process-wide list of lifecycle observers and passes each activity callback on to them
 * in the order they were registered. Every plain callback reaches every observer. dispatchKeyEvent
 * is the exception: it stops at the first observer that returns true. Observers can be added or
 * removed while a dispatch is running, and the change applies from the next dispatch onward.
 */
package com.rendario.galabasesdk.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内的生命周期观察者注册表：BaseUnityGameActivity 把每个回调转发到这里，按注册顺序分发给各观察者
 */
public class LifecycleManager {

    /**
     * Created eagerly when the class loads, so getInstance returns the same non-null object
     * without any locking.
     */
    private static final LifecycleManager instance = new LifecycleManager();

    /**
     * Each for-loop iterates over a snapshot taken when it starts. An observer that adds or
     * removes observers inside a callback therefore causes no ConcurrentModificationException, and
     * the snapshot still holds the old list.
     */
    private final CopyOnWriteArrayList<LifecycleObserver> observers = new CopyOnWriteArrayList<>();

    public static LifecycleManager getInstance() {
        return instance;
    }

    public void addLifecycleObserver(LifecycleObserver observer) {
        if (observer != null) {
            // Null is ignored, and addIfAbsent compares with equals. Registering the same observer
            // twice still gives one call per event.
            observers.addIfAbsent(observer);
        }
    }

    public void removeLifecycleObserver(LifecycleObserver observer) {
        // Removing an observer that isn't registered, or null, returns without changing anything.
        observers.remove(observer);
    }

    public void attachBaseContext(Context context) {
        for (LifecycleObserver observer : observers) {
            observer.attachBaseContext(context);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (LifecycleObserver observer : observers) {
            observer.onCreate(activity, savedInstanceState);
        }
    }

    public void onStart(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (LifecycleObserver observer : observers) {
            observer.onDestroy(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (LifecycleObserver observer : observers) {
            observer.onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (LifecycleObserver observer : observers) {
            observer.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (LifecycleObserver observer : observers) {
            observer.onWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (LifecycleObserver observer : observers) {
            observer.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode) {
        for (LifecycleObserver observer : observers) {
            observer.onMultiWindowModeChanged(activity, isInMultiWindowMode);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (LifecycleObserver observer : observers) {
            observer.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * 依次交给观察者，第一个消费的观察者之后不再分发
     *
     * @return true 表示某个观察者消费了该事件
     */
    public boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
        // Observers after the consuming one never see the event. With no observers, or none
        // returning true, the result is false.
        for (LifecycleObserver observer : observers) {
            if (observer.dispatchKeyEvent(activity, event)) {
                return true;
            }
        }
        return false;
    }
}
