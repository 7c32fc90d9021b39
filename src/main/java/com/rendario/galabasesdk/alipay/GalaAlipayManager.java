/*
 * Parses a JSON payment request, optionally switches the Alipay SDK to its sandbox, and then runs
 * the blocking payV2 call on a new background thread. The outcome goes to the game as a success or
 * fail event tied to the request's order id. If parsing fails before the thread starts, the error
 * is only logged and the game gets no event. Once the thread is running, any exception is logged
 * and reported to the game as a fail event.
 */
package com.rendario.galabasesdk.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.rendario.galabasesdk.alipay.utils.PayResult;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithPay;
import com.rendario.galabasesdk.utils.dataProcessing.GalaPayCallBackJson;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.log.TraceLogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GalaAlipayManager implements IGalaSDKManagerWithPay {

    @Override
    public void sdkPay(final Activity activity, String jsonStr) {
        try {
            LogUtil.commitLog("AliPay startPay:" + jsonStr);
            final JSONObject json = new JSONObject(jsonStr);

            // getString throws JSONException when "paySandbox" is absent, so the key is required
            // even for live payments. Only the exact string "true" changes the environment; "TRUE"
            // or "1" leave it as it is.
            String paySandbox = json.getString("paySandbox");
            if ("true".equals(paySandbox)) {
                // 设置测试环境
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            }

            // Each payment keeps its own order id, so a second payment cannot change the first one's.
            final String orderId = json.getString("orderId");
            // payV2 blocks until the Alipay flow ends, so it runs on a thread of its own that is
            // started and not kept.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        PayTask alipay = new PayTask(activity);

                        GalaLogManager.LogW("orderId:" + orderId);
                        GalaLogManager.LogW("orderInfo:" + json.getString("orderInfo"));
                        // orderInfo is read again here, so a request missing it throws inside the
                        // thread and falls into the catch below, which dispatches a fail event.
                        Map<String, String> result = alipay.payV2(json.getString("orderInfo"), true);

                        PayResult payResult = new PayResult(result);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        String memo = payResult.getMemo();
                        // TextUtils.equals tolerates null, so a missing status takes the fail
                        // branch. For example, "6001" or null both report failure.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 判断resultStatus 为9000则代表支付成功
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_success", GalaPayCallBackJson.Create(new ArrayList<String>(Arrays.asList(orderId)), null));
                            TraceLogManager.trace("trace", "AliPay pay success");
                        } else {
                            // 判断resultStatus 为非9000则代表可能支付失败
                            LogUtil.commitLog("AliPay fail: " + "resultInfo:" + resultInfo + " resultStatus:" + resultStatus + " memo:" + memo + " orderId:" + orderId);
                            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", orderId);
                            TraceLogManager.trace("trace", "AliPay pay failed, resultInfo: " + resultInfo + ", resultStatus: " + resultStatus + ", memo: " + memo + ", orderId: " + orderId);
                        }
                        GalaLogManager.LogW("resultInfo:" + resultInfo + " resultStatus:" + resultStatus + " memo:" + memo);

                    } catch (Exception e) {
                        GalaLogManager.e(e);
                        TraceLogManager.trace("trace", "AliPay pay exception occurs: " + e);
                        GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_pay_fail", orderId);
                    }
                }
            }).start();
        } catch (JSONException e) {
            GalaLogManager.e(e);
            TraceLogManager.trace("trace", "AliPay pay exception occurs: " + e);
        }
    }
}
