/*
 * Converts density-independent sizes to pixels for the current display.
 */
package com.rendario.galabasesdk.shanyan.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class AbScreenUtils {

    /**
     * dp 转 px，按屏幕密度四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the value; for example, 10dp at density 2.75 is 27.5
        // + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }
}
