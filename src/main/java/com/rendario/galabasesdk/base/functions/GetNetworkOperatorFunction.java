/*
 * Returns the current network operator name and its numeric MCC+MNC code as a JSON string, using
 * TelephonyManager.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 获取网络运营商：{"operatorName":"中国移动","operator":"46000"}，operator 为 MCC+MNC，无网络时为空串
 */
public class GetNetworkOperatorFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        JSONObject json = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager gives empty strings for both keys, not absent keys.
            json.put("operatorName", tm == null ? "" : tm.getNetworkOperatorName());
            // The code is the MCC followed by the MNC, e.g. "46000" is MCC 460 and MNC 00; it is
            // empty when no network is registered.
            json.put("operator", tm == null ? "" : tm.getNetworkOperator());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return json.toString();
    }
}
