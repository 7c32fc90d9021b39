/*
 * Reports screen width and height in pixels from one size lookup. On Android 11 and later it uses
 * the bounds of the activity's current window metrics; earlier it uses the real size of the
 * default display.
 */
package com.rendario.galabasesdk.utils.deviceInfo;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;

/**
 * 屏幕实际尺寸（像素，含系统栏，游戏为沉浸式全屏）
 */
public class DisplayUtils {

    public static int getScreenWidth(Activity activity) {
        return getRealSize(activity).x;
    }

    public static int getScreenHeight(Activity activity) {
        return getRealSize(activity).y;
    }

    /**
     * activity must be non-null, since both branches dereference it.
     */
    private static Point getRealSize(Activity activity) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.graphics.Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
            size.set(bounds.width(), bounds.height());
        } else {
            activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        }
        return size;
    }
}
