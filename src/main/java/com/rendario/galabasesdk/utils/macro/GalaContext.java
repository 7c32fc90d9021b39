package com.rendario.galabasesdk.utils.macro;

import android.content.Context;

/**
 * 进程内共享的 Context：applicationContext 由 GalaBaseApplication 设置，
 * mainActivityContext 为当前的游戏主 Activity。
 */
public class GalaContext {
    public static Context applicationContext;
    public static Context mainActivityContext;
}
