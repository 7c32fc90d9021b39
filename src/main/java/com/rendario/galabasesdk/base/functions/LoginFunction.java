/*
 * Routes a login request to a channel manager chosen by loginWayType, creating a fresh manager on
 * each call only when that channel's switch is enabled. The manager receives the loginInfo string
 * and reports success or failure itself. This class sends the fail event only when no manager can
 * be chosen or an exception occurs, as a JSON object with errorCode -1, a message and the channel
 * name.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.shanyan.GalaShanYanManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithLogin;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.wechat.GalaWeChatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：{"loginWayType":"ShanYan"|"WeChat","loginInfo":"..."}，loginInfo 原样交给对应渠道
 * （闪验为 "宽|高[|isNewUi]"）。结果由渠道以 gala_base_sdk_login_success / _fail 发给游戏；
 * 渠道开关未开或渠道未知时直接发 gala_base_sdk_login_fail。
 */
public class LoginFunction implements GalaSdkIFunction {
    private static final String TAG = "Login";

    @Override
    public Object call(String data, Activity activity) {
        String loginWayType = "";
        try {
            JSONObject json = new JSONObject(data);
            loginWayType = json.optString("loginWayType");
            IGalaSDKManagerWithLogin manager;
            switch (loginWayType) {
                case "ShanYan":
                    // A disabled switch yields null, which takes the same fail path as an unknown
                    // channel name.
                    manager = GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_shanyan_switch.name())
                            ? new GalaShanYanManager() : null;
                    break;
                case "WeChat":
                    manager = GalaBaseSdkConfig.getInstance().getSdkSwitch(activity, GalaBaseSdkConfig.sdkConfigNames.gala_base_wechat_switch.name())
                            ? new GalaWeChatManager() : null;
                    break;
                default:
                    manager = null;
            }
            if (manager == null) {
                dispatchFail("登录渠道不可用", loginWayType);
                return "";
            }
            // A missing loginInfo is passed on as an empty string.
            manager.sdkLogin(activity, json.optString("loginInfo"));
        } catch (Exception e) {
            GalaLogManager.e(e);
            // loginWayType is declared outside the try so the fail event still names the channel
            // when the error comes after parsing; if the JSON itself fails to parse, it stays
            // empty.
            dispatchFail("程序错误" + e.getMessage(), loginWayType);
        }
        return "";
    }

    /**
     * Logs and broadcasts a login failure. A JSONException while building the object is only
     * logged, so the event is still sent with whatever fields were added.
     */
    private static void dispatchFail(String message, String loginWayType) {
        GalaLogManager.e(TAG, message + ": " + loginWayType);
        JSONObject result = new JSONObject();
        try {
            result.put("errorCode", -1);
            result.put("message", message);
            result.put("loginWayType", loginWayType);
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        // Sent through dispatchEventToAll rather than dispatchEventToGame.
        GalaBaseSdkInteractionHelper.dispatchEventToAll("gala_base_sdk_login_fail", result.toString());
    }
}
