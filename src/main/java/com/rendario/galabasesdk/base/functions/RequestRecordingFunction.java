/*
 * Shows the system screen-capture consent dialog and reports the user's answer to the game. The
 * granted result code and intent are kept in static fields for a later recording step. A lifecycle
 * observer registered before the request receives onActivityResult and filters on this class's
 * request code.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.lifecycle.AbstractLifecycleObserver;
import com.rendario.galabasesdk.lifecycle.LifecycleManager;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 请求录屏授权（系统录屏确认框）
 * 回调 gala_base_sdk_recording_permitted / gala_base_sdk_recording_disallowed
 */
public class RequestRecordingFunction implements GalaSdkIFunction {

    /**
     * Identifies this request among activity results; the observer ignores other request codes.
     */
    private static final int REQUEST_CODE_RECORDING = 30002;

    // 授权结果，StartRecordingFunction 用它取得 MediaProjection
    static int resultCode;
    static Intent resultData;

    // 授权结果回到这里；LifecycleManager 不会重复加入同一个观察者
    private static final AbstractLifecycleObserver RESULT_OBSERVER = new AbstractLifecycleObserver() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int code, Intent intent) {
            if (requestCode != REQUEST_CODE_RECORDING) {
                return;
            }
            // Both RESULT_OK and a non-null intent are needed. On refusal, any previously stored
            // result is left as it was.
            if (code == Activity.RESULT_OK && intent != null) {
                resultCode = code;
                resultData = intent;
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_permitted");
            } else {
                GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_disallowed");
            }
        }
    };

    @Override
    public Object call(String data, Activity activity) {
        try {
            // Registered on every call before the dialog starts, so the observer exists before the
            // result can arrive.
            LifecycleManager.getInstance().addLifecycleObserver(RESULT_OBSERVER);
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_RECORDING);
        } catch (Exception e) {
            GalaLogManager.e(e);
            // Any failure to show the dialog is reported to the game as disallowed.
            GalaBaseSdkInteractionHelper.dispatchEventToGame("gala_base_sdk_recording_disallowed");
        }
        return "";
    }
}
