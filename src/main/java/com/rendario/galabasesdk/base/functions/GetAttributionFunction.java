/*
 * Returns attribution data as a string from the provider named in data, either "Adjust" or
 * "GravityEngine", when that provider's config switch is on. Any other name, a disabled switch or
 * an exception leaves the "{}" default, and the result is logged before it is returned.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.adjust.GalaAdjustManager;
import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.gravityengine.GalaGravityEngineManager;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

public class GetAttributionFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        String attributionData = "{}";
        try {
            // Switching on a null string throws NullPointerException, which the catch below
            // handles, so null data also yields "{}".
            switch (data) {
                case "Adjust": {
                    if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_adjust_switch.name())) {
                        attributionData = GalaAdjustManager.getAttribution();
                    }
                }
                break;
                case "GravityEngine": {
                    if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_gravity_engine_switch.name())) {
                        attributionData = GalaGravityEngineManager.getAttribution();
                    }
                }
                break;
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // Logged on every path, so the debug log shows "{}" whenever no provider supplied data.
        GalaLogManager.d("GetAttributionData", attributionData);
        return attributionData;
    }
}
