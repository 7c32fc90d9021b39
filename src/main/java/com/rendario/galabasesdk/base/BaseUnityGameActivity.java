/*
 * A Unity player activity that forwards each Android lifecycle callback, after super, to the
 * shared LifecycleManager. In onCreate it hides the Unity view: invisible, shifted down by its own
 * height and, when a game observer exists, shrunk to 1x1. It then gives that observer a
 * GameViewController that first restores the saved layout and later makes the view visible and
 * moves it back. Observers are registered as game observer, GalaActivityLifecycleObserver, then
 * SDK observer, and only after that does the manager receive onCreate. Subclasses supply observers
 * through two getters that return null by default.
 */
package com.rendario.galabasesdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rendario.galabasesdk.base.ui.commonWeb.WebViewManager;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.lifecycle.GameActivityLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.ISdkLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;
import com.rendario.galabasesdk.lifecycle.LifecycleObserver;
import com.rendario.galabasesdk.utils.appinfo.IconChangeManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseUnityGameActivity extends UnityPlayerActivity {

    /**
     * 记录 GameActivity 第一次启动的时间，用于检测重复启动
     */
    private static final AtomicLong initTimeMillis = new AtomicLong(-1);

    private final LifecycleManager lifecycleManager = LifecycleManager.getInstance();

    protected void addLifecycleObserver(LifecycleObserver observer) {
        lifecycleManager.addLifecycleObserver(observer);
    }

    protected void removeLifecycleObserver(LifecycleObserver observer) {
        lifecycleManager.removeLifecycleObserver(observer);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // 调用 LifecycleManager 的 attachBaseContext 方法
        lifecycleManager.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first onCreate in the process records its time. Repeats upload a log but carry
        // on normally.
        if (!initTimeMillis.compareAndSet(-1L, System.currentTimeMillis())) {
            String error = "GameActivity 重复启动，第一次启动时间戳：" + initTimeMillis.get() + "\n" + GalaActivityLifecycleCallbacks.collectNecessaryInfo(this);
            LogManager.uploadLogDirectly(error, "平台异常打点");
        }

        // 先隐藏 gameView，并将其移出屏幕，等待显示时再移回
        UnityPlayer unityPlayer = mUnityPlayer;
        if (unityPlayer != null) {
            unityPlayer.setVisibility(View.INVISIBLE);
            // Posted so the translation runs after layout, when getHeight returns the measured
            // height rather than possibly 0. Moving the view by its full height places it below
            // the screen.
            unityPlayer.post(new Runnable() {
                @Override
                public void run() {
                    unityPlayer.setTranslationY(unityPlayer.getHeight());
                }
            });
        }

        LifecycleObserver sdkLifecycleObserver = getSdkLifecycleObserver();
        GameActivityLifecycleObserver gameActivityLifecycleObserver = getGameActivityLifecycleObserver();
        if (gameActivityLifecycleObserver != null) {
            // A plain LifecycleObserver is still registered below, but it is only linked to the
            // game observer when it implements ISdkLifecycleObserver.
            if (sdkLifecycleObserver instanceof ISdkLifecycleObserver) {
                gameActivityLifecycleObserver.setSdkLifecycleObserver((ISdkLifecycleObserver) sdkLifecycleObserver);
            }

            final ViewGroup.LayoutParams layoutParams;
            // 保存原布局参数，先将游戏画面缩为 1x1，防止用户过早看到游戏画面
            if (unityPlayer != null) {
                // The original parameters are captured by the controller below. If there is no
                // player at creation they are null, and aboutToShowGameView then does nothing.
                layoutParams = unityPlayer.getLayoutParams();
                unityPlayer.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            } else {
                layoutParams = null;
            }

            gameActivityLifecycleObserver.setGameViewController(new GameActivityLifecycleObserver.GameViewController() {
                @Override
                public void aboutToShowGameView() {
                    // mUnityPlayer is read again at call time, not taken from the local captured
                    // in onCreate.
                    UnityPlayer unityPlayer = mUnityPlayer;
                    if (unityPlayer != null && layoutParams != null) {
                        unityPlayer.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void showGameView() {
                    final UnityPlayer unityPlayer = mUnityPlayer;
                    if (unityPlayer != null) {
                        unityPlayer.setVisibility(View.VISIBLE);
                        // The translation is posted so it runs after the visibility change has
                        // been queued on the view.
                        unityPlayer.post(new Runnable() {
                            @Override
                            public void run() {
                                unityPlayer.setTranslationY(0);
                            }
                        });
                    }
                }
            });
            // The game observer is added before the other observers.
            addLifecycleObserver(gameActivityLifecycleObserver);
        }

        addLifecycleObserver(new GalaActivityLifecycleObserver());
        if (sdkLifecycleObserver != null) {
            addLifecycleObserver(sdkLifecycleObserver);
        }

        // Dispatched only after all observers are registered, so each one receives this onCreate.
        lifecycleManager.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleManager.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        lifecycleManager.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleManager.onStop(this);
    }

    @Override
    protected void onDestroy() {
        //在activity退出销毁的时候切换图标
        IconChangeManager.changeIcon(this);
        super.onDestroy();
        lifecycleManager.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lifecycleManager.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lifecycleManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        lifecycleManager.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycleManager.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        lifecycleManager.onMultiWindowModeChanged(this, isInMultiWindowMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifecycleManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go first to WebViewManager, then to the observers, and only then to Unity; a
        // true return at any stage consumes the event.
        if (WebViewManager.getInstance().dispatchKeyEvent(event)) {
            return true;
        }
        if (lifecycleManager.dispatchKeyEvent(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * With the default null, no controller is created, so nothing in this class makes the Unity
     * view visible or moves it back on screen.
     */
    protected GameActivityLifecycleObserver getGameActivityLifecycleObserver() {
        return null;
    }

    /**
     * A null result skips SDK observer registration and the link to the game observer.
     */
    protected LifecycleObserver getSdkLifecycleObserver() {
        return null;
    }
}
