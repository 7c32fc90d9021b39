package com.rendario.galabasesdk.utils.network;

import gala.okhttp3.OkHttpClient;
import gala.okhttp3.Request;
import gala.okhttp3.Response;

public class FileSizeFetcher {
    /**
     * One shared client for all calls, so every request reuses the same client and its connection
     * pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface SizeCallback {
        void onResult(long fileSize); // 文件大小为 -1 表示无法获取
    }

    /**
     * 异步获取远程文件大小
     * @param url 文件地址
     * @param callback 回调在子线程执行
     */
    public static void getFileSize(String url, final SizeCallback callback) {
        // Each call starts its own thread. The callback runs on that thread, never on the
        // caller's.
        new Thread(() -> {
            // Stays -1 for a non-2xx status, a missing Content-Length header or an exception.
            long size = -1;
            try {
                // HEAD returns headers only, so the size comes from Content-Length without
                // downloading the body.
                Request request = new Request.Builder()
                        .url(url)
                        .head()
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String contentLength = response.header("Content-Length");
                        if (contentLength != null) {
                            size = Long.parseLong(contentLength);
                        }
                    }
                }
            } catch (Exception e) {
                size = -1; // 异常情况下返回 -1
            }
            // Called once, outside the try, so an exception in the callback is not answered again.
            callback.onResult(size);
        }).start();
    }
}
