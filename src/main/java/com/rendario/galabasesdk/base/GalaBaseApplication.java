/*
 * Starts the SDK when the app process is created: onCreate hands the Application to
 * initGalaBaseApplication, which runs a fixed sequence of setup steps. First it stores the
 * application in GalaContext, initialises ProcessHelper and registers two activity lifecycle
 * callbacks. Then it runs the optional steps in order: initOAID, the game interaction listener,
 * the log switch, the property-gated GalaPaypalManager.init, WebViewDataDirLockHelper.fix,
 * initDouyinGBSDK and registerLifecycle. The static helpers act only when
 * ClassUtil.checkIfExistsClass returns true for their manager's class name. Because the entry
 * point is public static, it can also be called from an Application that does not extend this
 * class.
 */
package com.rendario.galabasesdk.base;

import android.app.Application;
import android.content.Context;

import com.rendario.galabasesdk.base.util.ProcessHelper;
import com.rendario.galabasesdk.base.util.WebViewDataDirLockHelper;
import com.rendario.galabasesdk.gbsdk.DouyinGBSDKManager;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;
import com.rendario.galabasesdk.lifecycle.LifecycleObserver;
import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.paypal.GalaPaypalManager;
import com.rendario.galabasesdk.trackingio.GalaTrackingIOManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.Interaction.GalaSdkCallUnityHelper;
import com.rendario.galabasesdk.utils.authorization.GalaBaseActivityLifecycleCallbacks;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.macro.GalaContext;

/**
 * 项目的application都需要继承该类
 */
public class GalaBaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called after super.onCreate, so the base Application setup is done before the SDK
        // registers callbacks on it.
        initGalaBaseApplication(this);
    }

    public static void initOAID(Context application) {
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.msasdk.MSAManager")) {
            MSAManager.getInstance().Init(application);
        }
    }

    public static void initDouyinGBSDK(Context context) {
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.gbsdk.DouyinGBSDKManager")) {
            DouyinGBSDKManager.getInstance().onAPPCreate(context);
        }
    }

    public static void registerLifecycle() {
        if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.trackingio.GalaTrackingIOManager")) {
            GalaTrackingIOManager trackingio = new GalaTrackingIOManager();
            if (trackingio instanceof LifecycleObserver) {
                LifecycleManager.getInstance().addLifecycleObserver(trackingio);
            }
        }
    }

    public static void initGalaBaseApplication(Application application) {
        // GalaBaseInitActivity.onCreate fills GalaContext.applicationContext itself only when it
        // is still null, so setting it here is what normally avoids that fallback.
        GalaContext.applicationContext = application;
        ProcessHelper.init(application);
        //注册activity生命周期监听，用于判断application在前台
        application.registerActivityLifecycleCallbacks(GalaBaseActivityLifecycleCallbacks.getInstance());
        application.registerActivityLifecycleCallbacks(new GalaActivityLifecycleCallbacks(application));
        //先初始化 OAID
        initOAID(application);
        //交互初始化
        GalaBaseSdkInteractionHelper.setGameInteractionListener(new GalaSdkCallUnityHelper());
        //读取日志是否打印
        GalaLogManager.setLogSwitch(Boolean.parseBoolean(FileUtil.readSDKPropertyInfo(application, "gala_base_log_switch")));
        //如开关打开初始化paypal
        if (Boolean.parseBoolean(FileUtil.readSDKPropertyInfo(application, "gala_base_paypal_switch"))) {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
            // property (null) or any other text skips this call; the log switch above is read the
            // same way.
            GalaPaypalManager.init(application);
        }
        //修复WebView数据目录锁
        WebViewDataDirLockHelper.fix(application);
        //初始化抖音游戏
        initDouyinGBSDK(application);
        //注册lifecycle
        registerLifecycle();
    }
}
