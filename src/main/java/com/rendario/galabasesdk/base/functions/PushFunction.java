/*
 * Asks the host app's custom function listener for a push token under a fixed function name and
 * forwards a non-empty token to the game as a success event. Without a listener or a token it only
 * logs.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.interfaces.CustomFunctionListener;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 获取推送标识。本 SDK 不带推送服务，标识由应用接入的推送模块经 CustomFunctionListener
 * （functionName 为 gala_base_get_device_push_token）给出，取到后回调 gala_base_get_push_token_success
 */
public class PushFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            CustomFunctionListener listener = GalaBaseSdkManager.getCustomFunctionListener();
            // data is passed to the listener unchanged.
            String token = listener == null ? null : listener.onEvent("gala_base_get_device_push_token", data);
            // Both a null and an empty token end here, so no event reaches the game in that case.
            if (TextUtils.isEmpty(token)) {
                GalaLogManager.LogE("没有推送模块提供推送标识");
                return "";
            }
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_get_push_token_success", token);
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
