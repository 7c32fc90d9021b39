/*
 * Returns a JSON string, synchronously, with the client-side fields a server needs to create an
 * order. It includes the pay way passed in, the package name and the channel values from the game
 * config. The WeChat app id is added only when the pay way is exactly "WeChat".
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesReader;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 创建订单入参（data 为 payWayType）：游戏服务器下单需要的本端信息，JSON 字符串同步返回。
 * 微信下单还需要本应用在微信开放平台的 appid。
 */
public class BasePayCreateOrderParameterFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        JSONObject result = new JSONObject();
        // Fields are put in order. An exception is logged and whatever was put before it is still
        // returned, for example "{}" when the game config cannot be read.
        try {
            PropertiesReader gameConfig = PropertiesHelper.getGameConfig(activity);
            result.put("payWayType", data);
            result.put("packageName", activity.getPackageName());
            result.put("channel", gameConfig.getString("channel"));
            result.put("channelInfo", gameConfig.getString("channelInfo"));
            // The comparison is case-sensitive, so "wechat" gets no appid.
            if ("WeChat".equals(data)) {
                result.put("appid", FileUtil.readSDKPropertyInfo(activity, "gala_base_wechat_appid"));
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return result.toString();
    }
}
