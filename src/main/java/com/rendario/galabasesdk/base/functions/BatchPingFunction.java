/*
 * Pings several addresses concurrently and sends one combined result to the game when the last
 * ping finishes. Each async callback writes its result into the slot matching its address's
 * position and decrements a shared counter. The callback that brings the counter to zero builds
 * the JSON array, so the order follows the input rather than completion time.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.galalog.netdiagnose.Callback;
import com.rendario.galabasesdk.galalog.netdiagnose.Utils;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量 ping：data 为 JSON {"addresses": "a{#}b", "count"(默认 4), "waitTime"(秒，默认 1)}，返回 ""；
 * 全部结束后通过 "on_base_call_back_batch_ping_result" 按传入顺序发给游戏：[{"address", "result"}, ...]
 */
public class BatchPingFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            // Addresses are separated by the literal token {#}, so "a.com{#}b.com" gives two
            // entries. An empty string still yields one empty address.
            final String[] addresses = json.getString("addresses").split("\\{#\\}");
            final String[] results = new String[addresses.length];
            // The atomic counter keeps the count-down correct when callbacks run on different
            // threads, and exactly one callback sees zero.
            final AtomicInteger remaining = new AtomicInteger(addresses.length);
            for (int i = 0; i < addresses.length; i++) {
                final int index = i;
                Utils.pingAsync(addresses[i], json.optInt("count", 4), json.optDouble("waitTime", 1), new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        // Each slot is written by one callback only. The atomic decrement that
                        // follows makes these writes visible to whichever thread ends up
                        // dispatching.
                        results[index] = result;
                        if (remaining.decrementAndGet() == 0) {
                            dispatchResults(addresses, results);
                        }
                    }
                });
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    private static void dispatchResults(String[] addresses, String[] results) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < addresses.length; i++) {
                JSONObject item = new JSONObject();
                item.put("address", addresses[i]);
                // If a ping reported a null result, JSONObject.put treats null as removal, so that
                // item has no "result" key.
                item.put("result", results[i]);
                array.put(item);
            }
            GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_batch_ping_result", array.toString());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }
}
