/*
 * Closes the video opened by PlayVideoFunctionV2 through its static close, run on the UI thread,
 * and returns an empty string.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;

/**
 * 关闭 PlayVideoFunctionV2 打开的视频
 */
public class CloseVideoFunctionV2 implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        // Posted to the UI thread because the video views may only be touched there; call returns
        // before close runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayVideoFunctionV2.close();
            }
        });
        return "";
    }
}
