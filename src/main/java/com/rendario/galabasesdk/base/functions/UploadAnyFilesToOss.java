/*
 * call parses the two fields on the caller's thread. A new thread then builds the DeviceLogOss
 * message and calls DeviceLogOssManager.uploadFile. Both outcomes are reported through
 * dispatchResult.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.gala.okhttp.oss.DeviceLogOssManager;
import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import org.json.JSONObject;

import net.rendario.support.pub.bean.proto.GameInfoProtos;

/**
 * 上传任意文件：data 为 JSON {"filePath", "ossUrl"（上传地址）}，返回 ""；
 * 在新线程中把文件原样上传，结果通过 "on_base_call_back_upload_oss_result" 发给游戏：
 * {"filePath", "ossUrl", "result": true/false, "message"}
 */
public class UploadAnyFilesToOss implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            JSONObject json = new JSONObject(data);
            final String filePath = json.getString("filePath");
            // Both fields are required; if either is missing, the exception is only logged and no
            // result event is sent, so the game gets no callback.
            final String ossUrl = json.getString("ossUrl");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GameInfoProtos.DeviceLogOss oss = GameInfoProtos.DeviceLogOss.newBuilder().setOssUrl(ossUrl).build();
                    DeviceLogOssManager.uploadFile(oss, filePath, new DeviceLogOssManager.UploadFileCallback() {
                        @Override
                        public void onSuccess() {
                            dispatchResult(filePath, ossUrl, true, "");
                        }

                        @Override
                        public void onFail(Exception exception) {
                            // String.valueOf turns a null exception into the text "null" instead
                            // of failing while the message is built.
                            dispatchResult(filePath, ossUrl, false, String.valueOf(exception));
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }

    /**
     * Every result carries all four keys, with an empty message on success, e.g.
     * {"filePath":"/x.log","ossUrl":"...","result":true,"message":""}.
     */
    private static void dispatchResult(String filePath, String ossUrl, boolean result, String message) {
        try {
            JSONObject jsonObjInfo = new JSONObject();
            jsonObjInfo.put("filePath", filePath);
            jsonObjInfo.put("ossUrl", ossUrl);
            jsonObjInfo.put("result", result);
            jsonObjInfo.put("message", message);
            GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_upload_oss_result", jsonObjInfo.toString());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
    }
}
