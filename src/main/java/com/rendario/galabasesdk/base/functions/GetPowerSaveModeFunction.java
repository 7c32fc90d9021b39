/*
 * Returns whether the device is in power-save mode as "true" or "false", using PowerManager, with
 * "false" also on errors.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 获取是否开启省电模式："true" / "false"
 */
public class GetPowerSaveModeFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        try {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // A missing PowerManager counts as not in power-save mode.
            return String.valueOf(powerManager != null && powerManager.isPowerSaveMode());
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // Reached only after an exception, so a failure reads the same as power-save mode being
        // off.
        return "false";
    }
}
