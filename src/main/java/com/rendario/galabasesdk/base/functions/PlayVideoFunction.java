/*
 * Plays a video full screen on the UI thread through the shared player in PlayVideoFunctionV2,
 * with finish reporting turned off so the game gets no completion event.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;

/**
 * 全屏播放视频，播完自动关闭，不回调。data 同 PlayVideoFunctionV2
 */
public class PlayVideoFunction implements GalaSdkIFunction {
    @Override
    public Object call(final String data, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayVideoFunctionV2.play(activity, data, false);
            }
        });
        return "";
    }
}
