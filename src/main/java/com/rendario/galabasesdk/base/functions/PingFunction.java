/*
 * Starts an asynchronous ping through Utils.pingAsync. When the callback delivers the output, it
 * sends that output to the game together with the address it was for.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.galalog.netdiagnose.Callback;
import com.rendario.galabasesdk.galalog.netdiagnose.Utils;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

/**
 * ping 一个地址：data 为 JSON {"address", "count"(默认 4), "waitTime"(秒，默认 1)}，返回 ""；
 * ping 的输出通过 "on_base_call_back_ping_result" 发给游戏：{"address", "result"}
 */
public class PingFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            final String address = json.getString("address");
            // count defaults to 4 and waitTime to 1 second; a missing address throws and nothing
            // is pinged.
            Utils.pingAsync(address, json.optInt("count", 4), json.optDouble("waitTime", 1), new Callback<String>() {
                @Override
                public void onResult(String result) {
                    JSONObject jsonObjInfo = new JSONObject();
                    try {
                        jsonObjInfo.put("address", address);
                        jsonObjInfo.put("result", result);
                        GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_ping_result", jsonObjInfo.toString());
                    } catch (Exception e) {
                        GalaLogManager.e(e);
                    }
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
