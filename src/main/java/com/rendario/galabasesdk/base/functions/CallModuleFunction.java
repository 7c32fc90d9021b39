/*
 * Forwards a module call from the game to the host app's CustomFunctionListener and sends the
 * listener's answer back as an event. The listener runs on the caller's thread, and call itself
 * returns an empty string on every path.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.base.interfaces.CustomFunctionListener;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * 调用应用接入的平台模块（经 CustomFunctionListener），data: {"moduleName", "parameter"}
 * 结果以 moduleName{#}result 回调 gala_base_call_module_callback
 */
public class CallModuleFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            String moduleName = json.getString("moduleName");
            // parameter is optional; optString gives "" when it is absent.
            String parameter = json.optString("parameter");
            CustomFunctionListener listener = GalaBaseSdkManager.getCustomFunctionListener();
            // Without a registered listener nothing is dispatched, so the game receives no
            // callback.
            if (listener == null) {
                GalaLogManager.LogE("CustomFunctionListener未初始化");
                return "";
            }
            String result = listener.onEvent(moduleName, parameter);
            // The payload is moduleName{#}result, for example "share{#}ok". A null result becomes
            // empty, giving "share{#}".
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_call_module_callback",
                    TextUtils.join("{#}", new String[]{moduleName, result == null ? "" : result}));
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
