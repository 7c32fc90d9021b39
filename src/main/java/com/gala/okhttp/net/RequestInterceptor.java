/*
 * An application interceptor that times each call from before the chain proceeds until the
 * response returns. It then logs the method, URL, status code and elapsed milliseconds.
 */
package com.gala.okhttp.net;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.IOException;

import gala.okhttp3.Interceptor;
import gala.okhttp3.Request;
import gala.okhttp3.Response;

/**
 * 请求拦截器：记录每个请求的方法、地址、响应码与耗时
 */
public class RequestInterceptor implements Interceptor {

    private static final String TAG = "GalaHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // If proceed throws, nothing is logged and the exception propagates to the caller
        // unchanged.
        Response response = chain.proceed(request);
        GalaLogManager.d(TAG, request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
