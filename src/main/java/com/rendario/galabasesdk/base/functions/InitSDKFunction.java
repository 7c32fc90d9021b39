/*
 * Starts each optional platform module whose config switch is on, one after another, and always
 * answers "true". Each module is read from GalaBaseSdkConfig through its switch name and gets its
 * own try/catch. A failing or missing module is only logged, and the modules after it still start.
 * After the first six modules, an optional custom listener gets a preload event with the raw data.
 * The Douyin GBSDK module starts last.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.facebook.GalaFaceBookManager;
import com.rendario.galabasesdk.gbsdk.DouyinGBSDKManager;
import com.rendario.galabasesdk.google.GalaGoogleManager;
import com.rendario.galabasesdk.shanyan.GalaShanYanManager;
import com.rendario.galabasesdk.trackingio.GalaTrackingIOManager;
import com.rendario.galabasesdk.twitter.GalaTwitterManager;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.vkid.GalaVKIDManager;

/**
 * 初始化SDK
 */

public class InitSDKFunction implements GalaSdkIFunction {
    /**
     * Ignores data for every module start; data is used only as the payload of the preload event
     * passed to the custom listener.
     */
    @Override
    public Object call(String data, Activity activity) {
        // Each block is wrapped on its own, so an exception from one switch read or sdkInit call
        // cannot stop the remaining modules from starting.
        try {
            // The switch key is the enum constant's name(), so renaming a constant in
            // sdkConfigNames changes which config entry is read.
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_shanyan_switch.name())) {
                new GalaShanYanManager().sdkInit(activity);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        try {
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_facebook_switch.name())) {
                new GalaFaceBookManager().sdkInit(activity);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        try {
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_google_switch.name())) {
                new GalaGoogleManager().sdkInit(activity);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        try {
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_VKID_switch.name())) {
                new GalaVKIDManager().sdkInit(activity);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        try {
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_trackingio_switch.name())) {
                // Unlike the other modules, TrackingIO gets the application context and two values
                // read from the SDK property file by key, so an Activity is not held by it.
                new GalaTrackingIOManager().sdkInit(activity.getApplicationContext(), FileUtil.readSDKPropertyInfo(activity, "gala_base_trackingio_appid"), FileUtil.readSDKPropertyInfo(activity, "gala_base_traceChannel"));
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        try {
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_twitter_switch.name())) {
                new GalaTwitterManager().sdkInit(activity);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // This runs between the Twitter start and the Douyin start, so the listener sees the
        // preload event before Douyin GBSDK is started; with no listener set, the event is
        // skipped.
        if (GalaBaseSdkManager.getCustomFunctionListener() != null) {
            GalaBaseSdkManager.getCustomFunctionListener().onEvent("gala_base_call_platform_module_preload", data);
        }

        try {
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_douyin_gbsdk_switch.name())) {
                // Uses the shared getInstance rather than a fresh manager, and passes two empty
                // strings as its extra arguments.
                DouyinGBSDKManager.getInstance().sdkInit(activity, "", "");
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }

        // The result does not reflect failures, because exceptions above are caught and logged
        // only.
        return "true";
    }
}
