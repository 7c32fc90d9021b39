/*
 * Uploads a local file with an HTTP PUT to the URL carried in a DeviceLogOss message, using the
 * shared client. The outcome is reported only through UploadFileCallback, never by a return value
 * or thrown exception.
 */
package com.gala.okhttp.oss;

import java.io.File;
import java.io.IOException;

import com.gala.okhttp.net.CommonOkHttpClient;

import gala.okhttp3.MediaType;
import gala.okhttp3.Request;
import gala.okhttp3.RequestBody;
import gala.okhttp3.Response;

import net.rendario.support.pub.bean.proto.GameInfoProtos;

/**
 * 上传文件到 OSS：把文件以 PUT 上传到服务器下发的（预签名）地址 ossUrl
 */
public class DeviceLogOssManager {

    public interface UploadFileCallback {
        void onSuccess();

        void onFail(Exception exception);
    }

    private DeviceLogOssManager() {
    }

    /**
     * 在当前线程同步上传，结束时回调 onSuccess 或 onFail 其中之一
     */
    public static void uploadFile(GameInfoProtos.DeviceLogOss deviceLogOss, String filePath, UploadFileCallback callback) {
        Request request = new Request.Builder()
                .url(deviceLogOss.getOssUrl())
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath)))
                .build();
        // try-with-resources closes the response, as execute requires of its caller. A non-2xx
        // status is turned into an IOException so it takes the same onFail path as a network
        // error.
        try (Response response = CommonOkHttpClient.execute(request)) {
            if (!response.isSuccessful()) {
                throw new IOException("OSS 上传失败，响应码：" + response.code());
            }
        } catch (Exception e) {
            callback.onFail(e);
            // Returning here keeps onSuccess from also running after a failure.
            return;
        }
        callback.onSuccess();
    }
}
