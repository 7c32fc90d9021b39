package com.rendario.galabasesdk.base.interfaces;

import android.app.Activity;

/**
 * 一个 SDK 功能：data 为游戏传入的参数（JSON 或 {#} 分隔），返回同步结果；异步结果以事件回传游戏
 */
public interface GalaSdkIFunction {
    Object call(String data, Activity activity);
}
