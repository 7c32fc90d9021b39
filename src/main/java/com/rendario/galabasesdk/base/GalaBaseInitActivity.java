/*
 * Runs the launch flow of the game: it records deep-link data from the intent, passes a chain of
 * consent and permission nodes, then optionally plays splash layouts before starting third-party
 * SDKs and the game. onCreate builds the chain, and its last node posts
 * removeDuplicateActivityAndInitGame to the UI thread. That method either shows the splash
 * sequence, which ends in initGameAndSdk, or calls initGameAndSdk directly. initGameAndSdk runs
 * initSDK, then waits briefly on an optional reflective isReady check before jumpToGame calls the
 * subclass's initGame. Static fields share state across instances in the process: one-time
 * InitHelper setup, one-time lifecycle callback registration, and the currently recorded init
 * activity used to detect duplicates.
 */
package com.rendario.galabasesdk.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rendario.galabasesdk.R;
import com.rendario.galabasesdk.adjust.GalaAdjustManager;
import com.rendario.galabasesdk.base.functions.GetStartWayFunction;
import com.rendario.galabasesdk.bugly.GalaBuglyManager;
import com.rendario.galabasesdk.chain.Chain;
import com.rendario.galabasesdk.chain.SimpleChain;
import com.rendario.galabasesdk.chain.impl.RunnableNode;
import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;
import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.permission.nodes.CheckPermissionSwitchNode;
import com.rendario.galabasesdk.permission.nodes.CheckPreferencesNode;
import com.rendario.galabasesdk.permission.nodes.PermissionAgreementNode;
import com.rendario.galabasesdk.permission.nodes.UserAgreementNode;
import com.rendario.galabasesdk.sentry.GalaSentryManager;
import com.rendario.galabasesdk.topon.TopOnManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.SharedPreferenceManager;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;
import com.rendario.yidunhtp.YiDunHTPManager;

import java.lang.reflect.Method;

/**
 * Subclasses provide the splash layouts in initSplashData through setSplashLayoutIds, start the
 * game in initGame, and choose what happens for a first or a duplicate instance; they can set
 * isLock to nonzero to keep this activity alive and override dealWithStartIntent to edit the
 * outgoing intent.
 */
public abstract class GalaBaseInitActivity extends Activity {

    //记录intent 数据
    protected Uri urlIntentData = null;
    //保存intent数据
    private Intent savedIntent;
    //防止单例模式 重复初始化。
    private static Activity mInitActivity;
    //防止重复添加splash view
    private boolean hasShowSplash;
    //防止重复初始化
    private static boolean hasInitialized;
    //adjust 生命周期回调在进程内只注册一次
    private static boolean hasRegisteredAdjustCallbacks;
    //接口反射类
    private Class<?> initHelperClass;
    //标识当前activity 是否锁定
    protected int isLock = 0;
    //资源
    private int[] splashLayoutIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hasInitialized is static, so InitHelper.init runs at most once per process;
        // initHelperClass is an instance field, so a later instance leaves it null and
        // initGameAndSdk then skips the isReady polling.
        if (!hasInitialized) {
            //接口初始化
            try {
                String className = "com.rendario.sdkbase.InitHelper";
                initHelperClass = Class.forName(className);
                Method method = initHelperClass.getMethod("init", Activity.class);
                method.invoke(null, this);
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
            hasInitialized = true;
        }
        // Fallback for apps whose Application did not run
        // GalaBaseApplication.initGalaBaseApplication; the case is logged through LogManagerHelper
        // before the context is filled in.
        if (GalaContext.applicationContext == null) {
            LogManagerHelper.getInstance().log(this, 2, "GalaBaseInitActivity: GalaContext.applicationContext 为 null", "GalaContext");
            GalaContext.applicationContext = getApplicationContext();
        }
        Log.e("GalaLogManager", "GalaBaseInitActivity:onCreate");
        super.onCreate(savedInstanceState);
        // The intent is saved before the chain starts, so urlIntentData and the start-way event
        // are already set before any game start.
        saveIntentData(getIntent());
        initSplashData();
        FileUtil.cleanTempDirForCopyingFiles(this);
        // Nothing from removeDuplicateActivityAndInitGame runs here; game start waits for the
        // chain's final node.
        Chain chain = initChain();
        chain.start();

    }

