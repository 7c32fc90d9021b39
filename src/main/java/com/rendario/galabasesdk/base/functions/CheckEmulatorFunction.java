/*
 * Reports "true" or "false" for whether FairGuard judges the device to be an emulator. FairGuard
 * is initialized first on every call.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.deviceInfo.FairGuard;

/**
 * 是否模拟器：经 FairGuard 取证SDK判断，"true" 模拟器，"false" 真机或取证SDK不可用
 */
public class CheckEmulatorFunction implements GalaSdkIFunction {
    @Override
    public Object call(String data, Activity activity) {
        // 重复初始化时 init 直接返回
        FairGuard.init();
        return String.valueOf(FairGuard.isEmulator());
    }
}
