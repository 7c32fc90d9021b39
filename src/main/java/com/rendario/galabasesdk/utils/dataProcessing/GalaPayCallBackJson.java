/*
 * Builds the pay-success payload string; for example, ids ["A1","B2"] with null extraData give
 * {"orderIds":["A1","B2"]}.
 */
package com.rendario.galabasesdk.utils.dataProcessing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 支付成功事件（gala_base_sdk_pay_success）的数据：{"orderIds":[...],"extraData":"..."}，
 * extraData 为 null 时不写
 */
public class GalaPayCallBackJson {

    public static String Create(List<String> orderIds, String extraData) {
        JSONObject json = new JSONObject();
        // A JSONException is swallowed, so the method still returns the JSON built so far instead
        // of throwing.
        try {
            json.put("orderIds", new JSONArray(orderIds));
            if (extraData != null) {
                json.put("extraData", extraData);
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
