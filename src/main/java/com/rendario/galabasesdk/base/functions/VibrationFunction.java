/*
 * Vibrates the device once for a number of milliseconds given as plain text. A value that is not a
 * number, or null data, is only logged.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 手机震动。data：震动时长(毫秒)，如 "500"
 */
public class VibrationFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            // trim allows surrounding whitespace, e.g. " 500 " parses to 500 ms.
            long milliseconds = Long.parseLong(data.trim());
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        return "";
    }
}
