/*
 * On a new thread, asks the log server whether this device has a log upload task, sending its
 * URL-encoded Android ID. On a 200 reply with a body, it parses the body as a DeviceLogOss message
 * and starts an UploadFileTask over the files found in the given directory.
 */
package com.rendario.galabasesdk.galalog.logcat.online;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.gala.okhttp.net.CommonOkHttpClient;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.deviceInfo.DeviceInfoUtil;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;

import gala.okhttp3.Request;
import gala.okhttp3.Response;

import net.rendario.support.pub.bean.proto.GameInfoProtos;

/**
 * 定向日志：向日志服务器（游戏配置 logSystemServer + "/deviceLogOss"）查询本设备是否有日志上传任务。
 * 服务器以 GameInfoProtos.DeviceLogOss 的 protobuf 字节回复（非 200 表示没有任务），
 * 有任务时把日志目录中的文件交给 UploadFileTask 压缩上传。
 */
public class DeviceLogChecker {

    private static final String MODULE = "定向日志";

    private DeviceLogChecker() {
    }

    public static void check(final Context context, final File logDir) {
        final String serverUrl = PropertiesHelper.getGameConfig(context).getString("logSystemServer");
        // With no server configured, no thread is started and nothing is checked.
        if (TextUtils.isEmpty(serverUrl)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    Request request = new Request.Builder()
                            .url(serverUrl + "/deviceLogOss?androidID=" + Uri.encode(DeviceInfoUtil.getAndroidID(context)))
                            .build();
                    response = CommonOkHttpClient.execute(request);
                    if (response.code() != HttpURLConnection.HTTP_OK || response.body() == null) {
                        GalaLogManager.d(MODULE, "没有定向日志任务，响应码：" + response.code());
                        return;
                    }
                    GameInfoProtos.DeviceLogOss deviceLogOss = GameInfoProtos.DeviceLogOss.parseFrom(response.body().bytes());
                    // listFiles returns null when the path is not a readable directory, and that
                    // null is passed on as a null list rather than an empty one.
                    File[] files = logDir.listFiles();
                    new UploadFileTask(deviceLogOss, files == null ? null : Arrays.asList(files)).start();
                } catch (Exception e) {
                    // Network, parse and upload-start errors are only logged. The response is
                    // closed in finally however the try block ends.
                    GalaLogManager.e(MODULE, "查询定向日志任务失败", e);
                } finally {
                    IoUtil.closeQuietly(response);
                }
            }
        }, "gala-device-log").start();
    }
}
