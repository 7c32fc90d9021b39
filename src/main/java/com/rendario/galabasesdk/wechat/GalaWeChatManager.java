/*
 * Exposes WeChat login, logout, share and pay through the SDK's manager interfaces. Login, logout
 * and share go to one WeChatManager instance, while pay is handled here. Pay checks that the
 * WeChat app is installed, builds a PayReq from the JSON order data, stores the order id and pay
 * app id in WeChatManager's static fields, registers the app id and sends the request.
 */
package com.rendario.galabasesdk.wechat;

import android.app.Activity;
import android.widget.Toast;

import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithLogin;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithPay;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithShare;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.utils.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class GalaWeChatManager implements IGalaSDKManagerWithLogin, IGalaSDKManagerWithShare, IGalaSDKManagerWithPay {
    /**
     * Each GalaWeChatManager owns its own instance, so the app id that instance loads lazily is
     * cached per GalaWeChatManager.
     */
    private final WeChatManager weChatManager = new WeChatManager();

    @Override
    public void sdkLogin(Activity helpActivity, String gala_base_wechat_login_info) {
        weChatManager.sdkLogin(helpActivity, gala_base_wechat_login_info);
    }

    @Override
    public void sdkLogout() {
        weChatManager.sdkLogout();
    }

    @Override
    public void sdkPay(final Activity activity, String gala_base_wechat_pay_info) {
        /*判断是否安装微信*/
        boolean isWXAppInstalled = ApplicationInfoUtil.isAppInstalled(activity,"com.tencent.mm");
        // The toast goes through runOnUiThread so it shows whatever thread called sdkPay. No
        // result event is sent to the game on this path.
        if (!isWXAppInstalled) {
            LogUtil.commitLog("微信支付 未安装微信!!");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "尚未安装微信客户端,请安装后重试", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        LogUtil.commitLog("微信支付 sdkPay："+gala_base_wechat_pay_info);
        try {
            // Every field is read with getString, so a missing orderId, appid, partnerid,
            // prepayid, noncestr, timestamp or sign throws JSONException, which is only logged.
            // For example, with "sign" missing, orderId is already stored but no request is sent.
            JSONObject object = new JSONObject(gala_base_wechat_pay_info);
            WeChatManager.orderId = object.getString("orderId");
            PayReq req = new PayReq();
            req.appId = object.getString("appid");
            req.partnerId = object.getString("partnerid");
            req.prepayId = object.getString("prepayid");
            req.nonceStr = object.getString("noncestr");
            req.timeStamp = object.getString("timestamp");
            // A fixed value, not taken from the JSON.
            req.packageValue = "Sign=WXPay";
            req.sign = object.getString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(activity,object.getString("appid"));
            //绑定
            api.registerApp(object.getString("appid"));
            // The pay app id is stored statically after registration and before sendReq, so it is
            // set by the time WeChat can answer the request.
            WeChatManager.gala_base_wechat_pay_appid = object.getString("appid");
            api.sendReq(req);
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
    }

    @Override
    public void sdkShare(Activity activity, String gala_base_wechat_share_info) {
        weChatManager.sdkShare(activity, gala_base_wechat_share_info);
    }
}
