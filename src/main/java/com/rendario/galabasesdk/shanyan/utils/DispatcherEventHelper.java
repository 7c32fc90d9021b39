/*
 * Sends a login failure to all receivers as "gala_base_sdk_login_fail" with JSON holding errorCode
 * and sdkChannelName "SY".
 */
package com.rendario.galabasesdk.shanyan.utils;

import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatcherEventHelper {

    public static void dispatchLoginFailureEventToAll(int code) {
        // If a put fails, the exception is logged and the partly filled object is still
        // dispatched.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", code);
            jsonObject.put("sdkChannelName", "SY");
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        GalaBaseSdkInteractionHelper.dispatchEventToAll("gala_base_sdk_login_fail", String.valueOf(jsonObject));
    }
}
