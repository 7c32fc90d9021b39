/*
 * Twitter login module whose sdkInit only writes a debug log under the GalaTwitterManager tag.
 */
package com.rendario.galabasesdk.twitter;

import android.app.Activity;

import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithInit;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * Twitter 登录模块。厂商登录 SDK 不在本构建内：sdkInit 只写日志。
 */
public class GalaTwitterManager implements IGalaSDKManagerWithInit {
    private static final String TAG = "GalaTwitterManager";

    @Override
    public void sdkInit(Activity activity) {
        GalaLogManager.d(TAG, "已初始化（未接入厂商 SDK）");
    }
}
