/*
 * Answers whether a payment channel can be used now. Alipay always yields "true", WeChat yields
 * whether the WeChat app is installed, and anything else yields "false".
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.WeChatManager;

/**
 * 检查支付渠道能否付款（data 为 payWayType）。微信支付要在已安装的微信里登录付款；
 * 支付宝未安装时由 SDK 转网页收银台，无需预先登录。返回 "true" / "false"。
 */
public class PayCheckLoginFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        try {
            // Switching on a null string throws NullPointerException, which is caught and ends in
            // "false".
            switch (data) {
                case "Alipay":
                    return "true";
                case "WeChat":
                    return String.valueOf(ApplicationInfoUtil.isAppInstalled(activity, WeChatManager.PACKAGE_NAME_OF_WECHAT));
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "false";
    }
}
