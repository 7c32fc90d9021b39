/*
 * Runs a traceroute-style test on a background thread by pinging the target with TTL 1, 2, 3 and
 * so on, recording which host answered at each hop. Each hop is bracketed by a start event and an
 * end event to the game. The collected lines are logged with extraInfos once the loop ends.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.galalog.netdiagnose.Utils;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * mtr 测试：data 为 JSON {"address", "maxHops"(默认 30), "count"(每跳 ping 次数，默认 1), "extraInfos"}，返回 ""。
 * 在新线程中以递增的 TTL 逐跳 ping，直到到达目标或达到最大跳数；每一跳通过
 * "on_base_call_back_network_diagnose_step_start"/"_step_end"（{"step":"hop N","code":0 有应答/1 无应答,"data":应答地址}）
 * 发给游戏，完整结果写入日志系统。
 */
public class NetworkMtrTestFunction implements GalaSdkIFunction {

    /**
     * 目标应答（"64 bytes from 1.2.3.4: ..."）或中间路由应答（"From 1.2.3.4 icmp_seq=1 Time to live exceeded"）
     */
    private static final Pattern RESPONDER = Pattern.compile("(?:bytes from|From) ([^\\s:]+)");

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing address throws here, so no thread starts and nothing is sent.
            final String address = json.getString("address");
            final int maxHops = json.optInt("maxHops", 30);
            final int count = json.optInt("count", 1);
            final String extraInfos = json.optString("extraInfos");
            // The hops run in sequence off the calling thread, each waiting for Utils.ping to
            // return its full output.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mtr(address, maxHops, count, extraInfos);
                }
            }, "gala-mtr").start();
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    private void mtr(String address, int maxHops, int count, String extraInfos) {
        StringBuilder report = new StringBuilder("mtr ").append(address).append('\n');
        // With maxHops of 0 or less the loop never runs, and the logged report holds only the
        // header line.
        for (int ttl = 1; ttl <= maxHops; ttl++) {
            String step = "hop " + ttl;
            GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_network_diagnose_step_start", step);
            String output = Utils.ping(address, count, ttl);
            Matcher matcher = RESPONDER.matcher(output);
            // The first match is used. A hop whose output has no recognizable reply, such as a
            // timeout, is recorded as "*" and gets code 1.
            String responder = matcher.find() ? matcher.group(1) : "*";
            report.append(ttl).append('\t').append(responder).append('\n');
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("step", step);
                jsonObject.put("code", "*".equals(responder) ? 1 : 0);
                jsonObject.put("data", responder);
            } catch (Exception e) {
                GalaLogManager.e(e);
            }
            GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_network_diagnose_step_end", jsonObject.toString());
            // Only the target's own reply contains "bytes from", so the loop stops once the target
            // answers and otherwise runs until maxHops. A target three hops away produces events
            // for hops 1 to 3.
            if (output.contains("bytes from")) {
                break;
            }
        }
        // Written once after the loop, so nothing is logged until every hop has finished.
        LogManager.game().info(report.toString(), extraInfos);
    }
}
