package com.rendario.galabasesdk.gbsdk;

import android.app.Activity;
import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 抖音游戏 SDK（GBSDK）接入点：application 阶段与 activity 阶段的初始化。
 * 抖音的登录/分享/支付服务不在本构建中，这里只记录初始化状态。
 */
public class DouyinGBSDKManager {

    private static final DouyinGBSDKManager instance = new DouyinGBSDKManager();

    private Context appContext;
    private boolean initialized;

    public static DouyinGBSDKManager getInstance() {
        return instance;
    }

    public void onAPPCreate(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GalaLogManager.LogD("DouyinGBSDKManager:onAPPCreate");
    }

    public void sdkInit(Activity activity, String appId, String extra) {
        if (appContext == null) {
            onAPPCreate(activity);
        }
        initialized = true;
        GalaLogManager.LogD("DouyinGBSDKManager:sdkInit appId=" + appId + " extra=" + extra);
    }
}
