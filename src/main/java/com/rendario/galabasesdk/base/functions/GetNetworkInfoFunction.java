/*
 * Returns a JSON string with the network type code and local IP address from NetworkUtil; an
 * exception leaves the keys added so far.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.network.NetworkUtil;

import org.json.JSONObject;

/**
 * 获取网络信息：{"networkType":网络类型码,"ip":"本机IP"}
 */
public class GetNetworkInfoFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("networkType", NetworkUtil.getNetworkType(activity));
            json.put("ip", NetworkUtil.getIpAddress(activity));
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // If the first lookup throws, the result is "{}"; if only the IP lookup throws, just
        // networkType is present.
        return json.toString();
    }
}
