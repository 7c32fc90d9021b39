/*
 * Reads optional-SDK on/off switches from the SDK properties through FileUtil.readSDKPropertyInfo.
 * init logs the value of every switch listed in sdkConfigNames. getSdkSwitch accepts any key,
 * whether or not it is in the enum.
 */
package com.rendario.galabasesdk.base;

import android.app.Application;
import android.content.Context;

import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.log.TraceLogManager;

/**
 * 可选 SDK 的开关。开关键即 sdkConfigNames 常量名，值来自 SDK 配置文件
 * （assets/gala_sdk_config.properties），只有 "true"（不区分大小写）为打开。
 */
public class GalaBaseSdkConfig {

    /**
     * Constant names are the literal property keys, so renaming a constant changes which key is
     * read.
     */
    public enum sdkConfigNames {
        gala_base_adjust_switch,
        gala_base_gravity_engine_switch,
        gala_base_wechat_switch,
        gala_base_sinaweibo_switch,
        gala_base_facebook_switch,
        gala_base_qq_switch,
        gala_base_shanyan_switch,
        gala_base_google_switch,
        gala_base_VKID_switch,
        gala_base_trackingio_switch,
        gala_base_twitter_switch,
        gala_base_douyin_gbsdk_switch,
        gala_base_logmanager_switch
    }

    private static final GalaBaseSdkConfig instance = new GalaBaseSdkConfig();

    public static GalaBaseSdkConfig getInstance() {
        return instance;
    }

    /**
     * 初始化sdk配置：读入配置文件并打印各开关
     */
    public void init(Application application) {
        for (sdkConfigNames name : sdkConfigNames.values()) {
            // Logs each switch as key=value, for example gala_base_qq_switch=false.
            GalaLogManager.LogD(name.name() + "=" + getSdkSwitch(application, name.name()));
        }
    }

    /**
     * 打开跟踪打点（TraceLogManager）
     */
    public void initTraceSdk(Application application) {
        // Only turns tracing on; the application argument is not used.
        TraceLogManager.setTraceOn(true);
    }

    public boolean getSdkSwitch(Context context, String switchName) {
        // Boolean.parseBoolean gives false for null, a missing key, or any text other than "true"
        // in any case. An absent switch therefore counts as off.
        return Boolean.parseBoolean(FileUtil.readSDKPropertyInfo(context, switchName));
    }
}
