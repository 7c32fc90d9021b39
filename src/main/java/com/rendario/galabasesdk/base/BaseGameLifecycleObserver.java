/*
 * On create, clears and re-reads deep-link data, then builds a chain of an optional splash node
 * followed by a node that shows the game view and starts the SDK observer if it does not init
 * itself. After that it calls the subclass initSdk hook. The game view is revealed in two steps
 * through GameViewController: aboutToShowGameView is called before or during the splash, and
 * showGameView is called from the final node. Deep links are read again on each new intent; the
 * callUnity query value is saved to shared preferences and, for new intents only, dispatched to
 * the game. A static timestamp detects a repeated onCreate and uploads an error log.
 */
package com.rendario.galabasesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.rendario.galabasesdk.base.splash.SplashScreen;
import com.rendario.galabasesdk.base.splash.SplashScreenConfig;
import com.rendario.galabasesdk.base.splash.SplashScreenNode;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.chain.impl.RunnableNode;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.GameActivityLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.ISdkLifecycleObserver;
import com.rendario.galabasesdk.quickauthlogin.GalaQuickAuthManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseGameLifecycleObserver extends AbstractLifecycleObserver implements GameActivityLifecycleObserver {

    /**
     * Preference key for the latest callUnity value; it is wiped on every onCreate.
     */
    private final static String KEY_CALL_UNITY_DATA = "call_unity_data";

    /**
     * Static, so it is shared by every instance in the process. -1 means no onCreate has run yet.
     */
    private final static AtomicLong initTimeMillis = new AtomicLong(-1L);
    /**
     * Must be set before onCreate when the splash list is empty, because initChain calls it
     * without a null check.
     */
    private GameViewController gameViewController;
    private ISdkLifecycleObserver sdkLifecycleObserver;

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // A cold start wipes the saved callUnity value first and only stores a new one, without
        // dispatching it.
        checkUrlData(activity, activity.getIntent(), true);

        // The runnable node is added after any splash node that initChain put in the chain.
        Chain chain = initChain(activity);
        RunnableNode runnableNode = new RunnableNode(new Runnable() {
            @Override
            public void run() {
                showGameView();
                final ISdkLifecycleObserver localSdkLifeCycle = sdkLifecycleObserver;
                // SDK observers that report isAutoInitSdk true are left to initialise themselves.
                if (localSdkLifeCycle != null && !localSdkLifeCycle.isAutoInitSdk()) {
                    localSdkLifeCycle.initSdk(activity);
                }
            }
        });
        chain.addNode(runnableNode);
        chain.start();
        // The subclass hook is called as soon as chain.start() returns.
        initSdk(activity);

        // compareAndSet succeeds only for the first onCreate in the process. A later call keeps
        // running but uploads an error that includes the first timestamp and activity details.
        if (!initTimeMillis.compareAndSet(-1L, System.currentTimeMillis())) {
            String error = GalaLogManager.getThrowableStackTrace(new IllegalStateException(
                    "initSdk() 方法多次调用，initTimeMillis: " + initTimeMillis + "\n" + GalaActivityLifecycleCallbacks.collectNecessaryInfo(activity)));
            LogManager.uploadLogDirectly(error, "平台异常打点");
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        checkUrlData(activity, intent, false);
    }

    protected Chain initChain(Activity activity) {
        Chain chain = new SimpleChain();
        final SplashScreenConfig splashScreenConfig = getSplashScreenConfig();
        final List<SplashScreen> splashList = splashScreenConfig.getSplashList();

        // With no splash screens the chain gets no node, and the view is resized at once instead
        // of during a splash.
        if (splashList.isEmpty()) {
            gameViewController.aboutToShowGameView();
        } else {
            final SplashScreenNode splashScreenNode = new SplashScreenNode(activity, splashScreenConfig);
            setDefaultOnSplashStartListener(splashScreenNode, splashScreenConfig);
            chain.addNode(splashScreenNode);
        }
        return chain;
    }

    protected void setDefaultOnSplashStartListener(SplashScreenNode splashScreenNode, SplashScreenConfig splashScreenConfig) {
        final List<SplashScreen> splashList = splashScreenConfig.getSplashList();
        // Index of the last video splash, or -1 when there is none. For [image, video, image] it
        // ends as 1; for [image, image] it stays -1.
        int index = -1;
        for (int i = splashList.size() - 1; i >= 0; i--) {
            SplashScreen splashScreen = splashList.get(i);
            if (splashScreen.isVideoSplash()) {
                index = i;
                break;
            }
        }

        final int lastVideoSplashIndex = index;

        SplashScreenNode.OnSplashStartListener listener = new SplashScreenNode.OnSplashStartListener() {
            // A one-shot flag, so aboutToShowGameView runs at most once per listener.
            private boolean handled = false;

            @Override
            public void onSplashStart(View splashView, int splashStartIndex, int splashCount) {
                if (handled) {
                    return;
                }

                // The listener fires when the last video splash starts, or at the first splash
                // start if there is no video. For [video, image, video] it fires at index 2. If
                // the controller is null, handled stays false and later splash starts try again.
                if (lastVideoSplashIndex == splashStartIndex || lastVideoSplashIndex == -1) {
                    GameViewController gameViewController = getGameViewController();
                    if (gameViewController != null) {
                        gameViewController.aboutToShowGameView();
                        handled = true;
                    }
                }
            }
        };
        splashScreenNode.setOnSplashStartListener(listener);
    }

    protected void checkUrlData(Activity activity, Intent intent, boolean clearCache) {
        // 清除缓存的 call unity data
        if (clearCache) {
            // commit writes synchronously, so the old value is gone before the intent is read
            // below.
            SharedPreferenceManager.getInstance(activity).edit().remove(KEY_CALL_UNITY_DATA).commit();
        }
        if (intent == null) {
            return;
        }
        try {
            Uri uri = intent.getData();
            Log.i("GALA", "intent: " + intent + ", uri: " + uri);
            if (uri == null) {
                return;
            }
            String className = "com.rendario.galabasesdk.quickauthlogin.GalaQuickAuthManager";
            // The quick-auth steps run only when the class is found by name at runtime.
            if (ClassUtil.checkIfExistsClass(className)) {
                // The inner try keeps a quick-auth failure from skipping the callUnity handling
                // that follows.
                try {
                    GalaQuickAuthManager quickAuthManager = GalaQuickAuthManager.getInstance();
                    quickAuthManager.init(activity);
                    String url = uri.toString();
                    // init runs before every handleScheme call; language data is loaded only when
                    // the scheme was handled.
                    if (quickAuthManager.handleScheme(url)) {
                        quickAuthManager.initializeLanguageData(activity);
                        Log.i("GALA", "处理快速授权 scheme: " + url);
                    }
                } catch (Exception e) {
                    Log.e("GALA", "处理快速授权 scheme 时出错", e);
                }
            }
            // 读取 callUnity 参数
            String callUnityData = uri.getQueryParameter("callUnity");
            // An absent or empty parameter leaves preferences as they are, which on a cold start
            // means already cleared.
            if (!TextUtils.isEmpty(callUnityData)) {
                Log.i("GALA", "通过 DeepLink 获取到的 Unity 参数：" + callUnityData);
                // 保存参数
                SharedPreferenceManager.putString(KEY_CALL_UNITY_DATA, callUnityData, activity);
                // On a cold start the value is only stored under KEY_CALL_UNITY_DATA and is not
                // sent to the game.
                if (!clearCache) {
                    // App 已经启动之后，再次通过 scheme 打开 App，将参数抛出去给 Unity
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_scheme_call_unity", callUnityData);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the intent is only logged; lifecycle handling continues.
            Log.e("GALA", e.toString());
        }
    }

    /**
     * A no-op by default. Subclasses override it; it runs on every onCreate after the chain has
     * started.
     */
    protected void initSdk(Activity activity) {
    }

    protected SplashScreenConfig getSplashScreenConfig() {
        return new SplashScreenConfig();
    }

    private void showGameView() {
        if (gameViewController != null) {
            gameViewController.showGameView();
        }
    }

    @Override
    public void setGameViewController(GameViewController gameViewController) {
        this.gameViewController = gameViewController;
    }

    @Override
    public GameViewController getGameViewController() {
        return gameViewController;
    }

    @Override
    public void setSdkLifecycleObserver(ISdkLifecycleObserver sdkLifecycleObserver) {
        this.sdkLifecycleObserver = sdkLifecycleObserver;
    }
}
