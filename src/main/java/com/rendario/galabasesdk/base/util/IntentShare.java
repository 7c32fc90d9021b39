/*
 * Sends text or an image straight to one chosen app through an ACTION_SEND Intent. The two public
 * methods build the Intent for their content type and pass it to share. share checks that the
 * target package is installed, aims the Intent at it, starts it and reports to the listener. Each
 * platform maps to a package name and, optionally, a fixed receiving activity.
 */
package com.rendario.galabasesdk.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rendario.galabasesdk.utils.appinfo.ApplicationInfoUtil;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

/**
 * 不接入平台 SDK，用系统 ACTION_SEND 把文字或图片直接发到指定应用。
 * 失败码：2001 应用未安装，2002 其他失败。
 */
public class IntentShare {
    private static final String TAG = "IntentShare";

    public enum SocialPlatform {
        WECHAT_FRIEND("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
        WECHAT_FRIEND_CIRCLE("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
        WEIBO("com.sina.weibo", null),
        QQ("com.tencent.mobileqq", null),
        Twitter("com.twitter.android", null),
        Instagram("com.instagram.android", null),
        TikTok("com.zhiliaoapp.musically", null),
        KakaoTalk("com.kakao.talk", null),
        Discord("com.discord", null),
        LINE("jp.naver.line.android", null),
        TELEGRAM("org.telegram.messenger", null),
        VK("com.vkontakte.android", null);

        /**
         * The package that is checked for installation and set on the Intent.
         */
        final String packageName;
        /**
         * 为 null 时只限定包名，由系统在该应用内选择接收的界面
         */
        final String className;

        SocialPlatform(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
        }
    }

    /**
     * onFail receives a code, a message and the platform's enum name as shareWayType.
     */
    public interface onShareListener {
        void onSuccess();

        void onFail(int code, String message, String shareWayType);
    }

    public static void shareText(Activity activity, SocialPlatform platform, String text, onShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        share(activity, platform, intent, listener);
    }

    public static void sharePicture(Activity activity, SocialPlatform platform, Uri uri, onShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI passed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, platform, intent, listener);
    }

    private static void share(Activity activity, SocialPlatform platform, Intent intent, onShareListener listener) {
        // listener must not be null; every path calls it exactly once.
        if (!ApplicationInfoUtil.isAppInstalled(activity, platform.packageName)) {
            listener.onFail(2001, "应用未安装", platform.name());
            return;
        }
        if (platform.className != null) {
            // An explicit component sends the Intent to that one screen.
            intent.setClassName(platform.packageName, platform.className);
        } else {
            intent.setPackage(platform.packageName);
        }
        try {
            activity.startActivity(intent);
            // Success here only means startActivity returned; it does not show that the user
            // finished sharing.
            listener.onSuccess();
        } catch (Exception e) {
            GalaLogManager.e(TAG, "分享失败", e);
            listener.onFail(2002, "分享失败" + e.getMessage(), platform.name());
        }
    }
}
