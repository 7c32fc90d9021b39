/*
 * Forwards a tracking message to the LogManagerHelper singleton, passing
 * GalaContext.mainActivityContext as the context.
 */
package com.rendario.galabasesdk.wechat.utils;

import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;
import com.rendario.galabasesdk.utils.macro.GalaContext;

public class LogUtil {
    /**
     * 微信打点日志，附上当前时间（毫秒）后交给日志管理
     */
    public static void commitLog(String msg) {
        LogManagerHelper.getInstance().log(GalaContext.mainActivityContext, 2, msg + " 日志触发时间:" + System.currentTimeMillis(), "微信支付打点");
    }
}
