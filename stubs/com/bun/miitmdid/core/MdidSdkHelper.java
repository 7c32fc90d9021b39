package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for the MSA OAID SDK (移动安全联盟 miit_mdid 1.0.2x) entry point, a device-identifier service
 * that is not available from a public repository. It answers as the real SDK does on a device without
 * an MSA identifier provider: the return code 1008612 (device not supported) and no callback.
 */
public class MdidSdkHelper {

    /** 设备不支持 */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
