/*
 * Keeps one volatile attribution string, "{}" at start, and returns it to any thread.
 */
package com.rendario.galabasesdk.gravityengine;

/**
 * 引力引擎归因模块。引力引擎SDK不在本构建中：归因数据由它的SDK回调给出，这里只保存，
 * 未收到前为 "{}"(GetAttributionFunction 的默认值)。
 */
public class GalaGravityEngineManager {
    private static volatile String attribution = "{}";

    public static String getAttribution() {
        return attribution;
    }
}
