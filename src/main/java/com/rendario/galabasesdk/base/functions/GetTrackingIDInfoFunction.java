/*
 * Reports information from the tracking SDKs whose switches are on in GalaBaseSdkConfig: the
 * TrackingIO app id from the SDK property file, and Adjust and GravityEngine attribution from
 * their managers. Each key appears only when its switch is on, so all switches off returns "{}".
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.adjust.GalaAdjustManager;
import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.gravityengine.GalaGravityEngineManager;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 获取追踪SDK信息：只含开关已开启的SDK。
 * {"TrackingIO":"appid","Adjust":"归因JSON(含adid)","GravityEngine":"归因JSON"}
 */
public class GetTrackingIDInfoFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        JSONObject json = new JSONObject();
        try {
            GalaBaseSdkConfig config = GalaBaseSdkConfig.getInstance();
            // Each switch is checked on its own, e.g. with only Adjust enabled the result has just
            // the Adjust key.
            if (config.getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_trackingio_switch.name())) {
                // The app id is read from the SDK properties, not from the TrackingIO SDK itself.
                json.put("TrackingIO", FileUtil.readSDKPropertyInfo(activity, "gala_base_trackingio_appid"));
            }
            if (config.getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_adjust_switch.name())) {
                json.put("Adjust", GalaAdjustManager.getAttribution());
            }
            if (config.getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_gravity_engine_switch.name())) {
                json.put("GravityEngine", GalaGravityEngineManager.getAttribution());
            }
        } catch (Exception e) {
            // An exception stops the later switches from being checked, leaving only the keys
            // already added.
            GalaLogManager.e(e);
        }
        return json.toString();
    }
}
