/*
 * Answers every reward-video request by reporting a load failure to the game, because no ad SDK is
 * present. call builds a gala_base_reward_video_event payload that echoes the requested adUnitId
 * and returns an empty string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频广告：{"adUnitId":"..."}。本构建不含广告 SDK，广告无法加载，
 * 以 gala_base_reward_video_event {"adUnitId","event":"loadFail","message"} 告知游戏，不发放奖励。
 */
public class RewardVideoFunction implements GalaSdkIFunction {

    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject event = new JSONObject();
            // optString yields an empty string when adUnitId is absent, so the event is still
            // sent; only malformed JSON in data skips it, and that error is logged.
            event.put("adUnitId", new JSONObject(data).optString("adUnitId"));
            event.put("event", "loadFail");
            event.put("message", "no ad SDK in this build");
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_reward_video_event", event.toString());
        } catch (JSONException e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