    /**
     * 主要用于启动时，处理用户协议/权限申请等流程
     */
    private Chain initChain() {
        // Order matters: the final RunnableNode is reached only after the preference,
        // permission-switch, user-agreement and permission-agreement nodes.
        Chain chain = new SimpleChain();
        chain.addNode(new CheckPreferencesNode(this));
        chain.addNode(new CheckPermissionSwitchNode(this, false));
        chain.addNode(new UserAgreementNode(this));
        chain.addNode(new PermissionAgreementNode(this));
        chain.addNode(new RunnableNode(new Runnable() {
            @Override
            public void run() {
                //结束
                if (!chain.getController().getBundle().getBoolean("agreements_approved", false)) {
                    SharedPreferenceManager.putBoolean("agreements_approved", true, GalaBaseInitActivity.this);
                }
                //这里再开始执行初始化动作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeDuplicateActivityAndInitGame();
                    }
                });
            }
        }));
        return chain;
    }

    /**
     * 保存新的intent数据
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces savedIntent and urlIntentData, so a later baseStartActivity
        // forwards the newest data.
        saveIntentData(intent);
    }

    @Override
    protected void onDestroy() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onDestroy");
        super.onDestroy();
        // Clearing the static reference lets the next instance count as a first init again.
        mInitActivity = null;
    }

    /**
     * Example: data with ?log_switch=TRUE&galalinkdata=abc turns logging on, records "abc" as the
     * start way and dispatches it to the game; intent data without a URI sets urlIntentData to
     * null.
     */
    protected void saveIntentData(Intent intent) {
        savedIntent = intent;
        Log.e("GalaLogManager", "GalaBaseInitActivity:saveIntentData");
        if (intent != null) {
            //获取uri数据
            urlIntentData = intent.getData();
            Log.d("GalaLogManager", "获取uri数据=" + urlIntentData);
            if (urlIntentData != null) {
                //uri 要求打开日志时，打开日志开关
                if ("true".equalsIgnoreCase(urlIntentData.getQueryParameter("log_switch"))) {
                    GalaLogManager.setLogSwitch(true);
                    Log.i("GALA", "日志已打开");
                }
                //获取galalinkdata数据
                String galalinkdata = urlIntentData.getQueryParameter("galalinkdata");
                //记录用户启动方式
                if (!TextUtils.isEmpty(galalinkdata)) {
                    Log.d("GalaLogManager", "保存uri数据=" + galalinkdata);
                    GetStartWayFunction.setStartWayInfo(galalinkdata);
                    //调用监听
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_start_way_callback", galalinkdata);
                }
            }
        }
    }

    /**
     * The target receives the saved URI and the saved extras; dealWithStartIntent runs just before
     * startActivity, so a subclass's changes take precedence.
     */
    protected void baseStartActivity(Class<?> activityClass) {
        Log.e("GalaLogManager", "GalaBaseInitActivity:baseStartActivity");
        Intent intent = new Intent(this, activityClass);
        intent.setData(urlIntentData);
        if (savedIntent != null && savedIntent.getExtras() != null) {
            intent.putExtras(savedIntent.getExtras());
        }
        dealWithStartIntent(intent);
        startActivity(intent);
    }

    protected void dealWithStartIntent(Intent intent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onActivityResultrequestCode:" + requestCode + "resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 记录当前初始化activity，显示启动图或直接初始化游戏
     */
    private void removeDuplicateActivityAndInitGame() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:removeDuplicateActivityAndInitGame");
        //单例模式 是否是第一次初始化。
        boolean isFirstInit = mInitActivity == null || mInitActivity.equals(this);
        if (isFirstInit) {
            doWhenActivityNormal();
        } else {
            doWhenActivityDuplicate();
        }
        mInitActivity = this;
        // The splash appears only for a first init with at least one layout id; duplicates and
        // splash-less setups start the SDKs immediately.
        if (splashLayoutIds != null && splashLayoutIds.length > 0 && isFirstInit) {
            showSplash();
        } else {
            initGameAndSdk();
        }
    }

    private void jumpToGame() {
        initGame();
        // The activity finishes only when isLock is 0; the fade transition is applied either way.
        if (isLock == 0) {
            finish();
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 设置启动时加载的启动图
     *
     * @param splashLayoutIds
     */
    public void setSplashLayoutIds(int... splashLayoutIds) {
        this.splashLayoutIds = splashLayoutIds;
    }

    public void showSplash() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:showSplash");
        // Guard so that repeated calls cannot start a second overlapping splash sequence.
        if (hasShowSplash) {
            return;
        }
        hasShowSplash = true;
        showSplashAnim(0);
    }

    public void showSplashAnim(int index) {
        Log.e("GalaLogManager", "GalaBaseInitActivity:showSplashAnim");
        // index stays in range because the sequence starts at 0 and advances only while index <
        // length - 1; with three layouts it shows 0, 1, 2 and then initialises.
        View layoutView = getLayoutInflater().inflate(splashLayoutIds[index], null);
        // The seven values split the animation fraction into six equal intervals: fade in over the
        // first, stay fully visible for four, fade out over the last, across 2000 ms in total.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutView, "alpha", 0f, 1f, 1f, 1f, 1f, 1f, 0f);
        // 设置周期
        objectAnimator.setDuration(2000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is added when the animation starts, full-screen on top of the existing
                // content, so it appears as the fade-in begins.
                addContentView(layoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) layoutView.getParent()).removeView(layoutView);
                if (index < splashLayoutIds.length - 1) {
                    showSplashAnim(index + 1);
                } else {
                    // After the last layout, the SDKs and the game start, and finishing follows
                    // the same isLock rule as jumpToGame.
                    initGameAndSdk();
                    if (isLock == 0) {
                        finish();
                    }
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        //开始动画
        objectAnimator.start();
    }


    /**
     * 初始化启动页面
     */
    public abstract void initSplashData();

    /**
     * 初始化游戏
     */
    public abstract void initGame();

    /**
     * Returns the first declared activity whose fully qualified name ends with the suffix, or ""
     * when none matches or when the lookup throws.
     */
    public static String getActivities(Context context, String endWithString) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : pi.activities) {
                if (activityInfo.name.endsWith(endWithString)) {
                    return activityInfo.name;
                }
            }
        } catch (Exception e) {
            Log.e("GalaLogManager", GalaLogManager.getThrowableStackTrace(e));
        }
        return "";
    }

    /**
     * 初始化游戏与sdk
     */
    private void initGameAndSdk() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:initGameAndSdk");
        //获取设备id
        DeviceInfoUtil.getAndroidID(this);
        initSDK();
        // Without InitHelper or an isReady method, the game starts at once through jumpToGame.
        Method tempIsReadyMethod = null;
        if (initHelperClass != null) {
            try {
                tempIsReadyMethod = initHelperClass.getMethod("isReady");
            } catch (NoSuchMethodException e) {
                GalaLogManager.e(e);
            }
        }
        final Method isReadyMethod = tempIsReadyMethod;
        if (isReadyMethod == null) {
            jumpToGame();
        } else {
            // Polls on the main looper every 10 ms until isReady is true or 200 ms have passed;
            // e.g. if it turns true on the fifth check (about 40 ms) the game starts then, and if
            // it never does, the first run at or after 200 ms starts the game without calling
            // isReady.
            final long startTimeMillis = System.currentTimeMillis();
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable checkIsReadyRunnable = new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - startTimeMillis >= 200) {
                        //超时直接进入游戏
                        jumpToGame();
                    } else {
                        boolean isReady = false;
                        try {
                            Object result = isReadyMethod.invoke(null);
                            // A null result or an exception counts as not ready, so the next poll
                            // is scheduled.
                            isReady = result == null ? false : (boolean) result;
                        } catch (Exception e) {
                            GalaLogManager.e(e);
                        }
                        if (isReady) {
                            jumpToGame();
                        } else {
                            handler.postDelayed(this, 10);
                        }
                    }
                }
            };
            handler.post(checkIsReadyRunnable);
        }
    }

    /**
     * 初始化所有的sdk 先检测有没有这个类，有的话就初始化
     */
    private void initSDK() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:initSDK");
        GalaLogManager.LogD("----第三方SDK初始化 start----");
        //初始化msa
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.msasdk.MSAManager")) {
            MSAManager.getInstance().GetDeviceIds(this, null);
        }
        //初始化sdk配置
        GalaBaseSdkConfig.getInstance().init(getApplication());
        GalaBaseSdkConfig.getInstance().initTraceSdk(getApplication());
        //初始化adjust
        if (!hasRegisteredAdjustCallbacks && GalaBaseSdkConfig.getInstance().getSdkSwitch(this, GalaBaseSdkConfig.sdkConfigNames.gala_base_adjust_switch.name())) {
            hasRegisteredAdjustCallbacks = true;
            getApplication().registerActivityLifecycleCallbacks(new GalaAdjustManager.AdjustLifecycleCallbacks());
        }
        //初始化topon
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.topon.TopOnManager")) {
            TopOnManager.getInstance().init(this);
        }
        //初始化易盾
        if (ClassUtil.checkIfExistsClass("com.rendario.yidunhtp.YiDunHTPManager")) {
            YiDunHTPManager.getInstance().init(getApplication());
        }
        //初始化bugly
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.bugly.GalaBuglyManager")) {
            GalaBuglyManager.init(getApplication());
        }
        //初始化sentry
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.sentry.GalaSentryManager")) {
            GalaSentryManager.init(this);
        }
        GalaLogManager.LogD("----第三方SDK初始化 end----");
    }

    /**
     * These lifecycle overrides only log and then delegate to the superclass.
     */
    @Override
    protected void onStart() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("GalaLogManager", "GalaBaseInitActivity:onStop");
        super.onStop();
    }

    /**
     * 正常情况下执行的逻辑，由子类重写
     */
    public abstract void doWhenActivityNormal();

    /**
     * activity重复初始化时的逻辑，由子类实现
     */
    public abstract void doWhenActivityDuplicate();

}
