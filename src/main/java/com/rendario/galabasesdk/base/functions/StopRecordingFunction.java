/*
 * Finishes the recording held in StartRecordingFunction's static fields. It uses the same class
 * lock as start, so a stop cannot interleave with a start in progress.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 停止录屏，回调 gala_base_sdk_recording_success（数据为 mp4 路径）或 gala_base_sdk_recording_fail
 */
public class StopRecordingFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        stop(activity);
        return "";
    }

    /**
     * 结束录屏；系统停止投屏（MediaProjection.Callback.onStop）时也走这里
     */
    static void stop(Context context) {
        synchronized (StartRecordingFunction.class) {
            // With no recorder there is nothing to stop, so a duplicate stop from the game also
            // gets gala_base_sdk_recording_fail.
            if (StartRecordingFunction.mediaRecorder == null) {
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_fail", "not recording");
                return;
            }
            try {
                StartRecordingFunction.mediaRecorder.stop();
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_success", StartRecordingFunction.outputFile.getAbsolutePath());
            } catch (Exception e) {
                // 录制时间太短等情况 stop 会抛异常，文件不可用
                GalaLogManager.e(e);
                // The unusable file is deleted rather than left in the recording directory.
                StartRecordingFunction.outputFile.delete();
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_fail", e.toString());
            } finally {
                // release runs on both paths and clears mediaRecorder, which allows the next
                // start.
                StartRecordingFunction.release(context);
            }
        }
    }
}
