package com.rendario.galabasesdk.qq;

import android.app.Activity;

import com.rendario.galabasesdk.base.functions.ShareFunction;
import com.rendario.galabasesdk.base.util.IntentShare;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithShare;

/**
 * 分享模块。平台 SDK 不在本构建内：QQ 好友与 QQ 空间都经 Intent 分享到 QQ 应用，结果按 ShareFunction 的分享事件上报。
 */
public class GalaQQManager implements IGalaSDKManagerWithShare {

    @Override
    public void sdkShare(Activity activity, String data) {
        new ShareFunction().intentShare(activity, IntentShare.SocialPlatform.QQ, data);
    }
}
