/*
 * Weibo share module: sdkShare passes the share data to ShareFunction's intent-based sharing for
 * the WEIBO platform, creating a new ShareFunction on each call.
 */
package com.rendario.galabasesdk.sinaweibo;

import android.app.Activity;

import com.rendario.galabasesdk.base.functions.ShareFunction;
import com.rendario.galabasesdk.base.util.IntentShare;
import com.rendario.galabasesdk.utils.baseInterface.IGalaSDKManagerWithShare;

/**
 * 分享模块。平台 SDK 不在本构建内：经 Intent 分享到微博应用，结果按 ShareFunction 的分享事件上报。
 */
public class GalaSinaWeiboManager implements IGalaSDKManagerWithShare {

    @Override
    public void sdkShare(Activity activity, String data) {
        new ShareFunction().intentShare(activity, IntentShare.SocialPlatform.WEIBO, data);
    }
}
