/*
 * On one new thread, runs up to four kinds of network check in fixed order: ping the check URL's
 * host, connect to the socket host, connect to each server list entry, then time a download. A
 * step is skipped when its input is empty or null. Each finished step goes to stepEnd, which
 * notifies the optional ProgressCallback, appends a line to the report and calls the listener's
 * onUpdate. After the last step, onFinish receives the whole report. All callbacks run on the
 * diagnostic thread.
 */
package com.rendario.galabasesdk.galalog.netdiagnose;

import android.net.Uri;
import android.text.TextUtils;

import com.rendario.galabasesdk.galalog.log.internal.LogContext;
import com.rendario.galabasesdk.utils.io.IoUtil;
import com.rendario.galabasesdk.utils.network.NetworkUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 网络诊断：依次 ping 检测地址的主机、连接 socket 主机与端口、连接服务器列表中的每一项、下载测速；
 * 每一步通过 ProgressCallback 报告，全部结束后把诊断报告交给 DiagnoseListener。
 */
public class NetworkDiagnoseTask {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private final LogContext logContext;
    private final DiagnoseListener listener;
    private final ProgressCallback callback;
    private final StringBuilder report = new StringBuilder();

    /**
     * @param logContext 日志上下文，日志系统未初始化时为 null（报告中不含设备信息）
     * @param callback   每一步的回调，为 null 时不回调
     */
    public NetworkDiagnoseTask(LogContext logContext, DiagnoseListener listener, ProgressCallback callback) {
        this.logContext = logContext;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * 在新线程中执行诊断
     *
     * @param serverList 服务器列表，每项为 "host:port" 或 "host"（使用 socketPort），可为 null
     */
    public void start(final String checkUrl, final String socketHost, final int socketPort, final int pingCount,
                      final List<String> serverList, final String downloadTestUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose(checkUrl, socketHost, socketPort, pingCount, serverList, downloadTestUrl);
            }
        }, "gala-net-diagnose").start();
    }

    private void diagnose(String checkUrl, String socketHost, int socketPort, int pingCount,
                          List<String> serverList, String downloadTestUrl) {
        // Without a log context, the report starts directly with the first step's result.
        if (logContext != null) {
            report.append("androidID: ").append(logContext.androidID)
                    .append(", 系统版本: ").append(logContext.systemVersion)
                    .append(", 游戏版本: ").append(logContext.logConfig.getGameVersion())
                    .append(", 用户: ").append(logContext.logConfig.getUserId())
                    .append(", 区服: ").append(logContext.logConfig.getServerId())
                    .append(", 网络类型: ").append(NetworkUtil.getNetworkType(logContext))
                    .append(", IP: ").append(NetworkUtil.getIpAddress(logContext)).append('\n');
        }

        String host = checkUrl == null || !checkUrl.contains("://") ? checkUrl : Uri.parse(checkUrl).getHost();
        if (!TextUtils.isEmpty(host)) {
            stepStart("ping");
            String output = Utils.ping(host, pingCount);
            // Success is judged by a "bytes from" reply line in the ping output. Empty output is
            // reported as a failure with a fixed message in its place.
            stepEnd("ping", output.contains("bytes from") ? 0 : 1, TextUtils.isEmpty(output) ? "ping " + host + " 无输出" : output);
        }

        if (!TextUtils.isEmpty(socketHost)) {
            connectStep("socket", socketHost, socketPort);
        }

        if (serverList != null) {
            for (String server : serverList) {
                int colon = server.lastIndexOf(':');
                if (colon > 0 && colon < server.length() - 1 && TextUtils.isDigitsOnly(server.substring(colon + 1))) {
                    connectStep("server " + server, server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
                } else {
                    connectStep("server " + server, server, socketPort);
                }
            }
        }

        if (!TextUtils.isEmpty(downloadTestUrl)) {
            stepStart("download");
            DownloadResult result = Utils.downloadSync(downloadTestUrl);
            if (result.success) {
                // Bytes per second divided by 1024, with integer division: 2,048,000 bytes in 1000
                // ms gives 2000 KB/s. The max with 1 avoids dividing by zero when the download
                // takes under a millisecond.
                long speed = result.contentLength * 1000 / Math.max(1, result.costMillis) / 1024;
                stepEnd("download", 0, downloadTestUrl + " 下载 " + result.contentLength + " 字节，耗时 "
                        + result.costMillis + "ms，速度 " + speed + "KB/s");
            } else {
                stepEnd("download", 1, downloadTestUrl + " 下载失败：" + result.exception);
            }
        }

        listener.onFinish(report.toString());
    }

    private void connectStep(String stepName, String host, int port) {
        stepStart(stepName);
        long start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            // Connect waits at most 5000 ms. The measured time covers only the connect, and the
            // socket is closed whether or not it succeeds.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            stepEnd(stepName, 0, host + ":" + port + " 连接成功，耗时 " + (System.currentTimeMillis() - start) + "ms");
        } catch (Exception e) {
            stepEnd(stepName, 1, host + ":" + port + " 连接失败：" + e);
        } finally {
            IoUtil.closeQuietly(socket);
        }
    }

    private void stepStart(String stepName) {
        if (callback != null) {
            callback.onStepStart(stepName);
        }
    }

    /**
     * A result of 0 is written as success and any other value as failure. callback may be null,
     * but listener is called without a check, so it must not be null.
     */
    private void stepEnd(String stepName, int result, String message) {
        if (callback != null) {
            callback.onStepEnd(stepName, result, message);
        }
        String line = "[" + stepName + "] " + (result == 0 ? "成功" : "失败") + "\n" + message;
        report.append(line).append('\n');
        listener.onUpdate(line);
    }
}
