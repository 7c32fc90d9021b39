package com.rendario.galabasesdk.paypal;

import android.app.Application;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * PayPal 接入点（SDK 配置 gala_base_paypal_switch 为 true 时在 application 启动时初始化）。
 * PayPal 支付服务不在本构建中，这里只写日志。
 */
public class GalaPaypalManager {

    public static void init(Application app) {
        GalaLogManager.LogD("GalaPaypalManager:init");
    }
}
