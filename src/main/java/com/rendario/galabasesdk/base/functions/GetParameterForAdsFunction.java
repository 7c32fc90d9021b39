/*
 * Collects advertising identifiers (Android ID, OAID and GAID) into a JSON string, each defaulting
 * to an empty string when unavailable or disabled. OAID is read from the JSON held in
 * MSAManager.OAID_ids only when that class is present, and GAID only when the Google switch in
 * GalaBaseSdkConfig is on.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.google.GalaGoogleManager;
import com.rendario.galabasesdk.msasdk.MSAManager;
import com.rendario.galabasesdk.utils.dataProcessing.ClassUtil;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 获取广告所需参数：{"androidid","oaid","gaid"}，取不到的为空串
 */
public class GetParameterForAdsFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        JSONObject json = new JSONObject();
        try {
            String androidId = DeviceInfoUtil.getAndroidID(activity);
            // A null Android ID is stored as an empty string.
            json.put("androidid", androidId == null ? "" : androidId);
            String oaid = "";
            // The class check comes first so MSAManager is only touched when it is on the
            // classpath; OAID_ids is skipped when it is an empty string.
            if (ClassUtil.checkIfExistsClass("com.rendario.galabasesdk.msasdk.MSAManager") && !"".equals(MSAManager.OAID_ids)) {
                JSONObject ids = new JSONObject(MSAManager.OAID_ids);
                // OAID is taken only when the stored JSON marks the device as supported; otherwise
                // the empty default stays.
                if (ids.optBoolean("isSupport")) {
                    oaid = ids.optString("OAID");
                }
            }
            json.put("oaid", oaid);
            String gaid = "";
            // GAID is read only when the Google switch is on, so a disabled switch always yields
            // an empty gaid.
            if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_google_switch.name())) {
                gaid = GalaGoogleManager.getGAID();
            }
            json.put("gaid", gaid);
        } catch (Exception e) {
            // A failure here, such as malformed OAID_ids JSON, stops the remaining keys from being
            // added.
            GalaLogManager.e(e);
        }
        return json.toString();
    }
}
