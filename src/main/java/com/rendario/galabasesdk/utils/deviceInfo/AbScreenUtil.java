/*
 * Wraps the Android 9 cutout APIs for an activity's window. One method switches whether content is
 * laid out into the short-edge cutout. The others read the cutout from the root insets of the
 * decor view. Below Android 9, or with a null activity, nothing is changed, no notch is reported
 * and the height is 0.
 */
package com.rendario.galabasesdk.utils.deviceInfo;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 刘海屏（挖孔屏）查询与适配，基于 Android 9 的 DisplayCutout
 */
public class AbScreenUtil {

    /**
     * @param isAdapt true：内容延伸到刘海区域；false：恢复系统默认
     */
    public static void adaptNotchScreen(Activity activity, boolean isAdapt) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = isAdapt ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // Changing the LayoutParams copy has no effect until it is set back on the window.
        activity.getWindow().setAttributes(lp);
    }

    public static boolean hasNotchInScreen(Activity activity) {
        return getCutout(activity) != null;
    }

    /**
     * 刘海高度（像素），取四边安全区中最大的一边；无刘海为 0
     */
    public static int getNotchInScreenHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null) {
            return null;
        }
        View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the decor view is attached, so calling these methods
        // too early reports no notch and a height of 0.
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
