/*
 * Clears the single pending WeChat order id held in WeChatManager when the game confirms that same
 * order, returning "true" only in that case.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.WeChatManager;

import org.json.JSONObject;

/**
 * 确认订单：服务器确认到账后，游戏以 {"payWayType","orderId"} 结束该订单。支付宝在 payV2 内同步返回，
 * 不留待确认的订单；微信订单号在 WeChatManager.orderId 中等待，结束后清空。
 * 返回 "true" 表示结束了一笔待确认订单，否则 "false"。
 */
public class PayEndOrderFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            String orderId = json.optString("orderId");
            // All three conditions must hold: the channel is WeChat, orderId is non-empty, and it
            // equals the stored id. An Alipay request or a mismatched id returns false and leaves
            // the stored id untouched.
            if ("WeChat".equals(json.optString("payWayType")) && !TextUtils.isEmpty(orderId)
                    && orderId.equals(WeChatManager.orderId)) {
                // Resetting to empty means a second confirmation of the same order returns false.
                WeChatManager.orderId = "";
                return "true";
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "false";
    }
}
