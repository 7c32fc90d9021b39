/*
 * Generic callback that receives one asynchronous result of type T through its single method.
 */
package com.rendario.galabasesdk.galalog.netdiagnose;

/**
 * 异步结果回调
 */
public interface Callback<T> {
    void onResult(T result);
}
