/*
 * Holds one OkHttpClient for the whole process and runs requests on it synchronously. Every
 * request sent through execute shares its timeouts (10 s connect, 30 s read and write) and passes
 * through RequestInterceptor.
 */
package com.gala.okhttp.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import gala.okhttp3.OkHttpClient;
import gala.okhttp3.Request;
import gala.okhttp3.Response;

/**
 * 共享的 OkHttpClient
 */
public class CommonOkHttpClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new RequestInterceptor())
            .build();

    private CommonOkHttpClient() {
    }

    /**
     * 同步执行请求，调用方负责关闭返回的 Response
     */
    public static Response execute(Request request) throws IOException {
        // Blocks the calling thread until the response arrives. Network failures surface as
        // IOException.
        return CLIENT.newCall(request).execute();
    }
}
