/*
 * Dispatches a payment request to a freshly created Alipay or WeChat manager chosen by payWayType,
 * handing over the full original JSON string. This class sends the fail event, with the order id
 * as its data, only on the unavailable-channel and exception paths. Otherwise the manager reports
 * the result.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.alipay.GalaAlipayManager;
import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithPay;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.GalaWeChatManager;

import org.json.JSONObject;

/**
 * 支付：按 "payWayType"（"Alipay" | "WeChat"）把整段 JSON 交给对应渠道，结果由渠道发
 * gala_base_sdk_pay_success / _fail。渠道未知或微信开关未开时发 gala_base_sdk_pay_fail，数据为订单号。
 */
public class PayFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        String orderId = "";
        try {
            JSONObject json = new JSONObject(data);
            // Read first so both fail paths can report it; it stays empty if parsing fails.
            orderId = json.optString("orderId");
            IGalaSDKManagerWithPay manager = null;
            // Alipay has no switch check, unlike WeChat.
            switch (json.optString("payWayType")) {
                case "Alipay":
                    manager = new GalaAlipayManager();
                    break;
                case "WeChat":
                    if (GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_wechat_switch.name())) {
                        manager = new GalaWeChatManager();
                    }
                    break;
            }
            if (manager == null) {
                GalaLogManager.e("Pay", "支付渠道不可用: " + json.optString("payWayType"));
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", orderId);
                return "";
            }
            // The raw data string is passed rather than the parsed object, so the manager parses
            // it again.
            manager.sdkPay(activity, data);
        } catch (Exception e) {
            GalaLogManager.e(e);
            // An exception thrown synchronously by sdkPay also ends up here and sends a fail
            // event.
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", orderId);
        }
        return "";
    }
}
