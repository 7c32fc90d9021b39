/*
 * Builds POST requests whose body is a JSON object serialized as UTF-8 text. The request is only
 * built here and must be executed separately, for example through CommonOkHttpClient.
 */
package com.gala.okhttp.net;

import gala.okhttp3.MediaType;
import gala.okhttp3.Request;
import gala.okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 构建请求
 */
public class RequestCreateManager {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestCreateManager() {
    }

    /**
     * @return 以 JSON 为请求体的 POST 请求
     */
    public static Request createPostRequest(String url, JSONObject params) {
        // params must not be null, because toString() is called on it directly.
        return new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, params.toString()))
                .build();
    }
}
