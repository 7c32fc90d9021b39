/*
 * Singleton with two entry points, one for app creation and one for activity-level init, each of
 * which only writes a debug log line. sdkInit includes the app ID and extra text in that line.
 */
package com.rendario.galabasesdk.gbsdk;

import android.app.Activity;
import android.content.Context;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 抖音游戏 SDK（GBSDK）接入点：application 阶段与 activity 阶段的初始化。
 * 抖音的登录/分享/支付服务不在本构建中，这里只写日志。
 */
public class DouyinGBSDKManager {

    private static final DouyinGBSDKManager instance = new DouyinGBSDKManager();

    public static DouyinGBSDKManager getInstance() {
        return instance;
    }

    public void onAPPCreate(Context context) {
        GalaLogManager.LogD("DouyinGBSDKManager:onAPPCreate");
    }

    public void sdkInit(Activity activity, String appId, String extra) {
        GalaLogManager.LogD("DouyinGBSDKManager:sdkInit appId=" + appId + " extra=" + extra);
    }
}
