/*
 * Prepares the payment channel named in the JSON data and reports the outcome to the game as a
 * success or fail event carrying the channel name. Alipay counts as ready without any work. WeChat
 * is ready only when its switch is on and registering the configured app id succeeds. Any other
 * name, a parse error or an exception leaves it not ready.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.dataProcessing.FileUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 初始化支付：{"payWayType":"Alipay"|"WeChat"}。支付宝无需初始化；微信需向微信注册应用，
 * 未安装微信时注册失败。结果为 gala_base_sdk_init_pay_success / _fail，数据为 payWayType。
 */
public class InitPayFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        String payWayType = "";
        boolean ready = false;
        try {
            // optString yields an empty string when the key is missing, which matches no case and
            // so leads to the fail event.
            payWayType = new JSONObject(data).optString("payWayType");
            switch (payWayType) {
                case "Alipay":
                    ready = true;
                    break;
                case "WeChat":
                    // 与支付、登录一样，微信开关关闭时不可用
                    if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_wechat_switch.name())) {
                        String appId = FileUtil.readSDKPropertyInfo(activity, "gala_base_wechat_appid");
                        // The WeChat app id is read from the SDK properties and is used both to
                        // create the API object and to register it.
                        ready = WXAPIFactory.createWXAPI(activity, appId).registerApp(appId);
                    }
                    break;
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // Sent once on every path, including after a caught exception, in which case payWayType
        // may still be empty.
        GalaBaseSdkInteractionHelper.dispatchEventToGame(ready ? "gala_base_sdk_init_pay_success" : "gala_base_sdk_init_pay_fail", payWayType);
        return "";
    }
}
