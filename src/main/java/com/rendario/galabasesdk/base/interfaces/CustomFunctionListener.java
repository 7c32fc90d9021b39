package com.rendario.galabasesdk.base.interfaces;

/**
 * 宿主 App 的自定义功能回调（gala_base_custom_function 及 SDK 发给 App 的通知）
 */
public interface CustomFunctionListener {
    String onEvent(String functionName, String value);
}
