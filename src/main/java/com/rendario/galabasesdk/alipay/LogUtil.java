/*
 * Writes an Alipay payment log entry through LogManagerHelper at level 2, adding the current epoch
 * milliseconds and a fixed category label.
 */
package com.rendario.galabasesdk.alipay;

import com.rendario.galabasesdk.logmanageradapter.LogManagerHelper;
import com.rendario.galabasesdk.utils.macro.GalaContext;

public class LogUtil {
    public static void commitLog(String msg) {
        LogManagerHelper.getInstance().log(GalaContext.mainActivityContext, 2, msg + " 日志触发时间:" + System.currentTimeMillis(), "支付宝支付打点");
    }
}
